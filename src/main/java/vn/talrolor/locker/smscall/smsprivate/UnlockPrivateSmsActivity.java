/*
 * Shows a PIN pad in front of a private SMS conversation and opens the composer only once the
 * typed digits match the stored password. onCreate reads the password once and wires every key to
 * onClick. If no password is stored, the activity finishes at once. onClick builds typedPass one
 * digit at a time and mirrors it into the masked field after each key. Accept either forwards the
 * launching intent's thread and number to ComposeSmsActivity and finishes, or clears the input and
 * swaps the hint.
 */
package vn.talrolor.locker.smscall.smsprivate;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import vn.talrolor.locker.AppController;
import vn.talrolor.locker.R;
import vn.talrolor.locker.about.DialogForgetPassword;
import vn.talrolor.locker.smscall.ComposeSmsActivity;

public class UnlockPrivateSmsActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Values that state takes to record how the screen was left; PASSWORD_NOT_TYPE is the starting
     * value set by the constructor.
     */
    private static final int PASSWORD_NOT_TYPE = 0, PASSWORD_CORRECT = 1,
            PASSWORD_KILL_BY_MYBACK = 2, PASSWORD_KILL_BY_BACKPRESS = 3;
    private int state;
    private String userPas;
    private Button accept;
    private TextView title;
    private EditText passhint;
    private String typedPass;
    private View forgetPassword;

    public UnlockPrivateSmsActivity() {
        state = PASSWORD_NOT_TYPE;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_applock_confirm);

        // Read once here, so a password changed while this screen is open is not seen; null means
        // none is set and leads to the finish below.
        userPas = AppController.getInstance().getPassword();
        typedPass = "";

        passhint = (EditText) findViewById(R.id.password);
        // The field only displays typedPass; digits reach it through onClick, never by direct
        // typing.
        passhint.setTransformationMethod(new MyTransformation());

        title = (TextView) findViewById(R.id.title);
        accept = (Button) findViewById(R.id.accept);

        findViewById(R.id.button_0).setOnClickListener(this);
        findViewById(R.id.button1).setOnClickListener(this);
        findViewById(R.id.button2).setOnClickListener(this);
        findViewById(R.id.button3).setOnClickListener(this);
        findViewById(R.id.button4).setOnClickListener(this);
        findViewById(R.id.button5).setOnClickListener(this);
        findViewById(R.id.button6).setOnClickListener(this);
        findViewById(R.id.button7).setOnClickListener(this);
        findViewById(R.id.button8).setOnClickListener(this);
        findViewById(R.id.button9).setOnClickListener(this);
        findViewById(R.id.button_back).setOnClickListener(this);
        findViewById(R.id.button_delete).setOnClickListener(this);
        accept.setOnClickListener(this);

        forgetPassword = findViewById(R.id.password_recovery);
        // All listeners are already attached, but finishing here means no password can be entered
        // when none is stored.
        if (userPas == null) {
            finish();
        } else {
            title.setText(R.string.intro_enter_password);
            // Clearing the text leaves the field empty so its hint is what shows.
            passhint.setText(null);
            accept.setText(R.string.intro_button_complete);
            // The recovery link appears only when an email is stored, and it opens
            // DialogForgetPassword.
            if (AppController.getInstance().getEmail() != null) {
                forgetPassword.setVisibility(View.VISIBLE);
                forgetPassword.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new DialogForgetPassword().show(getSupportFragmentManager(), null);
                    }
                });
            } else {
                forgetPassword.setVisibility(View.GONE);
            }
        }

    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.accept:
                // At least three digits are required before comparing; for example "12" is cleared
                // and the normal hint comes back, while a wrong "1234" is cleared and shows the
                // wrong-password hint.
                if (typedPass.length() > 2) {
                    if (typedPass.equals(userPas)) {
                        state = PASSWORD_CORRECT;
                        Intent intent = new Intent(this, ComposeSmsActivity.class);
                        // Thread id falls back to -1 when the launching intent lacks it; the
                        // number is passed on as given.
                        intent.putExtra("thread_id", getIntent().getIntExtra("thread_id", -1));
                        intent.putExtra("number", getIntent().getStringExtra("number"));
                        intent.putExtra("isprivate", true);
                        // The composer is kept out of the back stack once left and out of recents,
                        // so returning to it needs a fresh unlock.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        startActivity(intent);
                        // Finishing removes the unlock screen, so back from the composer does not
                        // land on the PIN pad again.
                        finish();
                    } else {
                        typedPass = "";
                        passhint.setHint(R.string.applock_enter_password_wrong);
                    }
                } else {
                    typedPass = "";
                    passhint.setHint(R.string.intro_password_hint);
                }
                break;
            case R.id.button_0:
                typedPass += "0";
                break;
            case R.id.button1:
                typedPass += "1";
                break;
            case R.id.button2:
                typedPass += "2";
                break;
            case R.id.button3:
                typedPass += "3";
                break;
            case R.id.button4:
                typedPass += "4";
                break;
            case R.id.button5:
                typedPass += "5";
                break;
            case R.id.button6:
                typedPass += "6";
                break;
            case R.id.button7:
                typedPass += "7";
                break;
            case R.id.button8:
                typedPass += "8";
                break;
            case R.id.button9:
                typedPass += "9";
                break;
            case R.id.button_delete:
                // Delete on an empty input is a no-op instead of a substring out of range.
                if (typedPass.length() > 0)
                    typedPass = typedPass.substring(0, typedPass.length() - 1);
                break;
            // Returns before the setText below because the activity is finishing.
            case R.id.button_back:
                state = PASSWORD_KILL_BY_MYBACK;
                Log.v("XMOB", "Own Back press!");
                finish();
                return;
            default:
                break;
        }
        // Runs after every branch except back; after a rejected accept typedPass is empty, so the
        // field clears and the new hint shows.
        passhint.setText(typedPass);
    }

    public class MyTransformation extends PasswordTransformationMethod {
        /**
         * A fresh wrapper is returned for each source, so the mask follows the text as it grows or
         * shrinks.
         */
        public CharSequence getTransformation(CharSequence source, View view) {
            return new PasswordCharSequence(source);
        }

        // Masks every character except the last one typed
        private class PasswordCharSequence implements CharSequence {
            private CharSequence mSource;

            public PasswordCharSequence(CharSequence source) {
                mSource = source;
            }

            /**
             * Only the final index shows its real character; "123" displays as "••3", and a
             * one-digit input shows that digit.
             */
            public char charAt(int index) {
                return (index != mSource.length() - 1) ? '•' : mSource.charAt(index);
            }

            public int length() {
                return mSource.length();
            }

            public CharSequence subSequence(int start, int end) {
                return mSource.subSequence(start, end);
            }
        }
    }

}
