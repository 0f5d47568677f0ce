/*
 * Changes the lock password in a dialog that stays open until the input passes every check. The
 * checks run in order: both fields filled, old password equal to the stored one, then new length
 * from 3 to 15. On success the new password is saved locally and a register request sends the
 * email with the encoded new password. The request result only sets the synchronize flag, and the
 * toast and dismiss do not wait for the request.
 */
package vn.talrolor.locker.about;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import vn.talrolor.locker.AppController;
import vn.talrolor.locker.R;
import vn.talrolor.locker.request.Request;
import vn.talrolor.locker.request.RequestAdapter;
import vn.talrolor.locker.request.RequestJson;

public class DialogChangePassword extends AppCompatDialogFragment implements View.OnClickListener {

    /**
     * Old and new password fields, filled in onCreateDialog and read in onClick.
     */
    private EditText newpassword, password;
    private CheckBox showpass;
    /**
     * Error line under the fields; it holds the message of whichever check failed last.
     */
    private TextView hint;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_change_password, null);
        hint = (TextView) view.findViewById(R.id.password_tut);
        showpass = (CheckBox) view.findViewById(R.id.password_show);
        password = (EditText) view.findViewById(R.id.password_old);
        newpassword = (EditText) view.findViewById(R.id.password_new);
        showpass.setChecked(false);
        // Checked shows both fields as plain text and unchecked masks both, so the two fields
        // always share one mode.
        showpass.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {
                    password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    newpassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    newpassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
            }
        });
        builder.setTitle(R.string.dialog_change_password_title);
        builder.setView(view);
        // A null listener here is replaced in onShow, so tapping the button no longer closes the
        // dialog on its own and bad input keeps it open.
        builder.setPositiveButton(R.string.button_change, null);
        builder.setNegativeButton(R.string.button_cancel, null);
        final AlertDialog d = builder.create();
        // getButton returns the button only after the dialog is shown, so the listener is attached
        // from onShow.
        d.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button positiveButton = d.getButton(AlertDialog.BUTTON_POSITIVE);
                positiveButton.setOnClickListener(DialogChangePassword.this);
            }
        });
        return d;
    }

    @Override
    public void onClick(View v) {
        String pwd = password.getText().toString();
        String npwd = newpassword.getText().toString();
        // Empty fields are checked first, so two empty fields show the empty-password message and
        // never the invalid-password one.
        if (pwd.equals("") || npwd.equals("")) {
            hint.setText(R.string.dialog_change_password_empty_password);
            hint.setVisibility(View.VISIBLE);
        } else if (!pwd.equals(AppController.getInstance().getPassword())) {
            hint.setText(R.string.dialog_change_password_invalid_password);
            hint.setVisibility(View.VISIBLE);
        } else if (npwd.length() < 3 || npwd.length() > 15) {
            hint.setVisibility(View.VISIBLE);
            hint.setText(R.string.dialog_change_password_leng_error);
        } else {
            AppController app = AppController.getInstance();
            // The new password is stored before the request, so it is in effect even if the server
            // is never reached.
            app.setPassword(npwd);
            Request request = new Request(Request.Links.register, true);
            request.put("email", app.getEmail());
            request.put("password", Request.encode(npwd));
            RequestJson.newRequest(request, false, "register", new RequestAdapter() {
                @Override
                public void onRequestStart(String tag, String url) {
                }

                @Override
                public void onRequestSuccess(String tag, String url, String response) {
                    // The synchronize flag is read by DialogForgetPassword to decide whether to
                    // register again before asking for a reset.
                    AppController.getInstance().setSynchronizeStatus(true);
                }

                @Override
                public void onRequestFail(String tag, String url, String error) {
                    AppController.getInstance().setSynchronizeStatus(false);
                }
            }).request();
            // Success is reported as soon as the request is sent, whatever its later outcome.
            Toast.makeText(getActivity(), R.string.dialog_change_password_success, Toast.LENGTH_SHORT).show();
            dismiss();
        }
    }
}
