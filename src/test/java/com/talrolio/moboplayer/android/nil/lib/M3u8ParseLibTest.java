/*
 * Robolectric test of M3u8ParseLib, which reports its result as a Message to a handler on the main
 * looper. parse() clears the collected messages, starts parsing, pumps the main looper for up to
 * about 5 s until a message arrives, then asserts the first is msg_parse_finished and returns its
 * obj.
 */
package com.talrolio.moboplayer.android.nil.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class M3u8ParseLibTest {
    private final List<Message> results = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // A copy is kept because the looper recycles the original Message after handleMessage
            // returns.
            results.add(Message.obtain(msg));
        }
    };

    private Object parse(String path) throws Exception {
        results.clear();
        new M3u8ParseLib(handler).parse(path);
        // Each idle() delivers the messages posted to the main looper; 500 rounds of 10 ms bound
        // the wait.
        for (int i = 0; i < 500 && results.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(M3u8ParseLib.msg_parse_finished, results.get(0).what);
        return results.get(0).obj;
    }

    /** The entries of a playlist, without its tags and blank lines; a missing file gives none. */
    @Test
    public void readsThePlayListEntries() throws Exception {
        File list = new File(RuntimeEnvironment.getApplication().getFilesDir(), "list.m3u8");
        Files.write(list.toPath(), Arrays.asList("#EXTM3U", "#EXTINF:10,", "part1.ts", "", "#EXTINF:10,",
                "http://www.videosite.example/media/part2.mp4", "#EXT-X-ENDLIST"));
        // Only the entry lines come back, in order; the tag lines and the blank line are skipped.
        assertEquals(Arrays.asList("part1.ts", "http://www.videosite.example/media/part2.mp4"), parse(list.getPath()));
        // A path with no file behind it still finishes, with a null result.
        assertNull(parse(list.getPath() + ".gone"));
        assertTrue(list.exists());
    }
}
