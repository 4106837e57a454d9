/*
 * Exercises MboEncryptLib on a 64-byte file in app storage. encryptFile hides the file under its
 * path plus "mbo", decryptFile brings it back, and encryptCurrent hides again the files opened for
 * playing. The first test also checks that the list of hidden files is still known to the instance
 * getInstance returns after release(). The second checks that hiding again leaves an already
 * hidden file unchanged, byte for byte.
 */
package com.talrolio.moboplayer.android.nil.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MboEncryptLibTest {
    /** Hiding a video, opening it to play, hiding it again after, and restoring it for good. */
    @Test
    public void hidesAndRestoresAVideoWithItsListKept() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File video = new File(app.getFilesDir(), "movies/clip.mp4");
        video.getParentFile().mkdirs();
        // Each byte equals its index, so the restored copy can be compared whole, and the stored
        // first byte must differ from 0 once the file is hidden.
        byte[] content = new byte[64];
        for (int i = 0; i < content.length; i++) {
            content[i] = (byte) i;
        }
        Files.write(video.toPath(), content);

        String hidden = MboEncryptLib.getInstance(app).encryptFile(video.getPath(), true);
        // Hiding moves the file as well as scrambling it: clip.mp4 becomes clip.mp4mbo and the
        // original path no longer exists.
        assertEquals(video.getPath() + "mbo", hidden);
        assertFalse(video.exists());
        assertFalse(Files.readAllBytes(new File(hidden).toPath())[0] == content[0]);

        // the list of hidden files is read back by a new instance
        MboEncryptLib.getInstance(app).release();
        MboEncryptLib lib = MboEncryptLib.getInstance(app);
        assertTrue(lib.isEncrypt(hidden));
        // Restoring with false leaves the video marked as originally hidden, and encryptCurrent
        // relies on that mark next.
        assertEquals(video.getPath(), lib.decryptFile(hidden, false));
        assertArrayEquals(content, Files.readAllBytes(video.toPath()));
        assertTrue(lib.isOriginalEncrypt(video.getPath()));

        // encryptCurrent hides the opened video again, so the hidden path is back and the video is
        // gone.
        lib.encryptCurrent();
        assertTrue(new File(hidden).exists());
        assertFalse(video.exists());

        // With true the restore is for good: after release, a fresh instance no longer reports the
        // video as originally hidden.
        lib.decryptFile(hidden, true);
        assertArrayEquals(content, Files.readAllBytes(video.toPath()));
        lib.release();
        assertFalse(MboEncryptLib.getInstance(app).isOriginalEncrypt(video.getPath()));
    }

    /** Hiding the opened videos again leaves one that is still hidden as it is. */
    @Test
    public void hidingAgainKeepsAVideoStillHidden() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File video = new File(app.getFilesDir(), "movies/kept.mp4");
        video.getParentFile().mkdirs();
        Files.write(video.toPath(), new byte[64]);
        MboEncryptLib lib = new MboEncryptLib(app);
        File hidden = new File(lib.encryptFile(video.getPath(), true));
        byte[] stored = Files.readAllBytes(hidden.toPath());

        // This video was never restored, so any second scrambling by encryptCurrent would show up
        // in the byte comparison.
        lib.encryptCurrent();
        assertArrayEquals(stored, Files.readAllBytes(hidden.toPath()));
    }
}
