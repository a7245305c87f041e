package net.velroto.core.model;

/**
 * A page of a website; lft is its position in the site's page tree, 1 for the home page.
 */
public class WebPage {

	private String url;
	private String status;
	private Integer lft;
	private String domainname;
	private String absolutestaticpath;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Integer getLft() {
		return lft;
	}

	public void setLft(Integer lft) {
		this.lft = lft;
	}

	public String getDomainname() {
		return domainname;
	}

	public void setDomainname(String domainname) {
		this.domainname = domainname;
	}

	public String getAbsolutestaticpath() {
		return absolutestaticpath;
	}

	public void setAbsolutestaticpath(String absolutestaticpath) {
		this.absolutestaticpath = absolutestaticpath;
	}

}
