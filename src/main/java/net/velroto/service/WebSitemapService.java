/*
 * Contract for rebuilding and publishing a website's sitemap.
 */
package net.velroto.service;

import net.velroto.core.model.Token;
import net.velroto.core.model.Website;

public interface WebSitemapService {

	void updateWebSitemap(Token token, Website website);

}
