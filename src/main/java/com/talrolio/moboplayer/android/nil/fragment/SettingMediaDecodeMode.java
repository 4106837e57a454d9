/*
 * Shows the decode mode table (file extension to decode mode) in a list, lets the user tick rows,
 * and applies hardware, software, disable or delete to the ticked rows. The table comes from a
 * LocalDecodeModelLib created in onCreate; the adapter built in onCreateView keeps both the full
 * entry list and the tick flags. Button handlers change entry values in place and call
 * notifyDataSetChanged, and getCount then rebuilds the visible rows from the new values. New
 * extensions come in through a dialog and are added by add(). onPause writes the whole table back
 * through the library, so edits persist only when the fragment pauses.
 */
package com.talrolio.moboplayer.android.nil.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.talrolio.moboplayer.android.nil.MainInterface;
import com.talrolio.moboplayer.android.nil.R;
import com.talrolio.moboplayer.android.nil.lib.LocalDecodeModelLib;
import com.talrolio.moboplayer.android.nil.lib.SortComparator;
import com.talrolio.moboplayer.android.nil.view.AddMediaFormatDialogCreateLib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Editor for the per-extension decode mode table. mediaMapList holds every entry, including ones
 * marked DECODE_MODE_DELETE. showMediaMapList holds only the visible ones. The button actions walk
 * the visible rows; mChecked has one slot per mediaMapList entry, so a tick stays with its
 * extension when rows are hidden or brought back.
 */
public class SettingMediaDecodeMode extends BaseFragment implements View.OnClickListener {
    private View rootView;
    private ListView decodeModeList;
    private DecodeModeAdapter listAdapter;

    private Button selectAll, selectInverse, hardware, software, disable, delete, restoreToDefault;
    /**
     * Source of the table when the adapter is built or reset, and target of saveProfile; created
     * in onCreate, so onCreateView must not run before it.
     */
    private LocalDecodeModelLib modeLib;

    public SettingMediaDecodeMode(int width, MainInterface interf, FragmentInfo info) {
        super(width, interf, info);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        modeLib = new LocalDecodeModelLib(getActivity());
        // The dialog passes the typed extension to add(), and add()'s true or false goes back to
        // the dialog as the result of the callback.
        formatAddLib = new AddMediaFormatDialogCreateLib(getActivity(), new AddMediaFormatDialogCreateLib.OnNewFormatAddListener() {

            @Override
            public boolean onPasswordSetted(String newMediaFormat) {
                return add(newMediaFormat);
            }
        });
    }

    /**
     * Clears every stored format first and then writes each entry of the full list, deleted-marked
     * ones included with their marker value, so the store ends up holding exactly what the adapter
     * holds before saveData persists it.
     */
    private void saveProfile() {
        modeLib.removeAllFromat();

        for (Map.Entry<String, Integer> item : listAdapter.mediaMapList) {
            modeLib.changeDecodeMode(item.getKey(), item.getValue());
        }
        modeLib.saveData(getActivity());

    }

    @Override
    public void onPause() {
        super.onPause();
        // Saving here means edits are written whenever the fragment leaves the foreground, with no
        // separate save button.
        saveProfile();
    }

    @Override
    public void onResume() {
        super.onResume();
        buildFragmentInfo(getString(R.string.setting_media_title), 8);
        setActionBarStyle();
    }

