package vn.talrolor.locker.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import vn.talrolor.locker.AppController;
import vn.talrolor.locker.R;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    private AlertDialog open(int item) {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(item).performClick();
        ShadowLooper.idleMainLooper();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private String send(Dialog dialog, int field, String text, int field2, String text2) {
        ((EditText) dialog.findViewById(field)).setText(text);
        ((EditText) dialog.findViewById(field2)).setText(text2);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        return ((TextView) dialog.findViewById(R.id.password_tut)).getText().toString();
    }

    @Test
    public void feedbackReachesTheServerAndMalformedEmailIsRefused() throws Exception {
        List<String> received = new ArrayList<>();
        // The server the app's setting names for runs and tests (see pom.xml).
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 18093), 0);
        server.createContext("/", exchange -> {
            received.add(exchange.getRequestURI().toString());
            byte[] body = "{\"status\":1}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            AlertDialog dialog = open(R.id.about_feedback);
            assertEquals(dialog.getContext().getString(R.string.about_feedback_dialog_email_empty),
                    send(dialog, R.id.email_recovery, "not-mail", R.id.feedback, "hello"));
            assertEquals(dialog.getContext().getString(R.string.about_feedback_dialog_feedback_empty),
                    send(dialog, R.id.email_recovery, "me@mail.test", R.id.feedback, ""));
            assertTrue(received.isEmpty());
            send(dialog, R.id.email_recovery, "me@mail.test", R.id.feedback, "hello");
            for (int i = 0; i < 300 && ShadowToast.getLatestToast() == null; i++) {
                Thread.sleep(10);
                ShadowLooper.idleMainLooper();
            }
            assertEquals(1, received.size());
            assertTrue(received.get(0), received.get(0).startsWith("/download/services/app.htm?action=request&"));
            assertTrue(received.get(0), received.get(0).contains("email=me@mail.test"));
            assertEquals(dialog.getContext().getString(R.string.about_feedback_sent), ShadowToast.getTextOfLatestToast());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void aboutRowOpensTheAppIntroduction() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.about_app_intro).performClick();
        Intent started = shadowOf(about).getNextStartedActivity();
        AboutIntroActivity intro = Robolectric.buildActivity(AboutIntroActivity.class, started).setup().get();
        assertTrue(((TextView) intro.findViewById(R.id.app_description)).getText().length() > 0);
    }

    @Test
    public void passwordChangesOnlyWithTheRightOldOne() {
        AppController.getInstance().setPassword("1234");
        AlertDialog dialog = open(R.id.about_change_password);
        assertEquals(dialog.getContext().getString(R.string.dialog_change_password_invalid_password),
                send(dialog, R.id.password_old, "9999", R.id.password_new, "5678"));
        assertEquals(dialog.getContext().getString(R.string.dialog_change_password_leng_error),
                send(dialog, R.id.password_old, "1234", R.id.password_new, "56"));
        assertEquals("1234", AppController.getInstance().getPassword());
        send(dialog, R.id.password_old, "1234", R.id.password_new, "5678");
        assertEquals("5678", AppController.getInstance().getPassword());
    }

    @Test
    public void recoveryEmailIsSavedOnlyWhenWellFormed() {
        AppController.getInstance().setPassword("1234");
        AlertDialog dialog = open(R.id.about_recovery_pass);
        ((EditText) dialog.findViewById(R.id.email_recovery)).setText("me@");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNull(AppController.getInstance().getEmail());
        ((EditText) dialog.findViewById(R.id.email_recovery)).setText("me@mail.test");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("me@mail.test", AppController.getInstance().getEmail());
    }
}
