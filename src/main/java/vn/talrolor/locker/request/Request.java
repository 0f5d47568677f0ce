package vn.talrolor.locker.request;

import android.util.Log;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class Request {
	public static final class Links {
		// The server is a setting: the system property locker.server, when set, replaces the host.
		private static final String domain = System.getProperty("locker.server", "https://api.lockerhost.example") + "/download/services";

		public static final String recovery = System.getProperty("locker.server", "https://lockerhost.example") + "/download/services/app.htm?";
		public static final String register = domain + "/app.htm?action=register";
		public static final String request = domain + "/app.htm?action=request";
		public static final String reset = domain + "/app.htm?action=reset";
		public static final String root = domain + "/app.htm?";
	}

	private HashMap<String, String> params;
	private String root;
	private boolean isContainParams;

	public Request() {
		params = new HashMap<String, String>();
	}

	public Request(String linkRoot) {
		this.root = linkRoot;
		this.params = new HashMap<String, String>();
	}

	public void clear() {
		params.clear();
	}

	public Request(String linkRoot, boolean containParams) {
		this(linkRoot);
		this.isContainParams = containParams;
	}

	public Request setRoot(String linkRoot) {
		this.root = linkRoot;
		return this;
	}

	public Request setRoot(String linkRoot, boolean containParams) {
		this.root = linkRoot;
		this.isContainParams = containParams;
		return this;
	}

	public String getRoot() {
		return root;
	}

	public Request put(String key, String value) {
		params.put(key, value);
		return this;
	}

	public String getParams(String key) {
		return params.get(key);
	}

	public String build() {
		return root == null ? build(Links.root) : build(root);
	}

	public String build(String root) {
		addsource();
		String link = new String();
		for (Map.Entry<String, String> param : params.entrySet()) {
			String key = param.getKey();
			String value = param.getValue();
			link += "&" + key + "=" + value;
		}

		StringBuilder sb = new StringBuilder(link);
		if (!isContainParams) {
			sb.deleteCharAt(0);
		}

		link = root + sb.toString();

		Log.v("XMOB", "Request Link : " + link);
		return link;
	}

	private void addsource() {
		if (!params.containsKey("source"))
			params.put("source", "baomat");
	}

	public static String encode(String plainText) {
		String encoded = null;
		try {
			encoded = URLEncoder.encode(plainText, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return encoded;
	}

}
