/*
 * Shows a dialog listing the paths known to BootStartLib, each with a checkbox for whether it is
 * played automatically after boot. newInstance stores the MainInterface in a static field that
 * onCreate then hands to BootStartLib, whose path-to-flag map becomes the shared state. Row clicks
 * toggle one path and the deselect button inverts all of them, both only in that map. The confirm
 * button saves the map and closes the dialog; exit and the back key close it without saving.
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
import com.talrolio.moboplayer.android.nil.data.SettingItem;
import com.talrolio.moboplayer.android.nil.lib.BootStartLib;
import com.talrolio.moboplayer.android.nil.view.AlwaysMarqueeTextView;

import java.util.ArrayList;
import java.util.HashMap;

public class SettingPlayAutomatically extends DialogFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    private View rootView;
    private ListView dirList;
    private DirListAdapter listAdapter;
    /**
     * Static so newInstance can pass it to the instance it creates; onCreate reads it, so
     * newInstance has to be called first.
     */
    private static MainInterface mMainInterface = null;
    private static SettingItem settingDate;
    public TextView currentPath;

    BootStartLib mBootStartLib = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The style must be set before super.onCreate for the dialog to be built without a title.
        setStyle(android.support.v4.app.DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog);
        super.onCreate(savedInstanceState);

        mBootStartLib = new BootStartLib(mMainInterface);
        // The same map is edited by the adapter and passed to saveData, so every toggle shows up
        // in what is saved.
        dataMap = mBootStartLib.getData();
    }

    static SettingPlayAutomatically newInstance(MainInterface mi) {
        mMainInterface = mi;
        settingDate = MainInterface.mSettingItem;
        return new SettingPlayAutomatically();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Back closes the dialog on the key press and consumes it; nothing is saved on this path.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    dialog.dismiss();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Dialog dialog = getDialog();
        dialog.getWindow().setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.dialog_bg));
        // The layout is shared with a directory-list dialog, so the title is replaced and the path
        // line is hidden.
        rootView = inflater.inflate(R.layout.setting_donnotscan_fragment, container, false);
        dirList = (ListView) rootView.findViewById(R.id.mobo_setting_donotscan_listview);
        sure = (Button) rootView.findViewById(R.id.mobo_setting_donotscan_btn_sure);
        deselect = (Button) rootView.findViewById(R.id.mobo_setting_donotscan_btn_deselect);
        exit = (Button) rootView.findViewById(R.id.mobo_setting_donotscan_btn_exit);

        TextView mobo_setting_dialog_title = (TextView) rootView.findViewById(R.id.mobo_setting_dialog_title);
        currentPath = (TextView) rootView.findViewById(R.id.mobo_setting_donotscan_path);
        mobo_setting_dialog_title.setText(getString(R.string.setting_play_after_boot_title));
        currentPath.setVisibility(View.GONE);
        sure.setOnClickListener(this);
        exit.setOnClickListener(this);
        deselect.setOnClickListener(this);

        listAdapter = new DirListAdapter();
        dirList.setOnItemClickListener(this);
        dirList.setAdapter(listAdapter);

        return rootView;
    }

    private Button sure, deselect, exit;

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
        case R.id.mobo_setting_donotscan_btn_sure:
            // Saving happens before dismiss, and only on this button.
            saveSetting();
            dismiss();
            break;
        case R.id.mobo_setting_donotscan_btn_deselect:
            listAdapter.deselect();
            break;

        case R.id.mobo_setting_donotscan_btn_exit:
            // Closes without saving; toggles stay in the in-memory map only.
            dismiss();
            break;
        default:
            break;
        }

    }

    private void saveSetting() {
        mBootStartLib.saveData(dataMap);
    }

    /**
     * Path to whether it plays after boot; loaded in onCreate, before onCreateView builds the
     * adapter that reads it.
     */
    HashMap<String, Boolean> dataMap;

    public class DirListAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        public ArrayList<String> autoPlayPathList;

        /**
         * Rows follow the map's key iteration order, and every listed path is a key, so the
         * lookups in getView and deselect always find a flag.
         */
        public DirListAdapter() {
            autoPlayPathList = new ArrayList<String>();
            inflater = LayoutInflater.from(getActivity());

            for (String path : dataMap.keySet()) {
                autoPlayPathList.add(path);
            }
        }

        @Override
        public int getCount() {
            return autoPlayPathList.size();
        }

        @Override
        public Object getItem(int index) {
            return autoPlayPathList.get(index);
        }

        @Override
        public long getItemId(int index) {
            // Ids start at 1 and are not used by onItemClick, which works from the position.
            return index + 1;
        }

        public void deselect() {
            // Inverts every path rather than clearing them all; for example, flags [true, false]
            // become [false, true].
            for (int i = 0; i < autoPlayPathList.size(); i++) {
                String path = autoPlayPathList.get(i);
                if (dataMap.get(path)) {
                    dataMap.put(path, false);
                } else {
                    dataMap.put(path, true);
                }
            }
            notifyDataSetChanged();
        }

        /**
         * Toggles one path; called from onItemClick with the clicked row's position.
         */
        public void deselect(int position) {
            String path = autoPlayPathList.get(position);
            boolean isSelect = dataMap.get(path);
            dataMap.put(path, !isSelect);
            notifyDataSetChanged();
        }

        @Override
        public View getView(int index, View convertView, ViewGroup parent) {
            ViewHolder holder;

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.setting_donotscan_listview, null);
                holder = new ViewHolder();
                holder.path = (AlwaysMarqueeTextView) convertView.findViewById(R.id.mobo_setting_donotscan_item_dirname);

                holder.changetime = (TextView) convertView.findViewById(R.id.mobo_setting_donotscan_item_time);
                holder.select = (CheckBox) convertView.findViewById(R.id.mobo_setting_donotscan_item_check);
                // The checkbox is disabled and not focusable, so it only displays state and the
                // row's click goes to onItemClick.
                holder.select.setFocusable(false);
                holder.select.setEnabled(false);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String currentPath = autoPlayPathList.get(index);
            holder.path.setText(currentPath);

            // Sets the checkbox both ways, since a recycled row view still shows the previous
            // row's state.
            if (dataMap.get(currentPath)) {
                holder.select.setChecked(true);
            } else {
                holder.select.setChecked(false);
            }

            return convertView;
        }

    }

    static class ViewHolder {
        public AlwaysMarqueeTextView path;
        public TextView changetime;
        public CheckBox select;
    }

    /**
     * A click anywhere on a row toggles that path's flag.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        listAdapter.deselect(position);
    }

}
