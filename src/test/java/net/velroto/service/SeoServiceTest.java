/*
 * Checks that SeoService renders pages through the web-scraper and uploads the HTML to the
 * domain's bucket under static/<path>/index.html. The seo() helper answers both backend paths
 * before each test. saveStaticWebSite must hand its work to the async executor; the test detects
 * this through a Token that records each thread reading its JWT.
 */
package net.velroto.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.velroto.core.model.Token;
import net.velroto.core.model.WebPage;
import net.velroto.core.model.Website;

import org.junit.jupiter.api.Test;

class SeoServiceTest {

	private static WebPage page(String url, Integer lft) {
		WebPage webpage = new WebPage();
		webpage.setUrl(url);
		webpage.setLft(lft);
		webpage.setDomainname("example.com");
		webpage.setAbsolutestaticpath("https://static.example.com");
		return webpage;
	}

	private static SeoService seo() throws Exception {
		SeoService seo = TestBackend.service(SeoService.class);
		TestBackend.answer("/v2.0/web-scraper/webpage", 200, "<p>rendered</p>");
		TestBackend.answer("/v2.0/s3-service/file", 200, "stored");
		return seo;
	}

	@Test
	void saveStaticWebSiteSavesEveryPageOnTheAsyncExecutor() throws Exception {
		SeoService seo = seo();
		Set<Thread> threads = ConcurrentHashMap.newKeySet();
		// An anonymous subclass records every thread that reads the JWT. One thread, different
		// from the test's own, means all of the site's backend calls ran in a single async task.
		Token token = new Token() {
			@Override
			public String getJwttoken() {
				threads.add(Thread.currentThread());
				return "jwt";
			}
		};
		token.setSessionuuid(UUID.randomUUID());
		Website website = new Website();
		website.setWebpages(List.of(page("#!/about", 2)));
		website.setDefaultwebpage(page("/", 1));

		seo.saveStaticWebSite(token, website);

		// Four requests are expected: a scrape and an upload for the about page, then the same for
		// the home page. Waiting is needed because the work runs on another thread.
		List<TestBackend.Request> requests = TestBackend.awaitRequests(4);
		// The #!/ prefix is dropped, so #!/about is stored at static/about/index.html.
		assertTrue(requests.get(1).body().contains("static/about/index.html"), requests.get(1).body());
		assertTrue(requests.get(3).body().contains("static/index.html"), requests.get(3).body());
		assertEquals(1, threads.size());
		assertNotEquals(Thread.currentThread(), threads.iterator().next());
	}

	@Test
	void saveStaticWebPageUploadsTheScrapedPageUnderItsPathAndSkipsTheHomePage() throws Exception {
		SeoService seo = seo();

		seo.saveStaticWebPage(TestBackend.token(), page("#!/about", 2));
		seo.saveStaticWebPage(TestBackend.token(), page("/", 1));

		// The lft 1 page sends nothing, so only the about page's scrape and upload appear.
		assertEquals(2, TestBackend.requests.size());
		assertEquals("/v2.0/web-scraper/webpage?baseuri=https://example.com&staticbaseuri=https://static.example.com&url=%23!/about",
				TestBackend.requests.get(0).path());
		String upload = TestBackend.requests.get(1).body();
		assertTrue(upload.matches("(?s).*example\\.com.*static/about/index\\.html.*<p>rendered</p>.*"), upload);
	}

	@Test
	void saveStaticHomePageUploadsToStaticIndex() throws Exception {
		SeoService seo = seo();

		// Unlike saveStaticWebPage, this call does upload an lft 1 page, to static/index.html.
		seo.saveStaticHomePage(TestBackend.token(), page("/", 1));

		String upload = TestBackend.requests.get(1).body();
		assertTrue(upload.matches("(?s).*example\\.com.*static/index\\.html.*<p>rendered</p>.*"), upload);
	}

}
