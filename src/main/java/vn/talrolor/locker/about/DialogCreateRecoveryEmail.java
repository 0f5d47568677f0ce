/*
 * Asks for a recovery email and keeps the dialog open until AppController accepts the address. A
 * valid address is stored locally first, then sent with the encoded current password in a register
 * request whose result only sets the synchronize flag. On any dismissal the hosting AboutActivity
 * is told to recompute its recovery notice.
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

public class DialogCreateRecoveryEmail extends AppCompatDialogFragment implements View.OnClickListener {

    private EditText email;
    private TextView hint;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_set_recovery_email, null);
        hint = (TextView) view.findViewById(R.id.password_tut);
        email = (EditText) view.findViewById(R.id.email_recovery);
        builder.setTitle(R.string.dialog_recovery_email_title);
        builder.setView(view);
        // The positive button gets its real listener in onShow so that an invalid address does not
        // close the dialog.
        builder.setPositiveButton(R.string.button_create, null);
        builder.setNegativeButton(R.string.button_cancel, null);
        final AlertDialog d = builder.create();
        d.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button positiveButton = d.getButton(AlertDialog.BUTTON_POSITIVE);
                positiveButton.setOnClickListener(DialogCreateRecoveryEmail.this);
            }
        });
        return d;
    }

    @Override
    public void onClick(View v) {
        String mailaddress = email.getText().toString();
        // Validation is delegated to AppController.isValidEmailAddress; on failure only the hint
        // is shown and the dialog stays open.
        if (!AppController.isValidEmailAddress(mailaddress)) {
            hint.setText(R.string.dialog_create_password_invalid_email);
            hint.setVisibility(View.VISIBLE);
        } else {
            AppController app = AppController.getInstance();
            // Stored before the request, so AboutActivity hides its notice even if the network
            // call fails.
            app.setEmail(mailaddress);
            Request request = new Request(Request.Links.register, true);
            request.put("email", mailaddress);
            // Sends the password already stored in AppController, encoded with Request.encode,
            // along with the new address.
            request.put("password", Request.encode(AppController.getInstance().getPassword()));
            RequestJson.newRequest(request, false, "register", new RequestAdapter() {
                @Override
                public void onRequestStart(String tag, String url) {
                }

                @Override
                public void onRequestSuccess(String tag, String url, String response) {
                    // Success or failure of the request only updates the synchronize flag; the
                    // user is not told.
                    AppController.getInstance().setSynchronizeStatus(true);
                }

                @Override
                public void onRequestFail(String tag, String url, String error) {
                    AppController.getInstance().setSynchronizeStatus(false);
                }
            }).request();
            Toast.makeText(getActivity(), R.string.dialog_create_email_success, Toast.LENGTH_SHORT).show();
            dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Refreshes the host's notice. If the host is not an AboutActivity or is already gone, the
        // cast or call throws, the exception is ignored, and dismissal goes on.
        try {
            ((AboutActivity) getActivity()).initNotificationRecovery();
        } catch (Exception e) {
        }
        super.onDismiss(dialog);
    }
}
