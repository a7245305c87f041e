/*
 * Renders website pages through the web scraper connector and uploads each result as a static
 * index.html to the bucket named by the page's domain. For each page, getDocument fetches the
 * rendered HTML. saveDocument then writes it to a local file and uploads it under a key below
 * static/. saveStaticWebSite runs these steps for every listed page, then for the default page as
 * the home page.
 */
package net.velroto.service;

import java.io.File;

import net.velroto.core.model.Token;
import net.velroto.core.model.WebPage;
import net.velroto.core.model.Website;
import net.velroto.core.utils.FileUtils;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;

@Service
public class SeoServiceImpl implements SeoService {

	private static final Logger logger = Logger.getLogger(SeoServiceImpl.class);
	
	@Autowired
	private WebscaperConnector webscaperConnector;
	@Autowired
	private S3ServiceConnector s3ServiceConnector;
	@Autowired
	private FileUtils fileUtils;
	
	
	/**
	 * With Spring async processing enabled and the call made through the bean's proxy, the caller
	 * returns at once. The calls inside are plain self-calls, so the pages run one after another
	 * on that one thread.
	 */
	@Override
	@Async
	public void saveStaticWebSite(Token token, Website website){
		if(website.getWebpages()!=null){
			for(WebPage webpage : website.getWebpages()){
				saveStaticWebPage(token, webpage);
			}
		}
		if(website.getDefaultwebpage()!=null){
			saveStaticHomePage(token, website.getDefaultwebpage());
		}
	}
	
	@Override
	public void saveStaticWebPage(Token token, WebPage webpage){
		// Pages whose lft is 1 are not saved here, and lft must not be null. A url of #!/about
		// gives the key static/about/index.html.
		if(webpage.getLft().intValue()!=1){
			String bucketName = webpage.getDomainname();
			String awspath = "static" + webpage.getUrl().replace("#!", "") + "/index.html";
			String doc = getDocument(token, webpage);
			saveDocument(token, doc, bucketName, awspath);
		}
	}
	
	
	@Override
	public void saveStaticHomePage(Token token, WebPage webpage){
		String bucketName = webpage.getDomainname();
		// The home page always goes to the top-level static/index.html in its bucket, whatever its
		// url.
		String awspath = "static/index.html";
		String doc = getDocument(token, webpage);
		saveDocument(token, doc, bucketName, awspath);
	}
	
	private void saveDocument(Token token, String doc, String bucketName, String awspath){
		// The local name flattens and lowercases the key. Bucket example.com with key
		// static/About/index.html becomes example.com_static_about_index.html, while the uploaded
		// key keeps its case.
		File file = fileUtils.convertStringToFile(token, doc, bucketName + "_" + awspath.toLowerCase().replaceAll("/","_") );
		s3ServiceConnector.uploadFile(token, bucketName, file, awspath);
	}
	
	private String getDocument(Token token, WebPage webpage){
		String baseuri = "https://" + webpage.getDomainname();
		String prerenderurl = webpage.getAbsolutestaticpath();
		String document = webscaperConnector.getWebPageDocument(token, baseuri, prerenderurl, webpage.getUrl());
		// The connector's result must not be null, since its length is logged here.
		logger.info("webpage string length: " + document.length());
		return document;
	}

	
}
