package vn.talrolor.locker.request;

public interface RequestAdapter {
	public void onRequestStart(String tag, String link);

	public void onRequestSuccess(String tag, String link, String json);

	public void onRequestFail(String tag, String link, String errorMessage);
}
