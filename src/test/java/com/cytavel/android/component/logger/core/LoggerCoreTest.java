package com.cytavel.android.component.logger.core;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.io.File;
import java.nio.file.Files;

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
}