    @Override
    public boolean onKeyUp(KeyEvent event) {
        // Only the back key's release switches the action bar back to the parent settings title;
        // the method returns false in every case.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            buildFragmentInfo(getString(R.string.setting_title), 2);
            setActionBarStyle();
        }
        return false;
    }

    private void initView() {
        selectAll = (Button) rootView.findViewById(R.id.mobo_setting_decode_select_all);
        selectAll.setOnClickListener(this);
        selectInverse = (Button) rootView.findViewById(R.id.mobo_setting_decode_select_inverse);
        selectInverse.setOnClickListener(this);
        hardware = (Button) rootView.findViewById(R.id.mobo_setting_decode_btn_hard);
        hardware.setOnClickListener(this);
        software = (Button) rootView.findViewById(R.id.mobo_setting_decode_btn_soft);
        software.setOnClickListener(this);
        disable = (Button) rootView.findViewById(R.id.mobo_setting_decode_btn_disable);
        disable.setOnClickListener(this);
        delete = (Button) rootView.findViewById(R.id.mobo_setting_decode_btn_delete);
        delete.setOnClickListener(this);
        restoreToDefault = (Button) rootView.findViewById(R.id.mobo_setting_decode_restore_to_default);
        restoreToDefault.setOnClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.setting_decodemode_fragment, container, false);
        decodeModeList = (ListView) rootView.findViewById(R.id.mobo_setting_decode_listview);

        // The adapter reads modeLib in its constructor, so this depends on onCreate having already
        // created it.
        listAdapter = new DecodeModeAdapter(modeLib);
        decodeModeList.setAdapter(listAdapter);
        initView();

        return rootView;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case (R.id.mobo_setting_decode_select_all):
                selectAll();
                break;
            case R.id.mobo_setting_decode_select_inverse:
                selectInverse();
                break;
            case R.id.mobo_setting_decode_restore_to_default:
                restoreToDefault();
                break;
            case R.id.mobo_setting_decode_btn_hard:
                hardware();
                break;
            case R.id.mobo_setting_decode_btn_soft:
                software();
                break;
            case R.id.mobo_setting_decode_btn_disable:
                disable();
                break;
            case R.id.mobo_setting_decode_btn_delete:
                delete();
                break;
        }
    }

    /**
     * For each visible row whose tick is set, writes the given mode into the entry's value. The
     * tick is looked up by the entry's index in the full list, because mChecked is aligned with
     * mediaMapList and not with the visible list. Ticked rows hidden as deleted are not visited,
     * so they keep their delete marker.
     */
    public void setDecodeModChanged(int mode) {
        Integer decodeMode = mode;

        int len = listAdapter.showMediaMapList.size();

        for (int selecetedIndex = 0; selecetedIndex < len; selecetedIndex++) {
            Map.Entry<String, Integer> seletedItem = listAdapter.showMediaMapList.get(selecetedIndex);
            if (listAdapter.mChecked.get(listAdapter.mediaMapList.indexOf(seletedItem)) == true) {

                // Sets the value on the full-list entry with the same key, then on the visible
                // entry, so both lists show the new mode even when they hold separate entry
                // objects.
                for (Map.Entry<String, Integer> item : listAdapter.mediaMapList) {
                    if (item.getKey().equals(seletedItem.getKey())) {
                        item.setValue(decodeMode);
                        break;
                    }
                }
                seletedItem.setValue(decodeMode);
            }
        }
        listAdapter.notifyDataSetChanged();
    }

    public void restoreToDefault() {
        // The library is reset first, then the adapter rebuilds both lists and all ticks (all
        // false) from it, so any unsaved edits and added extensions are dropped.
        modeLib.resetAllFormat(getActivity());
        listAdapter.resetData(modeLib);

        listAdapter.notifyDataSetChanged();
    }

    public void selectAll() {
        // Walks mChecked rather than the visible rows, so hidden deleted entries are ticked too;
        // those ticks have no effect until add() brings a row back, and add() clears them then.
        int len = listAdapter.mChecked.size();
        for (int i = 0; i < len; i++) {
            listAdapter.mChecked.set(i, true);
        }
        listAdapter.notifyDataSetChanged();
    }

    public void selectInverse() {
        int len = listAdapter.mChecked.size();
        for (int i = 0; i < len; i++) {
            // Flips every flag, hidden rows included; for example, ticks [true, false, false]
            // become [false, true, true].
            listAdapter.mChecked.set(i, !listAdapter.mChecked.get(i));
        }
        listAdapter.notifyDataSetChanged();
    }

    public void hardware() {
        setDecodeModChanged(LocalDecodeModelLib.decode_mode_hard);
    }

    public void software() {
        setDecodeModChanged(LocalDecodeModelLib.decode_mode_soft);
    }

    /**
     * Entries are marked, not removed, so getCount hides them and add() can bring them back. Each
     * check is cleared, so a row brought back starts unchecked.
     */
    public void delete() {
        int length = listAdapter.showMediaMapList.size();

        for (int i = 0; i < length; i++) {
            Map.Entry<String, Integer> deleteEntry = listAdapter.showMediaMapList.get(i);
            // Index in the full list, used both to read the tick and to clear it before the entry
            // is marked.
            int index = listAdapter.mediaMapList.indexOf(deleteEntry);
            if (listAdapter.mChecked.get(index)) {
                listAdapter.mChecked.set(index, false);
                deleteEntry.setValue(LocalDecodeModelLib.DECODE_MODE_DELETE);
                for (Map.Entry<String, Integer> item : listAdapter.mediaMapList) {
                    if (item.getKey().equals(deleteEntry.getKey())) {
                        item.setValue(LocalDecodeModelLib.DECODE_MODE_DELETE);
                    }
                }
            }
        }
        listAdapter.notifyDataSetChanged();

    }

    public class DecodeModeAdapter extends BaseAdapter {

        LayoutInflater inflater;
        /**
         * One flag per mediaMapList entry at the same index; add() appends a false whenever it
         * appends an entry, and resetData refills it, so the two lists stay the same length.
         */
        public List<Boolean> mChecked;
        public ArrayList<Map.Entry<String, Integer>> mediaMapList;
        public ArrayList<Map.Entry<String, Integer>> showMediaMapList;

        public DecodeModeAdapter(LocalDecodeModelLib lib) {
            resetData(lib);
        }

        public void resetData(LocalDecodeModelLib lib) {
            // The full list and the visible list are built as two separate lists from the same
            // map, each sorted with the same comparator, so both start in the same order.
            mediaMapList = new ArrayList<Map.Entry<String, Integer>>(lib.getVideoFormatList().entrySet());
            showMediaMapList = new ArrayList<Map.Entry<String, Integer>>(lib.getVideoFormatList().entrySet());
            Collections.sort(mediaMapList, new SortComparator(true, 0));
            Collections.sort(showMediaMapList, new SortComparator(true, 0));
            inflater = LayoutInflater.from(mi);
            mChecked = new ArrayList<Boolean>();

            // Every row starts unticked, one flag per entry.
            for (int i = 0; i < mediaMapList.size(); i++) {
                mChecked.add(false);
            }
        }

        @Override
        public int getCount() {
            // Rebuild the visible list, skipping entries marked as deleted
            showMediaMapList.clear();

            Log.e("getCount", "==");
            for (Map.Entry<String, Integer> item : mediaMapList) {
                if (item.getValue() != LocalDecodeModelLib.DECODE_MODE_DELETE) {
                    Log.e("if(", item.getKey());
                    showMediaMapList.add(item);
                }
            }

            Log.e("getCount", "==" + showMediaMapList.size());
            // Because the visible list is refilled here on every call, any value change followed
            // by notifyDataSetChanged is reflected in which rows appear.
            return showMediaMapList.size();
        }

        @Override
        public Object getItem(int index) {
            return showMediaMapList.get(index);
        }

        @Override
        public long getItemId(int index) {
            // The id is the visible position, so it changes when rows above are hidden or brought
            // back.
            return index;
        }

        @Override
        public View getView(int itemPosition, View convertView, ViewGroup parent) {
            ViewHolder holder;

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.setting_decodemode_listview, null);
                holder = new ViewHolder();
                holder.select = (CheckBox) convertView.findViewById(R.id.mobo_setting_decodemode_item_check);
                holder.format = (TextView) convertView.findViewById(R.id.mobo_setting_decodemode_itme_text);
                holder.decodeMode = (TextView) convertView.findViewById(R.id.mobo_setting_decodemode_itme_mode);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            @SuppressWarnings("unchecked")
            Map.Entry<String, Integer> data = (Map.Entry<String, Integer>) getItem(itemPosition);
            // Translates the visible position into the full-list index used by mChecked; both
            // click listeners below capture this index.
            final int position = mediaMapList.indexOf(data);

            holder.format.setText(data.getKey());
            // getString needs the fragment attached to an activity, so the mode text is set only
            // while it is added.
            if (isAdded()) {
                // The soft mode shows the software label and the hard mode the hardware label; any
                // other value, including the disabled mode, shows the disable label.
                holder.decodeMode.setText(data.getValue() == LocalDecodeModelLib.decode_mode_soft ? getString(R.string.setting_sofrware) : (data.getValue() == LocalDecodeModelLib.decode_mode_hard ? getString(R.string.setting_hardware) : getString(R.string.setting_disable)));
            }
            // Clicking the checkbox itself stores its new state under this row's full-list index.
            holder.select.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    CheckBox cb = (CheckBox) view;
                    mChecked.set(position, cb.isChecked());
                }
            });
            // Recycled row views keep the previous row's checkbox state, so it is reset from
            // mChecked every time.
            holder.select.setChecked(mChecked.get(position));

            final ViewHolder p = holder;
            // A click elsewhere on the row toggles the checkbox and the stored flag together,
            // keeping the two in step.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    p.select.toggle();
                    mChecked.set(position, !mChecked.get(position));
                }
            });

            return convertView;
        }
    }

    /**
     * Caches the row's views in the row's tag so recycled rows skip findViewById.
     */
    static class ViewHolder {
        public TextView format, decodeMode;
        public CheckBox select;
    }

    private AddMediaFormatDialogCreateLib formatAddLib;

    /**
     * Rejects an empty string, then anything that is not letters and digits only; for example
     * "MKV" passes and is stored as "mkv", while "m-kv" fails. A key that exists and is marked
     * deleted is brought back as hardware with its tick cleared; any other existing key is a
     * duplicate and is refused. A new key is appended to the end of the full list without
     * re-sorting, so it appears after the sorted rows.
     */
    public boolean add(String ext) {
        if (ext.equals(""))
        {
            showToast(getString(R.string.setting_please_input_filename_extension));
            return false;
        }
        if (ext.matches("[a-zA-Z0-9]+") == false)
        {
            showToast(getString(R.string.setting_extension_illegal));
            return false;
        }

        for (Map.Entry<String, Integer> item : listAdapter.mediaMapList) {
            // Keys are compared in lower case, so "Avi" and "avi" count as the same extension.
            if (item.getKey().equals(ext.toLowerCase())) {
                if (item.getValue() == LocalDecodeModelLib.DECODE_MODE_DELETE) {
                    listAdapter.mChecked.set(listAdapter.mediaMapList.indexOf(item), false);
                    item.setValue(LocalDecodeModelLib.decode_mode_hard);
                    listAdapter.notifyDataSetChanged();
                    showToast(getString(R.string.setting_add_success));
                    return true;
                } else {
                    showToast(getString(R.string.setting_file_repect));
                    return false;
                }
            }
        }

        // A one-entry HashMap yields a Map.Entry whose value setDecodeModChanged and delete() can
        // later change through setValue.
        HashMap<String, Integer> map = new HashMap<String, Integer>();
        map.put(ext.toLowerCase(), LocalDecodeModelLib.decode_mode_hard);

        listAdapter.mediaMapList.add(map.entrySet().iterator().next());
        // Keeps mChecked the same length as mediaMapList so the new entry's index has a flag.
        listAdapter.mChecked.add(false);

        listAdapter.notifyDataSetChanged();
        showToast(getString(R.string.setting_add_success));
        return true;
    }

    public void disable() {
        setDecodeModChanged(LocalDecodeModelLib.decode_mode_closed);
    }

    @Override
    public void onMediaAddAction() {
        // Opens the extension dialog; its result reaches add() through the listener set in
        // onCreate.
        formatAddLib.show();
    }
}
