/*
 * Lets the user browse directories from external storage downward and tick folders to put them in
 * the evacuant folder list. DirListAdapter keeps the current directory, its sorted subdirectories
 * and the settings list object passed in from settingDate. Row 0 stands for the parent directory
 * and row n for dirs[n-1]. Tapping a row or pressing back moves the listing through
 * setRootDirChanged, while tick boxes and the invert button add or remove paths in that list at
 * once. newInstance must run before the view is built, since settingDate is only set there.
 */
package com.talrolio.moboplayer.android.nil.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.Html;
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
import com.talrolio.moboplayer.android.nil.lib.SortComparator;
import com.talrolio.moboplayer.android.nil.view.AlwaysMarqueeTextView;

import java.io.File;
import java.io.FileFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public class SettingDoNotScan_bak extends DialogFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Static, so every instance shares it; onCreateView reads it, so newInstance has to set it
     * first.
     */
    private static SettingItem settingDate;
    private View rootView;
    private ListView dirList;
    private Button sure;
    private Button deselect;
    public TextView currentPath;
    private Button exit;
    private DirListAdapter listAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog);
        super.onCreate(savedInstanceState);
    }

    static SettingDoNotScan_bak newInstance(MainInterface mi) {
        settingDate = MainInterface.mSettingItem;
        SettingDoNotScan_bak bs = new SettingDoNotScan_bak();
        return bs;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back moves up one level while the current directory has a parent, and only closes the
        // dialog at the filesystem root. Either way the down press is consumed.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean result = false;
                if (keyCode == android.view.KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    getDialog().getWindow().getCurrentFocus();
                    if (listAdapter.dirRoot.getParent() == null) {
                        dialog.dismiss();
                    } else {
                        File dir = listAdapter.dirRoot.getParentFile();
                        listAdapter.setRootDirChanged(dir);
                    }
                    result = true;
                }
                return result;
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
        dialog.getWindow().setBackgroundDrawable(getActivity().getResources().getDrawable(
                R.drawable.dialog_bg));
        rootView = inflater.inflate(R.layout.setting_donnotscan_fragment, container, false);
        dirList = (ListView) rootView.findViewById(R.id.mobo_setting_donotscan_listview);
        sure = (Button) rootView.findViewById(R.id.mobo_setting_donotscan_btn_sure);
        deselect = (Button) rootView.findViewById(R.id.mobo_setting_donotscan_btn_deselect);
        exit = (Button) rootView.findViewById(R.id.mobo_setting_donotscan_btn_exit);
        // currentPath must be found before the adapter is built, because the adapter's constructor
        // calls setRootDirChanged, which writes into it.
        currentPath = (TextView) rootView.findViewById(R.id.mobo_setting_donotscan_path);
        sure.setOnClickListener(this);
        exit.setOnClickListener(this);
        deselect.setOnClickListener(this);

        // The adapter keeps this list object itself, so every tick edits
        // settingDate.evacuantFolderList as it happens.
        listAdapter = new DirListAdapter(Environment.getExternalStorageDirectory(),settingDate.evacuantFolderList);
        dirList.setOnItemClickListener(this);
        dirList.setAdapter(listAdapter);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mobo_setting_donotscan_btn_sure:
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

    private void saveSetting() {
        // Stores the adapter's list, the same object given to its constructor, back into the
        // settings item.
        settingDate.evacuantFolderList = listAdapter.doNotScanPathList;
    }

    /**
     * Row 0 goes to the parent directory and does nothing at the root; any other row n opens
     * dirs[n-1]. For example, with dirs [A, B, C], tapping row 2 opens B.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        File dir;
        if (position == 0) {
            if (listAdapter.dirRoot.getParent() == null) {
                return;
            } else {
                dir = listAdapter.dirRoot.getParentFile();
            }
        } else {
            dir = listAdapter.dirs[position - 1];
        }
        listAdapter.setRootDirChanged(dir);
    }

    static class ViewHolder {
        public AlwaysMarqueeTextView path;
        public TextView changetime;
        public CheckBox select;
    }

    public class DirListAdapter extends BaseAdapter {
        /**
         * Subdirectories of dirRoot, sorted; null when listFiles could not list dirRoot.
         */
        public File[] dirs;
        public File dirRoot;
        /**
         * The very list object handed to the constructor, not a copy.
         */
        public ArrayList<String> doNotScanPathList;
        private Date lastModified;
        /**
         * Formats a folder's last-modified time as year/month/day for the row's second line.
         */
        private SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        private LayoutInflater inflater;

        public DirListAdapter(File root,ArrayList<String> doNotScanList) {
           inflater = LayoutInflater.from(getActivity());
            this.doNotScanPathList=doNotScanList;
            setRootDirChanged(root);
        }

        /**
         * Writes root's path into the header, keeps only directories from its listing and sorts
         * them with SortComparator before redrawing. listFiles returns null when root cannot be
         * listed as a directory, so dirs may be null and sorting is then skipped.
         */
        public void setRootDirChanged(File root) {
            SettingDoNotScan_bak.this.currentPath.setText(root.getPath());
            inflater = LayoutInflater.from(getActivity());
            this.dirRoot = root;
            dirs = root.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    return pathname.isDirectory();
                }
            });
            if (dirs != null) {
                Arrays.sort(dirs, new SortComparator(true, 1));
            }
            notifyDataSetChanged();
        }


        @Override
        public int getCount() {
            // One extra row for the parent entry: three subdirectories give four rows, and a null
            // listing still gives the single parent row.
            return dirs == null ? 1 : dirs.length + 1;
        }

        @Override
        public Object getItem(int position) {
            // Row n maps to dirs[n-1], the same shift onItemClick uses.
            return dirs[position - 1];
        }

        @Override
        public long getItemId(int position) {
            return position + 1;
        }

        /**
         * Takes an index into dirs, not a row position, and compares that directory's full path
         * with each listed path by string equality. A negative index, as passed for the parent
         * row, returns false.
         */
        private boolean cheakFileEvacuanted(int position) {
            boolean isEvacuant = false;
            if (position >= 0) {
                String fullPath = dirs[position].getPath();
                for (String evacuantPath : doNotScanPathList) {
                    if (evacuantPath.equals(fullPath)) {
                        isEvacuant = true;
                        break;
                    }
                }
            }
            return isEvacuant;
        }

        /**
         * Adds the path only when no equal string is already present, so repeated ticks leave one
         * entry.
         */
        private void addToEvacuantList(int position) {
            String fullPath = dirs[position].getPath();
            for (String evacuantPath : doNotScanPathList) {
                if (evacuantPath.equals(fullPath)) {
                    return;
                }
            }
            doNotScanPathList.add(fullPath);
        }

        private void deleteFromEvacuantList(int position) {
            String fullPath = dirs[position].getPath();
            // ArrayList.remove(Object) drops the first equal string and does nothing when the path
            // is absent.
            doNotScanPathList.remove(fullPath);
        }

        /**
         * Inverts the tick of each subdirectory of the current directory only; listed paths
         * elsewhere are kept.
         */
        public void deselect() {
            if (dirs != null) {
                for (int i = 0; i < dirs.length; i++) {
                    if (cheakFileEvacuanted(i)) {
                        deleteFromEvacuantList(i);
                    } else {
                        addToEvacuantList(i);
                    }
                }
            }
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
                // Unfocusable so that the row itself still receives item clicks, while the enabled
                // box handles its own taps.
                holder.select.setEnabled(true);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Row 0 shows the parent's path, or a slash at the root, and has no tick box. Other
            // rows show the folder name and its last-modified date.
            if (position == 0) {
                if (dirRoot.getParent() != null) {
                    holder.path.setText(Html.fromHtml("<font color='#FFDAB9'>" + dirRoot.getParent() + "</font>"));
                    holder.changetime.setText(getString(R.string.setting_return_parent_directory));
                } else {
                    holder.path.setText(Html.fromHtml("<font color='#FFDAB9'>/</font>"));
                    holder.changetime.setText("");
                }
                holder.select.setVisibility(View.INVISIBLE);
            } else {
                holder.select.setVisibility(View.VISIBLE);
                // File.lastModified gives milliseconds since the epoch, which is what the Date
                // constructor takes.
                long sec = dirs[position - 1].lastModified();
                lastModified = new Date(sec);
                holder.path.setText(dirs[position - 1].getName());
                holder.changetime.setText(sdf.format(lastModified));
            }

            // For row 0 this passes -1, which cheakFileEvacuanted answers with false.
            holder.select.setChecked(cheakFileEvacuanted(position - 1));
            // A new listener on each bind captures this row's position, so a recycled box always
            // edits the folder it now shows.
            holder.select.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox cb = (CheckBox) v;
                    if (cb.isChecked()) {
                        addToEvacuantList(position - 1);
                    } else {
                        deleteFromEvacuantList(position - 1);
                    }
                }
            });
            return convertView;
        }
    }

}
