/*
 * Asks the server to reset the password for the stored email, after confirmation in a simple
 * dialog. If the synchronize flag is false, a register request with the email and encoded password
 * is sent first, and only its success leads to the reset request. The reset call shows a progress
 * dialog while it runs and then either the server's message or a connection error. Both steps use
 * the activity captured when the button was tapped.
 */
package vn.talrolor.locker.about;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;

import com.google.gson.Gson;

import vn.talrolor.locker.AppController;
import vn.talrolor.locker.R;
import vn.talrolor.locker.browser.model.DetailObject;
import vn.talrolor.locker.request.Request;
import vn.talrolor.locker.request.RequestAdapter;
import vn.talrolor.locker.request.RequestJson;

public class DialogForgetPassword extends AppCompatDialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
        builder.setTitle(R.string.dialog_forget_password_title);
        builder.setMessage(R.string.dialog_forget_password_message);
        builder.setNegativeButton(R.string.button_cancel, null);
        // This builder listener closes the dialog after it runs, so the requests below outlive the
        // fragment and use the activity passed as context.
        builder.setPositiveButton(R.string.button_submit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A false flag means the server may not hold the current credentials yet, so they
                // are registered before the reset.
                if (!AppController.getInstance().getSynchronizeStatus())
                    notSynchronizePass(getActivity());
                else
                    synchronizePass(getActivity());
            }
        });
        return builder.create();
    }

    /**
     * Re-registers the stored email and encoded password, then continues to the reset on success;
     * a failure shows only the connection error.
     */
    public void notSynchronizePass(final Context context) {
        AppController app = AppController.getInstance();
        Request request = new Request(Request.Links.register, true);
        request.put("email", app.getEmail());
        request.put("password", Request.encode(app.getPassword()));
        RequestJson.newRequest(request, false, "register", new RequestAdapter() {
            @Override
            public void onRequestStart(String tag, String url) {
            }

            @Override
            public void onRequestSuccess(String tag, String url, String response) {
                // Chains into the reset only after the server accepted the registration.
                synchronizePass(context);
            }

            @Override
            public void onRequestFail(String tag, String url, String error) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
                builder.setMessage(context.getString(R.string.error_internet));
                builder.setPositiveButton(R.string.button_ok, null);
                builder.show();
            }
        }).request();
    }

    /**
     * Sends the reset request for the stored email, with a 60000 ms (60 second) timeout.
     */
    public void synchronizePass(final Context context) {
        AppController app = AppController.getInstance();
        Request request = new Request(Request.Links.reset, true);
        request.put("email", app.getEmail());
        RequestJson.newRequest(request, false, "reset", new RequestAdapter() {

            // Created in onRequestStart and dismissed in both outcome callbacks, so onRequestStart
            // has to run before either of them.
            ProgressDialog dialog;

            @Override
            public void onRequestStart(String tag, String url) {
                dialog = new ProgressDialog(context);
                dialog.setTitle(context.getString(R.string.setting_processing));
                dialog.setMessage(context.getString(R.string.setting_processing_message));
                // Not cancelable, so the progress dialog stays until an outcome callback dismisses
                // it.
                dialog.setCancelable(false);
                dialog.show();
            }

            @Override
            public void onRequestSuccess(String tag, String url, String response) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
                // Gson maps the response JSON onto DetailObject, and its message field becomes the
                // text of the notice.
                DetailObject object = new Gson().fromJson(response, DetailObject.class);
                builder.setTitle(context.getString(R.string.title_notice));
                builder.setMessage(object.message);
                builder.setPositiveButton(R.string.button_ok, null);
                builder.show();
                // The progress dialog is dismissed after the result dialog is shown.
                dialog.dismiss();
            }

            @Override
            public void onRequestFail(String tag, String url, String error) {
                // Any failure, including the timeout, shows the same connection error message.
                AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
                builder.setMessage(context.getString(R.string.error_internet));
                builder.setPositiveButton(R.string.button_ok, null);
                builder.show();
                dialog.dismiss();
            }
        }).timeout(60000).request();
    }
}
