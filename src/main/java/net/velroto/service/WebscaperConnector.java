/*
 * Contract for fetching an email or web page document as a string from the web-scraper service.
 */
package net.velroto.service;

import net.velroto.core.model.Token;

public interface WebscaperConnector {

	String getEmailDocument(Token token, String baseuri, String staticbaseuri, String emailurl);

	String getWebPageDocument(Token token, String baseuri, String staticbaseuri, String webpageurl);

}
