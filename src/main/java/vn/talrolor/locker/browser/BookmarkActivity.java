/*
 * Shows the saved bookmarks, read once in onCreate, newest first. Tapping a row returns that
 * WebDetail to the caller as the "detail" extra with RESULT_OK and closes the screen. The Up
 * button closes the screen without setting a result.
 */
package vn.talrolor.locker.browser;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import vn.talrolor.locker.R;

public class BookmarkActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_browser_bookmark);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		getSupportActionBar().setTitle(R.string.bookmark_title);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		layoutContent=findViewById(R.id.layout_content);
		layoutEmpty=findViewById(R.id.layout_empty_content);
		// The list is read once here, so bookmarks added while this screen is open do not appear.
		ArrayList<WebDetail> listBookmark = BookmarkHelper.getAllItemBookmark();
		ListView listview=(ListView)findViewById(R.id.listview_bookmark);
		// The content layout and the empty-state layout are toggled so that exactly one of them
		// shows.
		if(listBookmark.isEmpty()){
			layoutContent.setVisibility(View.GONE);
			layoutEmpty.setVisibility(View.VISIBLE);
		}else{
			layoutContent.setVisibility(View.VISIBLE);
			layoutEmpty.setVisibility(View.GONE);
		}
		listview.setAdapter(new BookmarkAdapter(this, listBookmark));
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				WebDetail item=(WebDetail)parent.getItemAtPosition(position);
				Intent i=new Intent(BookmarkActivity.this,WebActivity.class);
				i.putExtra("detail",item);
				// The result Intent carries the bookmark; the class it names does not matter to
				// the caller reading the result.
				setResult(RESULT_OK,i);
				finish();
			}
		});
	}
	
	
	
	/* layout for content */
	View layoutContent,layoutEmpty;
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up only finishes the screen, so no result is set and the caller gets RESULT_CANCELED.
		if(item.getItemId()==android.R.id.home){
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
