package vn.talrolor.locker;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Patterns;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.Tracker;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.util.Locale;

/**
 * The application: holds the database, the preferences (password, recovery e-mail, language,
 * synchronize status), the private folders on external storage, the request queue and the tracker.
 */
public class AppController extends Application {

    private static final String PREF_NAME = "locker";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_LOCALE = "locale";
    private static final String KEY_SYNCHRONIZE = "synchronize";
    private static final String KEY_SHOW_POPUP_SMS = "show_popup_sms";

    private static AppController instance;

    public static File backupDirectory;
    public static File imageDirectory;
    public static File videoDirectory;

    private DBConnect dbConnect;
    private RequestQueue requestQueue;
    private Tracker tracker;

    public static synchronized AppController getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        File root = new File(Environment.getExternalStorageDirectory(), ".locker");
        backupDirectory = new File(root, "backup");
        imageDirectory = new File(root, "images");
        videoDirectory = new File(root, "videos");
        AppTracker.setupLoggerUncaughtExceptionHandler(this);
        FileDownloader.setup(this);
    }

    public void setupDirectory() {
        backupDirectory.mkdirs();
        imageDirectory.mkdirs();
        videoDirectory.mkdirs();
    }

    public synchronized DBConnect getDBConnect() {
        if (dbConnect == null) {
            dbConnect = new DBConnect(this);
        }
        return dbConnect;
    }

    public SharedPreferences getPreference() {
        return getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public String getPassword() {
        return getPreference().getString(KEY_PASSWORD, null);
    }

    public void setPassword(String password) {
        getPreference().edit().putString(KEY_PASSWORD, password).apply();
    }

    public String getEmail() {
        return getPreference().getString(KEY_EMAIL, null);
    }

    public void setEmail(String email) {
        getPreference().edit().putString(KEY_EMAIL, email).apply();
    }

    public String getLocale() {
        return getPreference().getString(KEY_LOCALE, Locale.getDefault().getLanguage());
    }

    public void saveLocale(String lang) {
        getPreference().edit().putString(KEY_LOCALE, lang).apply();
    }

    public boolean getSynchronizeStatus() {
        return getPreference().getBoolean(KEY_SYNCHRONIZE, false);
    }

    public void setSynchronizeStatus(boolean synchronize) {
        getPreference().edit().putBoolean(KEY_SYNCHRONIZE, synchronize).apply();
    }

    public boolean getShowPopupSmsState() {
        return getPreference().getBoolean(KEY_SHOW_POPUP_SMS, true);
    }

    public void setShowPopupSmsState(boolean show) {
        getPreference().edit().putBoolean(KEY_SHOW_POPUP_SMS, show).apply();
    }

    public static boolean isValidEmailAddress(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this, new HurlStack());
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request, String tag) {
        request.setTag(tag);
        getRequestQueue().add(request);
    }

    public synchronized Tracker getDefaultTracker() {
        if (tracker == null) {
            tracker = new Tracker();
        }
        return tracker;
    }

    public static void loadAds(AdView adView) {
        adView.loadAd(new AdRequest.Builder().build());
    }
}
