/*
 * Builds the about and settings screen: each row is wired to this activity's click handler, which
 * opens help, intro, recovery, feedback, password, language and store pages. The SMS popup switch
 * and its row both read and write one flag kept in the AppController singleton. The recovery-email
 * notice is recomputed on every resume and again when the recovery-email dialog closes. Picking
 * another language rewrites the resources' configuration, saves the key through AppController,
 * returns RESULT_OK and finishes, so whoever started this screen handles the rest of the change.
 */
package vn.talrolor.locker.about;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.Locale;

import vn.talrolor.locker.AppController;
import vn.talrolor.locker.AppTracker;
import vn.talrolor.locker.R;
import vn.talrolor.locker.intro.HelpActivity;
import vn.talrolor.locker.recovery.RecoveryActivity;

public class AboutActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Cached AppController singleton; the popup row and switch listeners read and write the SMS
     * popup flag through it.
     */
    AppController app;

    private TextView currentlanguage;
    /**
     * Display names of the languages; entry i is the name for key listKeyLanguage[i], and only
     * indexes 0 and 1 are ever used.
     */
    String[] listLanguage;
    /**
     * Language keys parallel to listLanguage, passed to setLocale and compared with
     * Locale.getLanguage().
     */
    String[] listKeyLanguage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        app = AppController.getInstance();
        AppTracker.trackerScreen(this);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.about_title);

        findViewById(R.id.about_help).setOnClickListener(this);
        findViewById(R.id.about_app_intro).setOnClickListener(this);
        findViewById(R.id.about_feedback).setOnClickListener(this);
        findViewById(R.id.about_share).setOnClickListener(this);
        findViewById(R.id.about_language).setOnClickListener(this);
        findViewById(R.id.about_khotruyenhay).setOnClickListener(this);
        findViewById(R.id.about_mydownload).setOnClickListener(this);
        findViewById(R.id.about_recovery_pass).setOnClickListener(this);
        findViewById(R.id.about_change_password).setOnClickListener(this);
        findViewById(R.id.about_recovery_data).setOnClickListener(this);

        currentlanguage = (TextView) findViewById(R.id.about_current_language);

        listLanguage = getResources().getStringArray(R.array.list_language);
        listKeyLanguage = getResources().getStringArray(R.array.list_language_short);

        // Language code of the locale the resources are using now, in the form
        // Locale.getLanguage() returns.
        String currentKeyLanguage = getResources().getConfiguration().locale.getLanguage();

        // Only the second key is tested: if the current code equals listKeyLanguage[1] the second
        // name is shown, and any other code, even one in neither list, shows the first name.
        if (!listKeyLanguage[1].equals(currentKeyLanguage)) {
            currentlanguage.setText(listLanguage[0]);
        } else {
            currentlanguage.setText(listLanguage[1]);
        }


        View popupSmsLayout = findViewById(R.id.about_sms_popup);
        final SwitchCompat popupState = (SwitchCompat) findViewById(R.id.about_sms_popup_state);
        assert popupState != null;
        popupState.setChecked(app.getShowPopupSmsState());

        assert popupSmsLayout != null;
        // The row toggles the stored flag. Because setChecked changes the switch, the switch's own
        // listener also fires and writes the same value a second time.
        popupSmsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean currentState = app.getShowPopupSmsState();
                Log.v("XMOB", "Set config Show Popup : " + currentState);
                popupState.setChecked(!currentState);
                app.setShowPopupSmsState(!currentState);
            }
        });

        // Handles taps on the switch itself and the setChecked calls made by the row above; either
        // way the new checked value is stored.
        popupState.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.v("XMOB", "Set config Show Popup : " + isChecked);
                app.setShowPopupSmsState(isChecked);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the notice is current after returning from any screen started
        // here.
        initNotificationRecovery();
    }

    /**
     * Also called by DialogCreateRecoveryEmail when it closes, because closing a dialog fragment
     * does not resume this activity.
     */
    public void initNotificationRecovery() {
        View notificationRecovery = findViewById(R.id.about_recovery_notify);
        // A null email means no recovery address is stored yet, so the notice stays visible until
        // one is saved.
        if (AppController.getInstance().getEmail() == null) {
            notificationRecovery.setVisibility(View.VISIBLE);
        } else {
            notificationRecovery.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.about_help:
                Intent intent = new Intent(this, HelpActivity.class);
                startActivity(intent);
                break;
            case R.id.about_app_intro:
                startActivity(new Intent(this, AboutIntroActivity.class));
                break;
            case R.id.about_feedback:
                DialogFeedback fg = new DialogFeedback();
                fg.show(getSupportFragmentManager(), null);
                break;
            case R.id.about_share:
                // Opens the SMS composer with a body made of the share text immediately followed
                // by the package name, with no separator added between them.
                Intent shareIntent = new Intent(Intent.ACTION_VIEW);
                shareIntent.setData(Uri.parse("sms:"));
                String applink = getPackageName();
                shareIntent.putExtra("sms_body", getString(R.string.about_share_description) + applink);
                startActivity(shareIntent);
                break;
            case R.id.about_language:
                final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
                builder.setTitle(R.string.language_select);
                // This local copy of the same resource array shadows the field, and the item
                // listener below reads it.
                final String[] listLanguage = getResources().getStringArray(R.array.list_language);

                builder.setItems(listLanguage, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                // Changes the locale only when the picked name differs from the
                                // one shown. Picking the current language closes the dialog and
                                // leaves the screen open.
                                if (!listLanguage[0].equals(currentlanguage.getText().toString())) {
                                    setLocale(listKeyLanguage[0]);
                                }
                                break;
                            case 1:
                                if (!listLanguage[1].equals(currentlanguage.getText().toString())) {
                                    setLocale(listKeyLanguage[1]);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                });
                builder.show();
                break;
            case R.id.about_recovery_pass:
                AppTracker.trackerButton(this, "recovery_email");
                // Without a stored email the create dialog opens; otherwise the stored address is
                // only displayed.
                if (AppController.getInstance().getEmail() == null) {
                    new DialogCreateRecoveryEmail().show(getSupportFragmentManager(), null);
                } else {
                    AlertDialog.Builder showEmailBuilder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
                    showEmailBuilder.setTitle(R.string.dialog_show_email_title);
                    showEmailBuilder.setMessage(AppController.getInstance().getEmail());
                    showEmailBuilder.setPositiveButton(R.string.button_ok, null);
                    showEmailBuilder.show();
                }
                break;
            case R.id.about_change_password:
                new DialogChangePassword().show(getSupportFragmentManager(), null);
                break;
            case R.id.about_recovery_data:
                Intent recoveryIntent = new Intent(this, RecoveryActivity.class);
                startActivity(recoveryIntent);
                break;
            case R.id.about_khotruyenhay:
                AppTracker.trackerButton(this, "khotruyenhay");
                String khotruyenhaypackage = getString(R.string.about_khotruyenhay_package);
                try {
                    // The market scheme is served by an installed store app; when no activity
                    // handles it, the catch below opens the same details page over https.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + khotruyenhaypackage)));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + khotruyenhaypackage)));
                }
                break;
            case R.id.about_mydownload:
                AppTracker.trackerButton(this, "mydownload");
                String mydownloadpackage = getString(R.string.about_mydownload_package);
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + mydownloadpackage)));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + mydownloadpackage)));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Changes the language for the app's resources, then ends the screen.
     */
    public void setLocale(String lang) {
        Locale myLocale = new Locale(lang);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        // The whole Locale is built from the language key alone, so no country part is set.
        conf.locale = myLocale;

        // Applies the change to this process's resources, but text already on screen is not
        // reloaded because the activity finishes right after.
        res.updateConfiguration(conf, dm);

        AppController.getInstance().saveLocale(lang);
        // RESULT_OK tells the starting activity that the language changed.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        // The toolbar's up arrow closes the screen, and the item is still passed to the
        // superclass.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
