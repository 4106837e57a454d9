package com.talrolio.moboplayer.android.nil.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SubtitleTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /** The subtitle file beside a video is found and read, in UTF-8 or GBK, as SRT or LRC. */
    @Test
    public void findsAndReadsTheSubtitleOfAVideo() throws Exception {
        File video = dir.newFile("Movie.mp4");
        String srt = "1\r\n00:00:01,000 --> 00:00:03,500\r\nHello\r\n\r\n2\r\n00:00:04,000 --> 00:00:06,000\r\n"
                + "第二行\r\nsecond line\r\n";
        Files.write(new File(dir.getRoot(), "movie.chs.srt").toPath(), srt.getBytes(Charset.forName("GBK")));
        Subtitle subtitle = new Subtitle();
        assertTrue(subtitle.loadSubTitleByVideo(video.getPath()));
        assertTrue(subtitle.loadSubTitle(subtitle.subtitlePath));
        assertEquals("", subtitle.getSubtitleText(500));
        assertEquals("Hello", subtitle.getSubtitleText(3499));
        assertEquals("", subtitle.getSubtitleText(3500));
        assertEquals("第二行\nsecond line", subtitle.getSubtitleText(5000));

        File lrc = dir.newFile("song.lrc");
        Files.write(lrc.toPath(), "[ti:Song]\n[00:01.00]one\n[00:03.00]two\n".getBytes("UTF-8"));
        assertTrue(subtitle.loadSubTitle(lrc.getPath()));
        assertEquals("one", subtitle.getSubtitleText(2000));
        assertEquals("two", subtitle.getSubtitleText(60000));
    }
}
