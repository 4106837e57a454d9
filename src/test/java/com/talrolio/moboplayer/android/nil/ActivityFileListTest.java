/*
 * Robolectric tests of ActivityFileList on storage laid out by LocalTestSupport. rows() renders
 * the list as one line of names, with each folder followed by "/"; open() clicks every row with
 * the given name; back() sends a BACK key down. The first test checks four things: a folder lists
 * the .srt before the Subs folder and hides the .mp4 and .txt, a tap beside the rows keeps the
 * picker open, BACK climbs one level, and picking a file returns its path with RESULT_OK.
 */
package com.talrolio.moboplayer.android.nil;

import static com.talrolio.moboplayer.android.nil.fragment.LocalTestSupport.file;
import static com.talrolio.moboplayer.android.nil.fragment.LocalTestSupport.phone;
import static com.talrolio.moboplayer.android.nil.fragment.LocalTestSupport.row;
import static com.talrolio.moboplayer.android.nil.fragment.LocalTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

/** The subtitle file picker, started as the player settings start it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ActivityFileListTest {
    /** The rows shown, a folder marked with "/". */
    static String rows(ActivityFileList picker) {
        ListView list = (ListView) picker.findViewById(R.id.list_file_listview);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            View row = row(list, i);
            // Rows are joined with single spaces, for example "holiday.srt Subs/".
            s.append(i > 0 ? " " : "").append(text(row, R.id.list_file_name))
                    .append(row.findViewById(R.id.list_file_image).getVisibility() == View.VISIBLE ? "/" : "");
        }
        return s.toString();
    }

    static void open(ActivityFileList picker, String name) {
        ListView list = (ListView) picker.findViewById(R.id.list_file_listview);
        for (int i = 0; i < list.getCount(); i++) {
            View row = row(list, i);
            // The position is passed as both position and row id.
            if (text(row, R.id.list_file_name).equals(name)) list.performItemClick(row, i, i);
        }
    }

    static void back(ActivityFileList picker) {
        picker.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void browsesFoldersPicksASubtitleFileAndBackClimbs() throws Exception {
        File storage = phone();
        file("Movies/holiday.mp4", 1);
        File srt = file("Movies/holiday.srt", 0.01);
        file("Movies/Subs/holiday.en.ass", 0.01);
        file("notes.txt", 0.01);
        ActivityFileList picker = Robolectric.setupActivity(ActivityFileList.class);
        String path = text(picker.getWindow().getDecorView(), R.id.list_file_path);
        assertEquals(storage.getPath(), path);
        // Only the Movies folder is listed at the top; notes.txt is not shown.
        assertEquals("Movies/", rows(picker));

        open(picker, "Movies");
        assertEquals(srt.getParent(), text(picker.getWindow().getDecorView(), R.id.list_file_path));
        // The file comes before the folder, and holiday.mp4 is left out.
        assertEquals("holiday.srt Subs/", rows(picker));
        picker.findViewById(R.id.list_file_inner_layout).performClick(); // a tap beside the rows
        assertFalse(picker.isFinishing());
        back(picker);
        assertEquals(storage.getPath(), text(picker.getWindow().getDecorView(), R.id.list_file_path));

        open(picker, "Movies");
        open(picker, "holiday.srt");
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The chosen file's full path is returned in this extra.
        assertEquals(srt.getPath(), shadowOf(picker).getResultIntent().getStringExtra("key_of_select_local_subtitle"));
    }

    @Test
    public void backAtTheTopClosesWithoutAFile() {
        ActivityFileList picker = Robolectric.setupActivity(ActivityFileList.class);
        // Two BACK presses climb from the start folder without closing the picker.
        back(picker); // to the storage's parent
        back(picker); // to the top the picker climbs to
        assertFalse(picker.isFinishing());
        back(picker);
        // At the top, BACK closes the picker, still with RESULT_OK but with no path in the result.
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertNull(shadowOf(picker).getResultIntent().getStringExtra("key_of_select_local_subtitle"));
    }
}
