/*
 * Sends debug text to the Android log at verbose level under tags that start with "XMOB ",
 * installs a crash reporter, and reports screen views and button events through the analytics
 * Tracker that AppController provides. The analytics calls swallow any exception thrown inside
 * their try blocks.
 */
package vn.talrolor.locker;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.analytics.ExceptionReporter;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class AppTracker{

	private static final boolean hasDebug = true;
	private static final String TAG_PREFIX = "XMOB ";
	
	/**
	 * A null objectPos leaves the tag as the bare prefix.
	 */
	public static void log(Object objectPos, String log){
		String tag = TAG_PREFIX;
		if(hasDebug && objectPos != null) {
			tag = tag + objectPos.getClass().getSimpleName();
		}
		AppTracker.log(tag, log);
	}
	public static void log(String tag, String log){
		if(hasDebug) {
            // The prefix is added only when missing, so tags built by the Object overload are not
            // prefixed twice.
            if(!tag.contains(TAG_PREFIX)) {
				tag = TAG_PREFIX + tag;
			}
			if(log == null){
				Log.v(tag,"NULL");
			}else{
				Log.v(tag,log);
			}
		}
	}
	public static void setupLoggerUncaughtExceptionHandler(Context context){

		// The previous default handler is passed in, so the reporter hands each crash on to it
		// after recording it.
		Thread.UncaughtExceptionHandler myHandler = new ExceptionReporter(
				AppController.getInstance().getDefaultTracker(),
				Thread.getDefaultUncaughtExceptionHandler(),
				context);

		// Make myHandler the new default uncaught exception handler.
		Thread.setDefaultUncaughtExceptionHandler(myHandler);
	}

	/*
	 * Below code for analytics account
     */

	public static void trackerScreen(Activity activity) {
		try {
			trackerScreen(activity.getClass().getSimpleName());
		} catch (Exception e) {
		}
	}
	public static void trackerScreen(String screenname) {
		Tracker mTracker = AppController.getInstance().getDefaultTracker();
		try {
			mTracker.setScreenName(screenname);
			mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		} catch (Exception e) {
		}
	}

    /*
	 * Events
     */
	public static void trackerButton(Activity activity, String action) {
		try {
			trackerButton(activity.getClass().getSimpleName(), action);
		} catch (Exception e) {
		}
	}

	/**
	 * The Activity overload passes the activity's simple class name as the category.
	 */
	public static void trackerButton(String category, String action) {
		Tracker mTracker = AppController.getInstance().getDefaultTracker();
		try {
			mTracker.send(new HitBuilders.EventBuilder()
					.setCategory(category)
					.setAction(action)
					.build());
		} catch (Exception e) {
		}
	}
}
