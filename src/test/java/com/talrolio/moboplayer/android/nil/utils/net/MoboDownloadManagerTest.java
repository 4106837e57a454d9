/*
 * Runs downloads against StubServer, which can also be asked the size and each byte of the files
 * it serves. The download code posts messages to a main-looper Handler that records their what
 * codes. waitFor polls that record while idling the Robolectric main looper, because the messages
 * are only handled when the looper runs. The first test goes through MoboDownloadManager,
 * including saving and reloading its task list. The second drives MoboDownloadLib directly to
 * check a resume from a partial .tmp file.
 */
package com.talrolio.moboplayer.android.nil.utils.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.talrolio.moboplayer.android.nil.data.MoboDownloadData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MoboDownloadManagerTest {
    private static final String KEY = "download.videoapp.example/files/sample-1mb.bin";
    /**
     * Appended to by handleMessage, which runs only when waitFor idles the main looper.
     */
    private final List<Integer> messages = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            messages.add(msg.what);
        }
    };

    private void waitFor(int what) throws Exception {
        // Up to 1000 rounds of a 10 ms sleep, about ten seconds, before the assertion fails and
        // lists every code seen.
        for (int i = 0; i < 1000 && !messages.contains(what); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("message " + what + " in " + messages, messages.contains(what));
    }

    /** A stopped download keeps its place across a restart and resumes to the whole file. */
    @Test
    public void downloadsStopsAndResumesAFileFromTheServer() throws Exception {
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        String url = "http://" + KEY;
        MoboDownloadManager manager = MoboDownloadManager.getInstance(app);
        manager.setHandler(handler);
        manager.addDownloadTask(url);
        // Tasks are addressed by the URL's hashCode. Stopping right after adding must leave the
        // task unfinished, with its partial data at the save path plus .tmp.
        manager.stopDownloadOf(url.hashCode());
        waitFor(MoboDownloadLib.msg_download_stop_download);
        MoboDownloadData stopped = manager.getDownloadingList().get(0);
        assertFalse(stopped.isDownloadedFinished());
        assertTrue(new File(stopped.getFileSavePath() + ".tmp").exists());

        // the app closes and comes back: the task is read back from its saved list
        manager.saveDownloadData(app);
        // saveDownloadData runs before release, so the list the next instance reads back holds the
        // stopped task.
        manager.release();
        manager = MoboDownloadManager.getInstance(app);
        // The new instance needs the handler set again. messages is never cleared in this test, so
        // the start and progress checks below may be met by either run.
        manager.setHandler(handler);
        assertEquals(1, manager.getDownloadingList().size());
        manager.startDownloadOf(url.hashCode());
        waitFor(MoboDownloadLib.msg_download_finished);

        assertTrue(messages.contains(MoboDownloadLib.msg_download_start));
        assertTrue(messages.contains(MoboDownloadLib.msg_download_progress_refresh));
        // A finished task moves from the downloading list to the downloaded list.
        assertTrue(manager.getDownloadingList().isEmpty());
        MoboDownloadData done = manager.getDownloadedList().get(0);
        File file = new File(done.getFileSavePath());
        assertEquals(StubServer.fileSize(KEY), file.length());
        assertEquals(file.length(), done.getSize());
        InputStream in = new FileInputStream(file);
        // Each byte is compared with the one StubServer gives for position i, so a resume that
        // repeated or skipped part of the file fails here.
        for (long i = 0; i < file.length(); i++) {
            assertEquals(StubServer.fileByte(KEY, i), (byte) in.read());
        }
        in.close();
    }

    /** A resume that the server answers with the whole file (a picture, no Range support) leaves one copy of it. */
    @Test
    public void resumeAnsweredWithTheWholeFileKeepsOneCopy() throws Exception {
        StubServer.start();
        String url = "http://download.videoapp.example/files/cover.png";
        File whole = new File(RuntimeEnvironment.getApplication().getFilesDir(), "whole.png");
        // A full download first, to get the reference bytes.
        download(new MoboDownloadData(url, whole.getPath(), "whole", "png"));
        byte[] bytes = Files.readAllBytes(whole.toPath());

        File resumed = new File(whole.getParent(), "resumed.png");
        // Half the file is put in place as the .tmp, and the task claims that much as finished, so
        // starting it is a resume. The server then sends the whole file, which must replace the
        // partial data and not be added after it.
        Files.write(new File(resumed.getPath() + ".tmp").toPath(), Arrays.copyOf(bytes, bytes.length / 2));
        MoboDownloadData stopped = new MoboDownloadData(url, resumed.getPath(), "resumed", "png");
        stopped.setSize(bytes.length);
        stopped.setFinishedSize(bytes.length / 2);
        download(stopped);
        assertArrayEquals(bytes, Files.readAllBytes(resumed.toPath()));
    }

    private void download(MoboDownloadData data) throws Exception {
        // Cleared so that waitFor reacts only to this download's finished message.
        messages.clear();
        // MoboDownloadLib runs this one download without the manager, reporting to the same
        // handler.
        MoboDownloadLib lib = new MoboDownloadLib(RuntimeEnvironment.getApplication(), data);
        lib.setHandler(handler);
        lib.start();
        waitFor(MoboDownloadLib.msg_download_finished);
    }
}
