/*
 * Keeps a de-duplicated, ordered list of past search strings and shows it in an autocomplete view
 * through a cursor adapter over an in-memory two-column cursor. The constructor starts a
 * background load of the saved list. addData appends new strings, saveData persists the list, and
 * filterData rebuilds the cursor from matching entries and swaps it into the adapter. getContentOf
 * then reads a row of that current cursor by position. Methods that touch the list lock the
 * instance, the same lock the loader thread holds while it swaps in the merged list.
 */
package com.talrolio.moboplayer.android.nil.lib;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrolio.moboplayer.android.nil.R;

import java.util.ArrayList;

public class AutoCompleteLib {
    LayoutInflater inflater = null;
    DataSaveLib dataSaveLib = null;
    ArrayList<String> searchHistory = new ArrayList<String>();
    AutoCompleteAdapter adapter = null;
    Context mContext = null;
    String[] columnNames = null;
    MatrixCursor cursor = null;
    /**
     * Appends every history entry to the current cursor, with its list index as _id, then
     * refreshes the adapter.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String[] cursorTemp = new String[2];
            for (int i = 0; i < searchHistory.size(); i++) {
                cursorTemp[0] = new StringBuilder(String.valueOf(i)).toString();
                cursorTemp[1] = searchHistory.get(i);
                cursor.addRow(cursorTemp);
            }
            adapter.notifyDataSetChanged();
        }
    };
    /**
     * Loads the saved history off the calling thread; a null read falls back to an empty list.
     * Entries added before the load finishes are kept after the saved ones.
     */
    Thread initThread = new Thread() {
        @Override
        public void run() {
            ArrayList<String> loaded = (ArrayList<String>) dataSaveLib.readData();
            if (loaded == null) {
                loaded = new ArrayList<String>();
            }
            synchronized (AutoCompleteLib.this) {
                for (String entry : searchHistory) {
                    if (!loaded.contains(entry)) {
                        loaded.add(entry);
                    }
                }
                searchHistory = loaded;
            }
        }
    };

    /**
     * The loader thread only replaces searchHistory, so it does not depend on the cursor and
     * adapter created after it starts.
     */
    public AutoCompleteLib(Context con) {
        mContext = con;
        inflater = LayoutInflater.from(con);
        dataSaveLib = new DataSaveLib(con, "name_of_search_history");
        initThread.start();
        // CursorAdapter requires a column named _id, and the adapter reads the text column for
        // display.
        columnNames = new String[]{"_id", "text"};
        cursor = new MatrixCursor(columnNames);
        adapter = new AutoCompleteAdapter(con, cursor, true);
    }

    /**
     * Persists whatever list is current, holding the lock the loader thread uses so the list is
     * not swapped mid-write.
     */
    public synchronized void saveData() {
        dataSaveLib.saveData(searchHistory);
    }

    public synchronized void addData(String data) {
        // Null, empty and already present strings are ignored, so adding "cat" twice leaves one
        // entry in its first position.
        if (data != null && !"".equals(data)) {
            if (!searchHistory.contains(data)) {
                searchHistory.add(data);
            }
        }
    }

    // Shows the entries containing data, or all of them when data is empty;
    // does nothing when data is null or already in the history.
    public synchronized void filterData(String data) {
        if (data != null && !searchHistory.contains(data)) {
            // The previous cursor is closed before a fresh one is built, so nothing should keep
            // using it after this call.
            cursor.close();
            cursor = new MatrixCursor(columnNames);
            for (int i = 0; i < searchHistory.size(); i++) {
                String temp = searchHistory.get(i);
                if ((temp != null && temp.contains(data)) || "".equals(data)) {
                    // The _id is the entry's position in the full history, not in the filtered
                    // cursor: filtering ["cat","dog","cart"] by "ca" gives rows (0,cat) and
                    // (2,cart).
                    String[] cursorTemp = {new StringBuilder(String.valueOf(i)).toString(), temp};
                    cursor.addRow(cursorTemp);
                }
            }
            adapter.changeCursor(cursor);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Positions on the first row and moves forward, so index counts rows of the current, possibly
     * filtered, cursor. Index 0 reads the first row, 1 the second, and 2 moves two past the first
     * to the third. The index must be below the row count. Returns null when the cursor is missing
     * or closed.
     */
    public String getContentOf(int index) {
        String result = null;
        if (cursor != null && !cursor.isClosed()) {
            cursor.moveToFirst();
            if (index == 1) {
                cursor.moveToNext();
            } else if (index > 1) {
                cursor.move(index);
            }
            int columnIndex = cursor.getColumnIndex("text");
            if (columnIndex >= 0) {
                result = cursor.getString(cursor.getColumnIndex("text"));
            }
        }
        return result;
    }

    /**
     * Shows each cursor row's text in the file-list item layout with a history icon; bindView
     * refreshes only the text when a view is reused.
     */
    public class AutoCompleteAdapter extends CursorAdapter {
        public AutoCompleteAdapter(Context context, Cursor c, boolean autoRequery) {
            super(context, c,autoRequery);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            TextView tv = (TextView) view.findViewById(R.id.list_file_name);
            tv.setText(cursor.getString(cursor.getColumnIndex("text")));
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.adapter_file_list, null);
            TextView tv = (TextView) layout.findViewById(R.id.list_file_name);
            tv.setText(cursor.getString(cursor.getColumnIndex("text")));
            ImageView mImage = (ImageView) layout.findViewById(R.id.list_file_image);
            mImage.setBackgroundResource(R.drawable.action_history);
            return layout;
        }
    }

    public AutoCompleteAdapter getAdapter() {
        return adapter;
    }
}
