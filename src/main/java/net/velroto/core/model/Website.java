/*
 * A website: its domain name, its list of pages, and a separate default page. SeoServiceTest saves
 * the default page to static/index.html, apart from the listed pages.
 */
package net.velroto.core.model;

import java.util.List;

/**
 * A website with its pages and its default (home) page.
 */
public class Website {

	private String domainname;
	private List<WebPage> webpages;
	private WebPage defaultwebpage;

	public String getDomainname() {
		return domainname;
	}

	public void setDomainname(String domainname) {
		this.domainname = domainname;
	}

	public List<WebPage> getWebpages() {
		return webpages;
	}

	public void setWebpages(List<WebPage> webpages) {
		this.webpages = webpages;
	}

	public WebPage getDefaultwebpage() {
		return defaultwebpage;
	}

	public void setDefaultwebpage(WebPage defaultwebpage) {
		this.defaultwebpage = defaultwebpage;
	}

}
