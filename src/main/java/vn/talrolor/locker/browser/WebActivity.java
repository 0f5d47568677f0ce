package vn.talrolor.locker.browser;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.liulishuo.filedownloader.util.FileDownloadUtils;

import java.io.File;

import vn.talrolor.locker.AppController;
import vn.talrolor.locker.AppTracker;
import vn.talrolor.locker.R;
import vn.talrolor.locker.browser.download.DownloadHelper;
import vn.talrolor.locker.browser.download.DownloadService;
import vn.talrolor.locker.browser.download.VideoManagerActivity;
import vn.talrolor.locker.video.VideoHelper;

/**
 * The private browser: loads what the user types in the address bar, suggests addresses from the
 * history while typing, records each finished page in the history, saves bookmarks, and hands
 * video downloads to DownloadService so they land in the private video list.
 */
public class WebActivity extends AppCompatActivity {

	private static final int REQUEST_CODE_BOOKMARK = 1;
	private static final byte REQUEST_CODE_PERMISSION = 2;

	EditText address;
	ListView suggest;
	WebView webView;
	RecentlyAdapter recentlyAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		AppTracker.trackerScreen(this);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		address = (EditText) findViewById(R.id.web_address);
		suggest = (ListView) findViewById(R.id.web_suggest);
		webView = (WebView) findViewById(R.id.web_view);

		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				address.setText(url);
				HistoryHelper.addItemHistory(new WebDetail(view.getTitle(), url));
			}
		});
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				download(url, URLUtil.guessFileName(url, contentDisposition, mimetype), mimetype);
			}
		});

		recentlyAdapter = new RecentlyAdapter(this, HistoryHelper.getAllItemHistory(10));
		suggest.setAdapter(recentlyAdapter);
		suggest.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				open(recentlyAdapter.getItem(position).getUrl());
			}
		});
		address.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (address.hasFocus()) {
					recentlyAdapter.updateData(HistoryHelper.getListSuggest(s.toString()));
					suggest.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		address.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_GO || event != null) {
					open(address.getText().toString());
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * Turns what the user typed into an address: blank or not a web address gives null; one
	 * without a scheme gets http://.
	 */
	public static String toUrl(String typed) {
		String url = typed.trim();
		if (!Patterns.WEB_URL.matcher(url).matches()) {
			return null;
		}
		return URLUtil.isNetworkUrl(url) ? url : "http://" + url;
	}

	public void open(String typed) {
		String url = toUrl(typed);
		if (url == null) {
			Toast.makeText(this, R.string.browser_invalid_address, Toast.LENGTH_SHORT).show();
			return;
		}
		suggest.setVisibility(View.GONE);
		address.clearFocus();
		webView.loadUrl(url);
	}

	/**
	 * Only videos are taken; each goes into the private video folder under the downloader's own id
	 * for the address and path, so DownloadService and its listener find the same entry.
	 */
	public void download(String url, String name, String mimetype) {
		if (mimetype == null || !mimetype.startsWith("video/")) {
			Toast.makeText(this, R.string.browser_download_only_video, Toast.LENGTH_SHORT).show();
			return;
		}
		if (!DownloadHelper.hasReadWritePermission(this)) {
			DownloadHelper.grantReadWritePermission(this, REQUEST_CODE_PERMISSION);
			return;
		}
		if (VideoHelper.containItemDownload(url)) {
			Toast.makeText(this, R.string.item_download_status_warn, Toast.LENGTH_SHORT).show();
			return;
		}
		AppController.getInstance().setupDirectory();
		String path = new File(AppController.videoDirectory, name).getPath();
		Intent intent = new Intent(this, DownloadService.class);
		intent.setAction(DownloadService.ACTION_ADD_DOWNLOAD);
		intent.putExtra("id", FileDownloadUtils.generateId(url, path));
		intent.putExtra("name", name);
		intent.putExtra("url", url);
		intent.putExtra("path", path);
		startService(intent);
		Toast.makeText(this, R.string.item_download_status_started, Toast.LENGTH_SHORT).show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_web, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
			case R.id.menu_web_bookmark_add:
				String url = webView.getUrl();
				if (url != null && !BookmarkHelper.containItemBookmark(url)) {
					BookmarkHelper.addItemBookmark(new WebDetail(webView.getTitle(), url));
				}
				Toast.makeText(this, R.string.browser_bookmark_added, Toast.LENGTH_SHORT).show();
				return true;
			case R.id.menu_web_bookmarks:
				startActivityForResult(new Intent(this, BookmarkActivity.class), REQUEST_CODE_BOOKMARK);
				return true;
			case R.id.menu_web_downloads:
				startActivity(new Intent(this, VideoManagerActivity.class));
				return true;
			case R.id.menu_web_clear_history:
				HistoryHelper.clearAllHistory();
				recentlyAdapter.updateData(HistoryHelper.getAllItemHistory(10));
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_BOOKMARK && resultCode == RESULT_OK) {
			open(((WebDetail) data.getSerializableExtra("detail")).getUrl());
		}
	}

	@Override
	public void onBackPressed() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
