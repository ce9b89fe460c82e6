package com.cytavel.android.component.logger.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoggerCoreTest {

    @Test
    public void secondFileWriterWritesItsLines() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        new FileWriter(new File(dir, "first.log").getPath(), false);
        File second = new File(dir, "second.log");
        new FileWriter(second.getPath(), false).write("second line");
        long deadline = System.currentTimeMillis() + 5000;
        while (second.length() == 0 && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        assertEquals("second line\n", new String(Files.readAllBytes(second.toPath()), "UTF-8"));
    }

    @Test
    public void loggerAddedWhileAnotherThreadLogsDoesNotBreakTheLog() throws Exception {
        CountDownLatch logging = new CountDownLatch(1);
        CountDownLatch added = new CountDownLatch(1);
        Logger slow = new AbstractLogger() {
            @Override protected void printLog(int level, String newTag, String newMessage, Throwable tr) {}

            @Override public void v(String tag, String msg) {
                logging.countDown();
                try {
                    added.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                }
            }
        };
        Logger other = new AbstractLogger() {
            @Override protected void printLog(int level, String newTag, String newMessage, Throwable tr) {}
        };
        LoggerManager.addLogger(slow);
        AtomicReference<Throwable> failure = new AtomicReference<>();
        Thread thread = new Thread(() -> {
            try {
                LoggerManager.v("tag", "msg");
            } catch (Throwable t) {
                failure.set(t);
            }
        });
        thread.start();
        logging.await(5, TimeUnit.SECONDS);
        LoggerManager.addLogger(other);
        added.countDown();
        thread.join(5000);
        LoggerManager.removeLogger(slow);
        LoggerManager.removeLogger(other);
        assertNull(failure.get());
    }

    @Test
    public void logFilesWithoutAFilePrinterGivesAnEmptyList() {
        AtomicReference<List<? extends File>> received = new AtomicReference<>();
        com.cytavel.component.logger.Logger.logFiles(files -> {
            received.set(files);
            return null;
        });
        assertEquals(0, received.get().size());
    }
}
