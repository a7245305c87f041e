/*
 * Checks that WebSitemapService builds a sitemap from a website's pages and posts it as a
 * multipart upload to the s3-service file endpoint. The tests search the recorded upload body with
 * regular expressions.
 */
package net.velroto.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.velroto.core.model.WebPage;
import net.velroto.core.model.Website;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.junit.jupiter.api.Test;

class WebSitemapServiceTest {

	private static WebPage page(String url, String status, Integer lft) {
		WebPage webpage = new WebPage();
		webpage.setUrl(url);
		webpage.setStatus(status);
		webpage.setLft(lft);
		return webpage;
	}

	@Test
	void updateWebSitemapUploadsTheActiveInnerPages() throws Exception {
		WebSitemapService sitemaps = TestBackend.service(WebSitemapService.class);
		TestBackend.answer("/v2.0/s3-service/file", 200, "stored");
		Website website = new Website();
		website.setDomainname("example.com");
		// "/about" has a lowercase status and is still kept. "/" has lft 1, "/draft" is not active
		// and "/loose" has no lft. The assertions accept /about as the only #!/ location.
		website.setWebpages(List.of(page("/about", "active", 2), page("/", "Active", 1),
				page("/draft", "Draft", 3), page("/loose", "Active", null)));

		sitemaps.updateWebSitemap(TestBackend.token(), website);

		String upload = TestBackend.requests.get(0).body();
		assertEquals(1, TestBackend.requests.size());
		// The bucket part must name the domain, followed by a path part naming sitemap.xml.
		assertTrue(upload.matches("(?s).*name=\"bucket\".*example\\.com.*name=\"path\".*sitemap\\.xml.*"), upload);
		assertTrue(upload.contains("<loc>https://example.com/#!/about</loc>"), upload);
		assertFalse(upload.matches("(?s).*#!/(<|draft|loose).*"), upload);
	}

	@Test
	void updateWebSitemapUploadsASitemapForAHomeOnlyOrAnOversizedSite() throws Exception {
		WebSitemapService sitemaps = TestBackend.service(WebSitemapService.class);
		TestBackend.answer("/v2.0/s3-service/file", 200, "stored");
		Website website = new Website();
		website.setDomainname("home.example");
		website.setWebpages(List.of(page("/", "Active", 1)));

		sitemaps.updateWebSitemap(TestBackend.token(), website);

		assertTrue(TestBackend.requests.get(0).body().contains("<urlset"));

		List<WebPage> webpages = new ArrayList<>();
		// This gives 50001 inner pages, one more than the sitemap protocol's limit of 50000 URLs.
		// An upload listing /p2 is still expected.
		for (int i = 2; i <= 50002; i++) {
			webpages.add(page("/p" + i, "Active", i));
		}
		website.setWebpages(webpages);
		// WARN is set only for this call. Setting null afterwards makes the log4j logger inherit
		// its parent's level again.
		Logger.getLogger(WebSitemapServiceImpl.class).setLevel(Level.WARN);
		sitemaps.updateWebSitemap(TestBackend.token(), website);
		Logger.getLogger(WebSitemapServiceImpl.class).setLevel(null);

		assertEquals(2, TestBackend.requests.size());
		assertTrue(TestBackend.requests.get(1).body().contains("<loc>https://home.example/#!/p2</loc>"));
	}

}
