/*
 * Collects feedback text and a reply email in a dialog that stays open until both are acceptable.
 * A valid pair is sent as a request whose outcome is shown later as a toast built from the
 * application context. The dialog closes as soon as the request is started.
 */
package vn.talrolor.locker.about;

import android.app.Dialog;
import android.content.Context;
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

public class DialogFeedback extends AppCompatDialogFragment implements View.OnClickListener {

    /**
     * Feedback text and reply email, filled in onCreateDialog and read in onClick.
     */
    private EditText feedback, email;
    private TextView hint;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_feedback, null);
        hint = (TextView) view.findViewById(R.id.password_tut);
        feedback = (EditText) view.findViewById(R.id.feedback);
        email = (EditText) view.findViewById(R.id.email_recovery);
        builder.setTitle(R.string.about_feedback_title);
        builder.setView(view);
        // The positive button is given this fragment as its listener in onShow, which keeps the
        // dialog open when a check fails.
        builder.setPositiveButton(R.string.button_send, null);
        builder.setNegativeButton(R.string.button_cancel, null);
        final AlertDialog d = builder.create();
        d.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button positiveButton = d.getButton(AlertDialog.BUTTON_POSITIVE);
                positiveButton.setOnClickListener(DialogFeedback.this);
            }
        });
        return d;
    }

    @Override
    public void onClick(View v) {
        String feedbacktext = feedback.getText().toString();
        String mailaddress = email.getText().toString();

        // The email is checked before the text, so when both are empty only the email message
        // appears.
        if (!AppController.isValidEmailAddress(mailaddress)) {
            hint.setText(R.string.about_feedback_dialog_email_empty);
            hint.setVisibility(View.VISIBLE);
        } else if (feedbacktext.equals("")) {
            hint.setText(R.string.about_feedback_dialog_feedback_empty);
            hint.setVisibility(View.VISIBLE);
        } else {
            // The dialog is dismissed before the answer comes, so the toasts use the application.
            final Context context = getActivity().getApplicationContext();
            // The Request object is built with the request link here, and the fields are added
            // below.
            Request request = new Request(Request.Links.request, true);
            request.put("email", mailaddress);
            // Only the feedback text is encoded; the email is sent as typed, and the source field
            // is the fixed value shown.
            request.put("sdesc", Request.encode(feedbacktext));
            request.put("source", "baomat");
            RequestJson.newRequest(request, false, "feedback", new RequestAdapter() {
                @Override
                public void onRequestStart(String tag, String url) {

                }

                @Override
                public void onRequestSuccess(String tag, String url, String response) {
                    Toast.makeText(context, context.getString(R.string.about_feedback_sent), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onRequestFail(String tag, String url, String error) {
                    Toast.makeText(context, context.getString(R.string.about_feedback_fail), Toast.LENGTH_SHORT).show();
                }
            }).request();
            // Dismissed right after the request starts; the result arrives later as a toast.
            dismiss();
        }
    }
}
