package vn.talrolor.locker.request;

import android.app.ProgressDialog;
import android.content.Context;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

import vn.talrolor.locker.AppController;

public class RequestJson {
	public static final RequestJson newRequest(Request request, boolean requestInCache, String mTag,
			RequestAdapter mAdapter) {
		return newRequest(request.build(), requestInCache, mTag, mAdapter);
	}

	public static final RequestJson newRequest(String mLink, boolean requestInCache, String mTag, RequestAdapter mAdapter) {
		RequestJson requestJson = new RequestJson();
		requestJson.setLink(mLink);
		requestJson.setRequestCache(requestInCache);
		requestJson.setTag(mTag);
		requestJson.setAdapter(mAdapter);
		return requestJson;
	}

	private RequestAdapter adapter;
	private String tag;
	private String link;
	private boolean requestCache;
	private int timeout = -1;
	private boolean isShowProgressDialog = false;
	private Context context;
	private boolean isCancelable = false;
	private String message;

	public RequestJson timeout(int millisecond) {
		this.timeout = millisecond;
		return this;
	}

	public RequestJson progressDialog(Context context, String message,
			boolean isCancelable) {
		this.isShowProgressDialog = true;
		this.context = context;
		this.isCancelable = isCancelable;
		this.message = message;

		return this;
	}

	public void request() {
		if (requestCache)
			requestInCache();
		else
			requestNotInCache();
	}

	protected void requestInCache() {
		Cache cache = AppController.getInstance().getRequestQueue().getCache();
		Cache.Entry entry = cache.get(link);

		if (entry != null) {
			try {
				String response = new String(entry.data, "UTF-8");
				this.adapter.onRequestSuccess(tag, link, response);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else {
			requestNotInCache();
		}
	}

	private ProgressDialog progressDialog;

	protected void requestNotInCache() {
		if (isShowProgressDialog && context != null) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setCancelable(isCancelable);
			progressDialog.setMessage(message);
		}

		JsonObjectRequest jsonRequest = new JsonObjectRequest(Method.GET, link,
				null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							if (progressDialog != null)
								progressDialog.dismiss();
							adapter.onRequestSuccess(tag, link,
									response.toString());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (progressDialog != null)
							progressDialog.dismiss();
						adapter.onRequestFail(tag, link, error.getMessage());
					}
				});

		if (timeout > 0) {
			jsonRequest.setRetryPolicy(new DefaultRetryPolicy(timeout, 1, 1.0f));
		}

		AppController.getInstance().addToRequestQueue(jsonRequest, tag);
		adapter.onRequestStart(tag, link);
		if (progressDialog != null) {
			progressDialog.show();
		}

	}

	public RequestAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(RequestAdapter adapter) {
		this.adapter = adapter;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public boolean isRequestCache() {
		return requestCache;
	}

	public void setRequestCache(boolean requestCache) {
		this.requestCache = requestCache;
	}

}
