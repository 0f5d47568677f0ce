package vn.talrolor.locker.browser;

import java.io.Serializable;

/**
 * A bookmark or history entry: its row id, page title and address. Serializable so BookmarkActivity
 * can return it as an Intent extra.
 */
public class WebDetail implements Serializable {
	private int id;
	private String title;
	private String url;

	public WebDetail() {
	}

	public WebDetail(String title, String url) {
		this.title = title;
		this.url = url;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
