/*
 * Shows a dialog listing every folder from LocalVideoDataLib's local data plus every folder
 * already in the saved evacuant list, each with a tick box, and writes the ticked set back to the
 * settings only when the confirm button is pressed. initData builds dataMap from LocalVideoDataLib
 * and MainInterface.mSettingItem during onCreate. onCreateView then builds DirListAdapter, which
 * copies dataMap's keys as its row order. Row taps and the invert button flip values in dataMap
 * and redraw. saveSetting reconciles the settings list with dataMap, while the exit button and
 * back key dismiss without writing.
 */
package com.talrolio.moboplayer.android.nil.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.talrolio.moboplayer.android.nil.MainInterface;
import com.talrolio.moboplayer.android.nil.R;
import com.talrolio.moboplayer.android.nil.data.LocalFolderData;
import com.talrolio.moboplayer.android.nil.data.SettingItem;
import com.talrolio.moboplayer.android.nil.lib.DataSaveLib;
import com.talrolio.moboplayer.android.nil.lib.LocalVideoDataLib;
import com.talrolio.moboplayer.android.nil.view.AlwaysMarqueeTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class SettingDoNotScan extends DialogFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    private static SettingItem settingDate;
    private View rootView;
    private ListView dirList;
    private Button sure;
    private Button deselect;
    public TextView currentPath;
    private Button exit;
    private DirListAdapter listAdapter;
    /**
     * Maps a folder path to whether it is ticked, meaning it belongs in the evacuant folder list.
     * It is filled once in initData, and after that only its values change, so the adapter's copy
     * of the keys stays in step with it.
     */
    HashMap<String, Boolean> dataMap;
    DataSaveLib dataSaveLib = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog);
        super.onCreate(savedInstanceState);
        initData();
    }

    /**
     * Local folders go in first as false and the saved list second as true, so a folder present in
     * both ends up ticked. For example, local folders /a and /b with a saved list of /b and /c
     * give {/a:false, /b:true, /c:true}. Saved paths not found locally still get rows, so they can
     * be unticked.
     */
    private void initData() {
        dataMap = new HashMap<String, Boolean>();
        HashMap<String, LocalFolderData> folderMap = LocalVideoDataLib.getInstance(getActivity()).getLocalData();
        if (folderMap != null && folderMap.size() > 0) {
            Iterator<String> iterator = folderMap.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                // The stored absPath, not the map key, becomes the row key, because saveSetting
                // compares row keys against the paths held in the settings list.
                String path = folderMap.get(key).absPath;
                dataMap.put(path, false);
            }
        }

        // Read without a null check, so getEvacuantFolderList must return a list, even an empty
        // one.
        ArrayList<String> list = MainInterface.mSettingItem.getEvacuantFolderList();
        for (int i = 0; i < list.size(); i++) {
            dataMap.put(list.get(i), true);
        }
        // With nothing to show, the dialog closes itself straight away.
        if (dataMap.size() == 0) {
            dismiss();
        }
    }

    /**
     * Caches MainInterface.mSettingItem in the static field before building the fragment.
     */
    static SettingDoNotScan newInstance(MainInterface mi) {
        settingDate = MainInterface.mSettingItem;
        SettingDoNotScan bs = new SettingDoNotScan();
        return bs;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The back key dismisses on ACTION_DOWN and returns true, so the press is consumed; the
        // matching ACTION_UP returns false and is left unhandled.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean result = false;
                if (keyCode == android.view.KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    dialog.dismiss();
                    result = true;
                }
                return result;
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        dialog.getWindow().setBackgroundDrawable(getActivity().getResources().getDrawable(
                R.drawable.dialog_bg));
        rootView = inflater.inflate(R.layout.setting_donnotscan_fragment, container, false);
        dirList = (ListView) rootView.findViewById(R.id.mobo_setting_donotscan_listview);
        sure = (Button) rootView.findViewById(R.id.mobo_setting_donotscan_btn_sure);
        deselect = (Button) rootView.findViewById(R.id.mobo_setting_donotscan_btn_deselect);
        exit = (Button) rootView.findViewById(R.id.mobo_setting_donotscan_btn_exit);
        currentPath = (TextView) rootView.findViewById(R.id.mobo_setting_donotscan_path);
        // The path label is part of the shared layout, but this flat list has no current directory
        // to show, so the label is hidden.
        currentPath.setVisibility(View.GONE);

        sure.setOnClickListener(this);
        exit.setOnClickListener(this);
        deselect.setOnClickListener(this);

        // Created only after onCreate has run initData, because the adapter's constructor copies
        // dataMap's keys at this moment.
        listAdapter = new DirListAdapter();
        dirList.setOnItemClickListener(this);
        dirList.setAdapter(listAdapter);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mobo_setting_donotscan_btn_sure:
                // Settings are written before the dialog closes. The exit button and back key
                // never call saveSetting, so their toggles in dataMap are dropped.
                saveSetting();
                dismiss();
                break;
            case R.id.mobo_setting_donotscan_btn_deselect:
                listAdapter.deselect();
                break;
            case R.id.mobo_setting_donotscan_btn_exit:
                dismiss();
                break;
        }
    }

    /**
     * Ticked paths are added only if absent, unticked ones are removed, and list entries missing
     * from dataMap are left alone. For example, list [/b, /c] with {/a:true, /b:false, /c:true}
     * becomes [/c, /a]. The list is then passed back through setEvacuantFolderList.
     */
    private void saveSetting() {
        ArrayList<String> evacuantList = MainInterface.mSettingItem.getEvacuantFolderList();
        Iterator<String> iterator = dataMap.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            boolean isSelect = dataMap.get(key);
            if (isSelect) {
                if (!evacuantList.contains(key)) {
                    evacuantList.add(key);
                }
            } else {
                if (evacuantList.contains(key)) {
                    evacuantList.remove(key);
                }
            }
        }
        MainInterface.mSettingItem.setEvacuantFolderList(evacuantList);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A tap anywhere on the row flips that folder's entry in dataMap between true and false,
        // then redraws.
        listAdapter.deselect(position);
    }

    /**
     * Caches the views of one recycled row so that getView skips repeated findViewById lookups.
     */
    static class ViewHolder {
        public AlwaysMarqueeTextView path;
        public TextView changetime;
        public CheckBox select;
    }

    public class DirListAdapter extends BaseAdapter {
        /**
         * Row order is dataMap's keys in HashMap iteration order, so rows are unsorted. Position n
         * keeps mapping to the same path while the dialog lives.
         */
        public ArrayList<String> autoPlayPathList;
        private LayoutInflater inflater;

        public DirListAdapter() {
            inflater = LayoutInflater.from(getActivity());
            autoPlayPathList = new ArrayList<String>();
            Iterator<String> iterator = SettingDoNotScan.this.dataMap.keySet().iterator();
            while (iterator.hasNext()) {
                String path = iterator.next();
                autoPlayPathList.add(path);
            }
        }


        @Override
        public int getCount() {
            return autoPlayPathList.size();
        }

        @Override
        public Object getItem(int position) {
            return autoPlayPathList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are position plus one, so the first row has id 1.
            return position + 1;
        }

        /**
         * Inverts every row rather than clearing the ticks: {/a:false, /b:true} becomes {/a:true,
         * /b:false}. notifyDataSetChanged then redraws the boxes.
         */
        public void deselect() {
            int size = autoPlayPathList.size();
            for (int i = 0; i < size; i++) {
                String path = autoPlayPathList.get(i);
                if (SettingDoNotScan.this.dataMap.get(path)) {
                    SettingDoNotScan.this.dataMap.put(path, false);
                } else {
                    SettingDoNotScan.this.dataMap.put(path, true);
                }
            }
            notifyDataSetChanged();
        }

        public void deselect(int position) {
            String path = autoPlayPathList.get(position);
            boolean isSelect = SettingDoNotScan.this.dataMap.get(path);
            SettingDoNotScan.this.dataMap.put(path, !isSelect);
            notifyDataSetChanged();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.setting_donotscan_listview, null);
                holder = new ViewHolder();
                holder.path = (AlwaysMarqueeTextView) convertView.findViewById(R.id.mobo_setting_donotscan_item_dirname);
                holder.changetime = (TextView) convertView.findViewById(R.id.mobo_setting_donotscan_item_time);
                holder.select = (CheckBox) convertView.findViewById(R.id.mobo_setting_donotscan_item_check);
                holder.select.setFocusable(false);
                // The box is display-only and unfocusable. Its state is set from dataMap below and
                // changed only through row taps and the invert button.
                holder.select.setEnabled(false);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String currentPath = autoPlayPathList.get(position);
            holder.path.setText(currentPath);
            // Each bind sets the box both ways, because a recycled row may still carry the tick of
            // the path it showed before.
            if (SettingDoNotScan.this.dataMap.get(currentPath)) {
                holder.select.setChecked(true);
            } else {
                holder.select.setChecked(false);
            }
            return convertView;
        }
    }
}
