/*
 * Runs a keypad lock screen that compares the digits typed against the password stored in
 * AppController. When the screen is destroyed, it tells AppHandleService whether the package named
 * in the "package" extra may open. onClick builds typedPass and can set state to correct or
 * closed-by-own-back-button, and onBackPressed sets the back-press state. onDestroy hands the
 * final state to checkConfirm, so the outcome is decided only once the activity has finished. Only
 * PASSWORD_CORRECT sends ACTION_PASS; every other state sends the user to the home screen and
 * sends ACTION_FAIL.
 */
package vn.talrolor.locker.applock;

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

public class UnlockAppActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * These states record how the screen was left, but checkConfirm tests only for
     * PASSWORD_CORRECT, so the other three all take the same fail path.
     */
    private static final int PASSWORD_NOT_TYPE = 0;
    private static final int PASSWORD_CORRECT = 1;
    private static final int PASSWORD_KILL_BY_MYBACK = 2;
    private static final int PASSWORD_KILL_BY_BACKPRESS = 3;
    private EditText passhint;
    private Button accept;
    private String userPas;
    private TextView title;

    /**
     * Digits entered so far; it starts empty in onCreate and is copied into passhint after each
     * handled click.
     */
    private String typedPass;

    private int state = PASSWORD_NOT_TYPE;
    private View forgetPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_intro_password);
        userPas = AppController.getInstance().getPassword();
        typedPass = "";

        passhint = (EditText) findViewById(R.id.password);
        // Masks every character but the last one typed (see MyTransformation).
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

        // With no stored password the screen closes at once with state still PASSWORD_NOT_TYPE, so
        // onDestroy takes the fail path and sends the user home.
        if (userPas == null) {
            finish();
        } else {
            title.setText(R.string.intro_enter_password);
            passhint.setText(null);
            accept.setText(R.string.intro_button_complete);
            // The recovery link is shown only when an email is stored, because the dialog it opens
            // has no other way to proceed.
            if (AppController.getInstance().getEmail() != null) {
                forgetPassword.setVisibility(View.VISIBLE);
                forgetPassword.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogForgetPassword fragment = new DialogForgetPassword();
                        fragment.show(getSupportFragmentManager(), null);
                    }
                });
            } else {
                forgetPassword.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public void onClick(View v) {
        // Each digit button appends one character; the end of the method then refreshes the
        // visible text from typedPass.
        switch (v.getId()) {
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
                // Delete on an empty entry does nothing instead of throwing on substring(0, -1).
                if (typedPass.length() > 0) {
                    typedPass = typedPass.substring(0, typedPass.length() - 1);
                }
                break;
            case R.id.button_back:
                state = PASSWORD_KILL_BY_MYBACK;
                Log.v("XMOB", "Own Back press!");
                finish();
                // Return instead of break so the closing screen does not redraw the text.
                return;
            case R.id.accept:
                // Entries shorter than three digits are ignored and kept. For example, "12" leaves
                // nothing changed, while "123" is compared with userPas. A mismatch empties
                // typedPass and sets a wrong-password hint, which shows because the text becomes
                // empty.
                if (typedPass.length() > 2) {
                    if (typedPass.equals(userPas)) {
                        state = PASSWORD_CORRECT;
                        finish();
                        // After finish the method still falls through to setText below; the state
                        // is already set for onDestroy.
                        break;
                    } else {
                        typedPass = "";
                        passhint.setHint(R.string.applock_enter_password_wrong);
                    }
                }
                break;

        }
        passhint.setText(typedPass);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The result is sent from onDestroy, so it reflects whatever state held when the activity
        // finished; a rotation or other configuration change recreates the screen and sends none.
        if (!isChangingConfigurations())
            checkConfirm();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Shows only the last character in clear and every earlier one as a bullet, so "1234" displays
     * as three bullets followed by 4.
     */
    public class MyTransformation extends PasswordTransformationMethod {

        @Override
        public CharSequence getTransformation(CharSequence source, View view) {
            return new PasswordCharSequence(source);
        }

        private class PasswordCharSequence implements CharSequence {
            private CharSequence mSource;

            public PasswordCharSequence(CharSequence source) {
                mSource = source; // Store char sequence
            }

            public char charAt(int index) {
                // Only the final index is revealed; because this reads the current length, the
                // clear character moves as digits are added or removed.
                if (index == mSource.length() - 1)
                    return mSource.charAt(index);
                else
                    return '\u2022';
            }

            public int length() {
                return mSource.length(); // Return default
            }

            public CharSequence subSequence(int start, int end) {
                return mSource.subSequence(start, end); // Return default
            }
        }
    }


    @Override
    public void onBackPressed() {
        // The state is set before super, which finishes the activity and so leads to onDestroy.
        state = PASSWORD_KILL_BY_BACKPRESS;
        super.onBackPressed();
    }

    private void checkConfirm() {
        // A missing extra yields a null package, which is forwarded to the service unchanged.
        String lockPackage = getIntent().getStringExtra("package");
        if (state == PASSWORD_CORRECT) {
            Intent i = new Intent(this, AppHandleService.class);
            i.setAction(AppHandleService.ACTION_PASS);
            i.putExtra("package", lockPackage);
            startService(i);
        } else {
            Intent startHomescreen = new Intent(Intent.ACTION_MAIN);
            startHomescreen.addCategory(Intent.CATEGORY_HOME);
            // CLEAR_TASK together with NEW_TASK clears the task the home activity starts in before
            // launching it, so the locked app is not left on top.
            startHomescreen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(startHomescreen);
            Intent i = new Intent(this, AppHandleService.class);
            i.setAction(AppHandleService.ACTION_FAIL);
            i.putExtra("package", lockPackage);
            startService(i);
        }
    }

}
