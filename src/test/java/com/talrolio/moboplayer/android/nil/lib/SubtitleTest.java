/*
 * Checks that Subtitle finds and parses SRT, LRC, ASS and SMI files, and that getSubtitleText(ms)
 * returns the text showing at that time, or an empty string between lines. Each test writes its
 * files into a TemporaryFolder. Before each test, settings() puts default settings into the static
 * MainInterface.mSettingItem, where the charset choice is kept. One Subtitle instance is reused
 * across loads, so each load must replace the cues of the previous one.
 */
package com.talrolio.moboplayer.android.nil.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.talrolio.moboplayer.android.nil.MainInterface;
import com.talrolio.moboplayer.android.nil.data.SettingItem;

import org.junit.Before;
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

    @Before
    public void settings() {
        MainInterface.mSettingItem = new SettingItem(); // as MainInterface loads them (charset Auto)
    }

    /** The subtitle file beside a video is found and read, in UTF-8 or GBK, as SRT or LRC. */
    @Test
    public void findsAndReadsTheSubtitleOfAVideo() throws Exception {
        File video = dir.newFile("Movie.mp4");
        String srt = "1\r\n00:00:01,000 --> 00:00:03,500\r\nHello\r\n\r\n2\r\n00:00:04,000 --> 00:00:06,000\r\n"
                + "第二行\r\nsecond line\r\n";
        // The subtitle differs from the video's name in case and carries an extra .chs part, and
        // it is GBK-encoded, so finding and reading it covers a name match that ignores both and
        // charset detection.
        Files.write(new File(dir.getRoot(), "movie.chs.srt").toPath(), srt.getBytes(Charset.forName("GBK")));
        Subtitle subtitle = new Subtitle();
        assertTrue(subtitle.loadSubTitleByVideo(video.getPath()));
        // Cue 1 spans 1000 to 3500 ms: 500 is before it, 3499 is inside it, and 3500 is its
        // exclusive end, so the result there is empty.
        assertEquals("", subtitle.getSubtitleText(500));
        assertEquals("Hello", subtitle.getSubtitleText(3499));
        assertEquals("", subtitle.getSubtitleText(3500));
        // 5000 falls in cue 2 (4000 to 6000 ms), whose two text lines come back joined by \n, not
        // by the file's \r\n.
        assertEquals("第二行\nsecond line", subtitle.getSubtitleText(5000));

        File lrc = dir.newFile("song.lrc");
        Files.write(lrc.toPath(), "[ti:Song]\n[00:01.00]one\n[00:03.00]two\n".getBytes("UTF-8"));
        assertTrue(subtitle.loadSubTitle(lrc.getPath()));
        // LRC lines carry only start times, so each line lasts until the next one starts. The
        // [ti:] tag adds no line. 2000 ms shows the 1 s line, and 60000 ms, past the last start,
        // still shows the last line.
        assertEquals("one", subtitle.getSubtitleText(2000));
        assertEquals("two", subtitle.getSubtitleText(60000));
    }

    /** ASS/SSA: the tenth field of each Dialogue line, style codes dropped, \N a new line; SMI: each SYNC until the next, &nbsp; clears. */
    @Test
    public void readsAssAndSmi() throws Exception {
        File ass = dir.newFile("a.ass");
        Files.write(ass.toPath(), ("[Events]\nFormat: Layer, Start, End, Style, Name, MarginL, MarginR, MarginV, Effect, Text\n"
                + "Dialogue: 0,0:00:01.50,0:00:03.00,Default,,0,0,0,,{\\b1}Hi, there\\Nfriend\n").getBytes("UTF-8"));
        Subtitle subtitle = new Subtitle();
        // The text field itself holds a comma, so only the first nine commas may split fields, and
        // the {\b1} style code must be dropped.
        assertTrue(subtitle.loadSubTitle(ass.getPath()));
        assertEquals("", subtitle.getSubtitleText(1000));
        // Start 0:00:01.50 is 1500 ms, so 1000 ms is before the line and 2000 ms is inside it.
        assertEquals("Hi, there\nfriend", subtitle.getSubtitleText(2000));

        File smi = dir.newFile("a.smi");
        Files.write(smi.toPath(), ("<SAMI><BODY><SYNC Start=1000><P>One<br>line</P><SYNC Start=2000><P>&nbsp;"
                + "<SYNC Start=3000><P>Two</BODY></SAMI>").getBytes("UTF-8"));
        assertTrue(subtitle.loadSubTitle(smi.getPath()));
        assertEquals("One\nline", subtitle.getSubtitleText(1500));
        // The &nbsp; cue at 2000 ms clears the 1000 ms text. Two has no later SYNC and lasts to
        // the end, so 9000 ms still shows it.
        assertEquals("", subtitle.getSubtitleText(2500));
        assertEquals("Two", subtitle.getSubtitleText(9000));
    }
}
