package vn.talrolor.locker.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.liulishuo.filedownloader.services.FileDownloadService;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import vn.talrolor.locker.AppController;

import vn.talrolor.locker.R;
import vn.talrolor.locker.browser.download.DownloadService;
import vn.talrolor.locker.browser.download.NotificationItem;
import vn.talrolor.locker.video.VideoHelper;
import vn.talrolor.locker.video.model.VideoEntry;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    private WebActivity open() {
        return Robolectric.buildActivity(WebActivity.class).setup().get();
    }

    private void go(WebActivity web, String typed) {
        EditText address = (EditText) web.findViewById(R.id.web_address);
        address.setText(typed);
        address.onEditorAction(EditorInfo.IME_ACTION_GO);
    }

    @Test
    public void typedAddressLoadsAndFinishedPageGoesToHistory() {
        WebActivity web = open();
        WebView view = (WebView) web.findViewById(R.id.web_view);
        go(web, "example.test/page");
        assertEquals("http://example.test/page", shadowOf(view).getLastLoadedUrl());
        shadowOf(view).getWebViewClient().onPageFinished(view, "http://example.test/page");
        assertEquals("http://example.test/page", HistoryHelper.getAllItemHistory(10).get(0).getUrl());

        EditText address = (EditText) web.findViewById(R.id.web_address);
        address.requestFocus();
        address.setText("test/pa");
        ListView suggest = (ListView) web.findViewById(R.id.web_suggest);
        assertEquals(View.VISIBLE, suggest.getVisibility());
        assertEquals(1, suggest.getAdapter().getCount());
    }

    @Test
    public void emptyOrMalformedAddressLoadsNothing() {
        WebActivity web = open();
        go(web, "   ");
        go(web, "not an address");
        assertNull(shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
        assertNull(WebActivity.toUrl(""));
        assertEquals("https://a.test", WebActivity.toUrl(" https://a.test "));
    }

    @Test
    public void bookmarkIsSavedOnceAndOpensFromTheList() {
        WebActivity web = open();
        WebView view = (WebView) web.findViewById(R.id.web_view);
        go(web, "http://example.test/a");
        shadowOf(web).clickMenuItem(R.id.menu_web_bookmark_add);
        shadowOf(web).clickMenuItem(R.id.menu_web_bookmark_add);
        assertEquals(1, BookmarkHelper.getAllItemBookmark().size());

        shadowOf(web).clickMenuItem(R.id.menu_web_bookmarks);
        Intent intent = shadowOf(web).getNextStartedActivityForResult().intent;
        Activity bookmarks = Robolectric.buildActivity(BookmarkActivity.class, intent).setup().get();
        ListView list = (ListView) bookmarks.findViewById(R.id.listview_bookmark);
        list.performItemClick(null, 0, 0);
        shadowOf(web).receiveResult(intent, Activity.RESULT_OK, shadowOf(bookmarks).getResultIntent());
        go(web, "http://example.test/b");
        assertEquals("http://example.test/b", shadowOf(view).getLastLoadedUrl());
        assertEquals("http://example.test/a", ((WebDetail) shadowOf(bookmarks).getResultIntent().getSerializableExtra("detail")).getUrl());
    }

    @Test
    public void videoLinkIsDownloadedFromTheServerIntoThePrivateFolderAndOtherFilesAreRefused() throws Exception {
        byte[] body = new byte[4096];
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/clip.mp4", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "video/mp4");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // The system's binding to the download library's service.
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                    new ComponentName(RuntimeEnvironment.getApplication(), FileDownloadService.SeparateProcessService.class),
                    Robolectric.buildService(FileDownloadService.SeparateProcessService.class).create().get()
                            .onBind(new Intent()));
            WebActivity web = open();
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            web.download(base + "/a.pdf", "a.pdf", "application/pdf");
            assertNull(shadowOf(web).getNextStartedService());

            web.download(base + "/clip.mp4", "clip.mp4", "video/mp4");
            Intent start = shadowOf(web).getNextStartedService();
            assertEquals(DownloadService.ACTION_ADD_DOWNLOAD, start.getAction());
            Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
            VideoEntry entry = VideoHelper.getAllItemVideoDownload().get(0);
            assertEquals(new File(AppController.videoDirectory, "clip.mp4").getPath(), entry.path);
            assertEquals(FileDownloadUtils.generateId(entry.url, entry.path), entry.id);
            File file = new File(entry.path);
            for (int i = 0; i < 300 && file.length() < body.length; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }
            assertEquals(body.length, file.length());

            shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
            web.download(base + "/clip.mp4", "clip.mp4", "video/mp4");
            assertNull(shadowOf(web).getNextStartedService());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void eachDownloadNotificationActsOnItsOwnDownload() {
        DownloadService service = Robolectric.buildService(DownloadService.class).get();
        NotificationItem first = new NotificationItem(service, 1, "a", "");
        android.app.PendingIntent[] actions = {first.getPauseAction().actionIntent,
                first.getCancelAction().actionIntent, first.getResumeAction().actionIntent};
        NotificationItem second = new NotificationItem(service, 2, "b", "");
        second.getPauseAction();
        second.getCancelAction();
        second.getResumeAction();
        for (android.app.PendingIntent action : actions) {
            assertEquals(1, shadowOf(action).getSavedIntent().getIntExtra("id", 0));
        }
    }
}
