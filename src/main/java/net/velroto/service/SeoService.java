/*
 * Contract for storing prerendered copies of a whole website, a single page or a home page, each
 * authorized by a token.
 */
package net.velroto.service;

import net.velroto.core.model.Token;
import net.velroto.core.model.WebPage;
import net.velroto.core.model.Website;

public interface SeoService {

	void saveStaticWebSite(Token token, Website website);
	void saveStaticWebPage(Token token, WebPage webpage);
	void saveStaticHomePage(Token token, WebPage webpage);

}
