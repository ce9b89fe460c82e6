/*
 * Checks that a file fetched by OkDownload from a local MockWebServer ends with
 * EndCause.COMPLETED, holds exactly the served bytes, and moves StatusUtil's answer for the task
 * from UNKNOWN to COMPLETED. The content provider is set up first so the library has a context.
 * Free-space stats are registered before the task is built. The assertions read the listener's
 * results straight after execute returns, with no wait, so they rely on execute returning only
 * after taskEnd has run.
 */
package com.cytavel.okdownload;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.OkDownloadProvider;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.listener.DownloadListener2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadStatusTest {

    @Test
    public void downloadedFileIsReportedCompleted() throws Exception {
        // The system starts the provider that the manifest declares.
        Robolectric.setupContentProvider(OkDownloadProvider.class, "com.phoenix.smartev.com.liulishuo.okdownload");
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // A HEAD answer carries the headers only, as a real server sends it.
                MockResponse response = new MockResponse().setBody("offline package v2");
                // HEAD gets an empty body with Content-Length 18, the byte length of "offline
                // package v2" (7 + 1 + 7 + 1 + 2). Every other method, such as the GET that
                // fetches the file, gets the full body.
                return "HEAD".equals(request.getMethod()) ? response.setBody("").setHeader("Content-Length", 18) : response;
            }
        });
        server.start();
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        // The free space of the disk the file goes to (the host's disk has none by default here).
        ShadowStatFs.registerStats(dir, 1024, 1024, 1024);
        // Stats are registered for both the directory and the target file path, so a lookup on
        // either path finds 1024 free blocks.
        ShadowStatFs.registerStats(new File(dir, "pkg.zip"), 1024, 1024, 1024);
        // With one connection the download stays in a single block. Callbacks are not posted to
        // the UI thread, so they run without the main looper being idled.
        DownloadTask task = new DownloadTask.Builder(server.url("/pkg.zip").toString(), dir)
                .setFilename("pkg.zip").setConnectionCount(1).setAutoCallbackToUIThread(false).build();
        // Before execute the library has no info for this task, so its status is UNKNOWN.
        assertEquals(StatusUtil.Status.UNKNOWN, StatusUtil.getStatus(task));

        // Anonymous classes can only capture effectively final locals, so the listener hands its
        // results back through these holders.
        final AtomicReference<EndCause> end = new AtomicReference<>();
        final AtomicReference<Exception> error = new AtomicReference<>();
        task.execute(new DownloadListener2() {
            @Override public void taskStart(DownloadTask t) { }
            @Override public void taskEnd(DownloadTask t, EndCause cause, Exception realCause) {
                end.set(cause);
                error.set(realCause);
            }
        });

        // The real cause is the assertion message, so a failed download shows its exception
        // instead of just a wrong cause.
        assertEquals(String.valueOf(error.get()), EndCause.COMPLETED, end.get());
        assertEquals("offline package v2", new String(Files.readAllBytes(new File(dir, "pkg.zip").toPath()), StandardCharsets.UTF_8));
        assertEquals(StatusUtil.Status.COMPLETED, StatusUtil.getStatus(task));
        server.shutdown();
    }
}
