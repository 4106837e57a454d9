/*
 * Tests the property screen of a library file. The test builds a LocalVideoData entry by hand,
 * with details, two subtitles and two sound tracks, and opens PropertyActivity with it the way the
 * library's item menu does. It then checks the formatted text views and picks the second radio
 * button in each track group. Back sends the entry, with the chosen indices, as the result under
 * the same extra key.
 */
package com.talrolio.moboplayer.android.nil;

import static com.talrolio.moboplayer.android.nil.PlayerTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.talrolio.moboplayer.android.nil.data.LocalAudioInfo;
import com.talrolio.moboplayer.android.nil.data.LocalSubtitle;
import com.talrolio.moboplayer.android.nil.data.LocalVideoData;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The property screen of a library file. */
@RunWith(RobolectricTestRunner.class)
public class PropertyActivityTest {
    /**
     * Runs once for the class, before any activity is started.
     */
    @BeforeClass
    public static void server() {
        PlayerTestSupport.server();
    }

    /**
     * Before each test the host is reset to a phone with a new install's settings, so no stored
     * values leak between tests.
     */
    @Before
    public void device() {
        phone();
    }

    /** It shows the file's details; the subtitle and sound track chosen on it go back, with the file, as the library's result. */
    @Test
    public void showsDetailsAndReturnsTheChosenTracks() throws Exception {
        // A 60-second file on the device's storage, turned into a library entry with its path,
        // name and format.
        LocalVideoData data = entry(video("Movies/a.mp4", 60000));
        data.fileSize = 1024;
        data.resolution = "1280x720";
        data.videoFullTime = 60;
        data.maxBitrate = "800";
        data.codecName = "h264";
        // One subtitle and one sound track for each language, so each radio group gets two
        // buttons, with index 0 for "eng" and index 1 for "chi".
        for (String language : new String[]{"eng", "chi"}) {
            LocalSubtitle sub = new LocalSubtitle();
            sub.title = "subrip";
            sub.lanuage = language;
            data.addSubtitle(sub);
            LocalAudioInfo track = new LocalAudioInfo();
            track.title = "aac";
            track.lanuage = language;
            data.addSoundTrack(track);
        }
        ActivityController<MainInterface> main = startMain(null);
        MainInterface mi = main.get();
        // as the library's item menu opens it
        mi.startActivityForResult(new Intent(mi, PropertyActivity.class).putExtra(PropertyActivity.key_of_property_item, data), 2);
        Intent open = shadowOf(mi).getNextStartedActivity();
        ActivityController<PropertyActivity> screen = Robolectric.buildActivity(PropertyActivity.class, open).setup();
        PropertyActivity pr = screen.get();
        assertEquals(String.format(pr.getString(R.string.property_path), data.absPath), text(pr, R.id.property_video_path));
        assertEquals(String.format(pr.getString(R.string.property_resolution), "1280x720"), text(pr, R.id.property_video_resolution));
        // A length of 60 seconds is shown as hours, minutes and seconds, "00:01:00".
        assertEquals(String.format(pr.getString(R.string.property_full_time), "00:01:00"), text(pr, R.id.property_video_full_time));
        assertEquals(String.format(pr.getString(R.string.property_codec_name), "h264"), text(pr, R.id.property_video_codec_name));
        RadioGroup subtitles = pr.findViewById(R.id.property_video_subtitle), tracks = pr.findViewById(R.id.property_video_soundtrack);
        // One radio button for each subtitle in the entry.
        assertEquals(2, subtitles.getChildCount());
        ((RadioButton) subtitles.getChildAt(1)).performClick();
        ((RadioButton) tracks.getChildAt(1)).performClick();
        // Back ends the screen with RESULT_OK and the entry as the result.
        pr.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(Activity.RESULT_OK, shadowOf(pr).getResultCode());
        // The entry comes back deserialized, carrying the two chosen indices.
        LocalVideoData back = (LocalVideoData) shadowOf(pr).getResultIntent().getSerializableExtra(PropertyActivity.key_of_property_item);
        assertEquals(1, back.subtitleSelectedIndex);
        assertEquals(1, back.soundTrackSelectedIndex);
        screen.pause().stop().destroy();
        // The main screen is ended too, which clears the app's singletons.
        close(main);
    }

    /**
     * The text a TextView on the screen shows, as a String.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
