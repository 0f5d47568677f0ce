/*
 * Drives a numeric keypad screen that either creates a password in two steps (type it, then retype
 * it to confirm) or checks an entered password against the stored one. onCreateView reads the
 * stored password from AppController to choose the starting state and labels, then routes every
 * keypad button and the accept button to onClick. onClick adds digits to typedPass and, on accept,
 * advances the state machine; a successful create or check stores the password and replaces the
 * host activity with MainActivity. The field shows typedPass through MyTransformation, which masks
 * every character except the last.
 */
package vn.talrolor.locker.intro;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import vn.talrolor.locker.AppController;
import vn.talrolor.locker.R;
import vn.talrolor.locker.about.DialogForgetPassword;
import vn.talrolor.locker.main.MainActivity;

public class FragmentIntroSetPassword extends Fragment implements View.OnClickListener {
    /**
     * CREATE moves to CONFIRM on accept, CONFIRM either succeeds or stays put for a retry, and
     * ENTER is used only when a password already exists.
     */
    private static final byte STATE_CREATE_PASS = 0;
    private static final byte STATE_CONFIRM_PASS = 1;
    private static final byte STATE_ENTER_PASS = 2;
    private byte state;

    private EditText passhint;
    private Button accept;
    private View forgetPassword;
    private TextView title;
    /**
     * tempPass holds the first entry while confirming, typedPass holds the digits typed so far,
     * and userPas is the stored password, null when none is set.
     */
    private String tempPass;
    private String typedPass;
    private String userPas;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // These fields are reset here rather than in a constructor, so each new view starts from
        // an empty entry and a fresh read of the stored password.
        userPas = AppController.getInstance().getPassword();
        typedPass = "";
        tempPass = null;
        final View view = inflater.inflate(R.layout.fragment_intro_password, container, false);
        title = (TextView) view.findViewById(R.id.title);
        passhint = (EditText) view.findViewById(R.id.password);
        passhint.setTransformationMethod(new MyTransformation());
        accept = (Button) view.findViewById(R.id.accept);
        forgetPassword = view.findViewById(R.id.password_recovery);
        if (userPas == null) {
            state = STATE_CREATE_PASS;
            title.setText(R.string.intro_setup_password);
            passhint.setHint(R.string.intro_password_hint);
            forgetPassword.setVisibility(View.GONE);
        } else {
            state = STATE_ENTER_PASS;
            title.setText(R.string.intro_enter_password);
            passhint.setHint(null);
            accept.setText(R.string.intro_button_complete);
            // The recovery link is shown only when a stored email exists; otherwise it stays
            // hidden.
            if (AppController.getInstance().getEmail() != null) {
                forgetPassword.setVisibility(View.VISIBLE);
                forgetPassword.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogForgetPassword forgetPasswordDialog = new DialogForgetPassword();
                        forgetPasswordDialog.show(getActivity().getSupportFragmentManager(), null);
                    }
                });
            } else {
                forgetPassword.setVisibility(View.GONE);
            }
        }
        view.findViewById(R.id.button_0).setOnClickListener(this);
        view.findViewById(R.id.button1).setOnClickListener(this);
        view.findViewById(R.id.button2).setOnClickListener(this);
        view.findViewById(R.id.button3).setOnClickListener(this);
        view.findViewById(R.id.button4).setOnClickListener(this);
        view.findViewById(R.id.button5).setOnClickListener(this);
        view.findViewById(R.id.button6).setOnClickListener(this);
        view.findViewById(R.id.button7).setOnClickListener(this);
        view.findViewById(R.id.button8).setOnClickListener(this);
        view.findViewById(R.id.button9).setOnClickListener(this);
        view.findViewById(R.id.button_back).setOnClickListener(this);
        view.findViewById(R.id.button_delete).setOnClickListener(this);
        accept.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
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
                // The length guard keeps substring from getting a negative end index when the
                // entry is empty.
                if (typedPass.length() > 0) {
                    typedPass = typedPass.substring(0, typedPass.length() - 1);
                }
                break;
            case R.id.accept:
                // At least three digits are required; a shorter entry such as "12" is discarded
                // and the hint is shown again instead of the state advancing.
                if (typedPass.length() > 2) {
                    switch (state) {
                        case STATE_CREATE_PASS:
                            state = STATE_CONFIRM_PASS;
                            // The first entry is kept and the field cleared so the user retypes
                            // it; the button label switches to the completion text for the final
                            // step.
                            tempPass = typedPass;
                            typedPass = "";
                            accept.setText(R.string.intro_button_complete);
                            passhint.setHint("");
                            title.setText(R.string.intro_reenter_password);
                            break;
                        case STATE_CONFIRM_PASS:
                            // On a mismatch the state stays CONFIRM and tempPass is kept, so only
                            // the retype is repeated; for example, first entry 1234 and retype
                            // 1243 clears the field and shows the wrong-entry hint.
                            if (typedPass.equals(tempPass)) {
                                AppController.getInstance().setPassword(typedPass);
                                Intent toMain = new Intent(getActivity(), MainActivity.class);
                                // Finishing the host activity after starting MainActivity removes
                                // the intro screens from the task, so back does not return to the
                                // keypad.
                                getActivity().startActivity(toMain);
                                getActivity().finish();
                            } else {
                                typedPass = "";
                                passhint.setHint(R.string.intro_enenter_password_wrong);
                            }
                            break;
                        case STATE_ENTER_PASS:
                            if (typedPass.equals(userPas)) {
                                AppController.getInstance().setPassword(typedPass);
                                Intent toMain = new Intent(getActivity(), MainActivity.class);
                                getActivity().startActivity(toMain);
                                getActivity().finish();
                            } else {
                                typedPass = "";
                                passhint.setHint(R.string.intro_enter_password_wrong);
                            }
                            break;
                    }
                } else {
                    typedPass = "";
                    passhint.setHint(R.string.intro_password_hint);
                }
                break;
            case R.id.button_back:
                // During creation or confirmation, back pops the fragment back stack; on the entry
                // screen it closes the activity. The early return skips the field refresh below.
                if (state != STATE_ENTER_PASS) {
                    getActivity().getSupportFragmentManager().popBackStack();
                } else {
                    getActivity().finish();
                }
                return;
        }
        // Every branch that changes typedPass falls through to here, so the field always shows the
        // current entry, including clearing it after a rejected attempt.
        passhint.setText(typedPass);
    }

    public class MyTransformation extends PasswordTransformationMethod {
        @Override
        public CharSequence getTransformation(CharSequence source, View view) {
            return new PasswordCharSequence(source);
        }

        /**
         * Holds a reference to the source text, so length follows the live field content; for
         * source 123, charAt yields a bullet, a bullet, then 3.
         */
        private class PasswordCharSequence implements CharSequence {
            private CharSequence mSource;

            public PasswordCharSequence(CharSequence source) {
                mSource = source; // Store char sequence
            }

            public char charAt(int index) {
                return (index == mSource.length() - 1) ? mSource.charAt(index) : '\u2022'; // Only the last char stays visible
            }

            public int length() {
                return mSource.length(); // Return default
            }

            public CharSequence subSequence(int start, int end) {
                return mSource.subSequence(start, end); // Return default
            }
        }
    }
}
