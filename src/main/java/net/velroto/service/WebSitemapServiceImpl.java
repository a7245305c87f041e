/*
 * Builds an XML sitemap from a website's active pages and uploads it through S3ServiceConnector.
 * The file goes to a bucket named after the site's domain, stored as sitemap.xml. updateWebSitemap
 * first generates the file into a local temporary folder and then hands it, with the caller's
 * token, to the connector.
 */
package net.velroto.service;

import com.redfin.sitemapgenerator.ChangeFreq;
import com.redfin.sitemapgenerator.WebSitemapGenerator;
import com.redfin.sitemapgenerator.WebSitemapUrl;

import java.io.File;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.velroto.core.model.Token;
import net.velroto.core.model.WebPage;
import net.velroto.core.model.Website;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class WebSitemapServiceImpl implements WebSitemapService {
	
	private static final Logger logger = Logger.getLogger(WebSitemapServiceImpl.class);
	
	@Autowired
	private S3ServiceConnector s3ServiceConnector;
	
	
	@Override
	public void updateWebSitemap(Token token, Website website) {
		
	    File file = createWebSitemap(website);
		String bucketname = website.getDomainname();
		s3ServiceConnector.uploadFile(token,bucketname, file, "sitemap.xml");
		
	}
	
	private File createWebSitemap(Website website) {


		// Sitemap entries are absolute https URLs on the site's own domain.
		String domain = "https://"+website.getDomainname();

	    List<WebPage> webpages = website.getWebpages();
        File targetFolder = new File("/data/temp/");
        int nrOfURLs = 0;

        List<File> sitemapfiles = new ArrayList<File>();

		try {
			
			
			// Prefixing output files with the domain name keeps sitemaps of different websites
			// apart in the shared temp folder. Gzip is off, so a plain XML file is produced; a site
			// with no page to list still gets one, with an empty urlset.
			WebSitemapGenerator wsg = WebSitemapGenerator.builder(domain, targetFolder).fileNamePrefix(website.getDomainname()+"_sitemap.xml").gzip(false).allowEmptySitemap(true).build(); 
			logger.info("WebSitemapGenerator created.");
			
			for (WebPage webpage: webpages) {
				// A page needs a non-null URL and a status equal to Active, ignoring case.
				if (webpage.getUrl() != null && webpage.getStatus().equalsIgnoreCase("Active")) {
					
					// A null lft also excludes the page. Each entry is the domain, then /#!, then
					// the page URL, stamped with the current time, priority 0.9 and a daily change
					// frequency.
					if (webpage.getLft()!=null && webpage.getLft()!=1) { // don't add home page
					    String url = domain+"/#!"+webpage.getUrl();
					    WebSitemapUrl wsmUrl = new WebSitemapUrl.Options(url)
					        .lastMod(new Date()).priority(.9).changeFreq(ChangeFreq.DAILY)
					        .build();
					    wsg.addUrl(wsmUrl);
					    nrOfURLs++;
						logger.info("url added to sitemap: "+url);
					}
					
				}
			}

		    // The written files are kept and the first one becomes the upload. Above 50000 URLs the
		    // generator splits them over several files, so the first holds the first 50000, and it
		    // also writes an index file.
		    if (nrOfURLs <= WebSitemapGenerator.MAX_URLS_PER_SITEMAP) {
			    sitemapfiles = wsg.write();
		    }
		    else {
			    sitemapfiles = wsg.write();
			    wsg.writeSitemapsWithIndex();
		    }
			
		} catch (MalformedURLException ex) {
			logger.error(ex);
		}

	    return (sitemapfiles.get(0));
			
	}
	
	
	
}
