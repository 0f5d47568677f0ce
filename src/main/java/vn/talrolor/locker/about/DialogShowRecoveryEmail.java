/*
 * Shows a dialog that asks for a recovery email, checks it, saves it through AppController and
 * posts it with the stored password in a register request. onCreateDialog builds the AlertDialog,
 * and once the dialog is shown its positive button is rewired to onClick. onClick either reveals
 * an error hint and keeps the dialog open, or saves the address, sends it, shows a toast and
 * dismisses. The request callbacks only record whether synchronizing succeeded.
 */
package vn.talrolor.locker.about;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import vn.talrolor.locker.AppController;
import vn.talrolor.locker.R;
import vn.talrolor.locker.request.Request;
import vn.talrolor.locker.request.RequestAdapter;
import vn.talrolor.locker.request.RequestJson;

public class DialogShowRecoveryEmail extends AppCompatDialogFragment implements
        View.OnClickListener {
    private TextView hint;
    private EditText email;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(
                getActivity(), R.style.MyAlertDialogStyle);
        final View v = getActivity().getLayoutInflater().inflate(
                R.layout.dialog_set_recovery_email, null);

        hint = (TextView) v.findViewById(R.id.password_tut);
        email = (EditText) v.findViewById(R.id.email_recovery);

        builder.setTitle(R.string.dialog_recovery_email_title);

        builder.setView(v);

        // The listener is null here because the real handler is attached in onShow, where it
        // replaces the default one that would close the dialog on every click; this lets an
        // invalid address leave the dialog open.
        builder.setPositiveButton(R.string.button_create, null);
        builder.setNegativeButton(R.string.button_cancel, null);

        final AlertDialog d = builder.create();

        d.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {

                // The button only exists once the dialog is shown, which is why the listener is
                // attached from an OnShowListener instead of right after create().
                Button b = d.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(DialogShowRecoveryEmail.this);
            }
        });

        return d;
    }

    @Override
    public void onClick(View v) {
        String mailaddress = email.getText().toString();
        // Invalid input keeps the dialog open, so the user can edit the address and retry with the
        // hint visible.
        if (!AppController.isValidEmailAddress(mailaddress)) {
            hint.setText(R.string.dialog_create_password_invalid_email);
            hint.setVisibility(View.VISIBLE);
        } else {
            AppController app = AppController.getInstance();
            // The address is saved locally before the request is built, so it stays stored even if
            // the register call fails.
            app.setEmail(mailaddress);

            Request request = new Request(
                    Request.Links.register,
                    true);
            request.put("email", mailaddress);
            request.put("password",
                    Request.encode(AppController.getInstance().getPassword()));

            RequestJson.newRequest(request, false, "register",
                    new RequestAdapter() {

                        @Override
                        public void onRequestStart(String tag, String url) {

                        }

                        @Override
                        public void onRequestSuccess(String tag, String url,
                                                     String response) {
                            // Only the synchronize flag reflects the server outcome; nothing is
                            // shown to the user here.
                            AppController.getInstance().setSynchronizeStatus(
                                    true);
                        }

                        @Override
                        public void onRequestFail(String tag, String url,
                                                  String error) {
                            AppController.getInstance().setSynchronizeStatus(
                                    false);
                        }
                    }).request();

            // The success toast and dismiss run right after request() is called and do not depend
            // on which callback fires.
            Toast.makeText(getActivity(),
                    R.string.dialog_create_email_success,
                    Toast.LENGTH_SHORT).show();
            dismiss();
        }
    }

}
