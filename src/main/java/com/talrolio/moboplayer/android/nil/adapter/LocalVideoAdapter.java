/*
 * Shows one folder's videos as list rows and applies encrypt, decrypt, delete, rename, properties
 * and play actions to the rows the user has ticked. dataList and itemList are kept index-parallel:
 * each LocalVideoItem wraps the dataList entry at the same index and carries that row's selection
 * flag, so every selection method reads index i of both lists. Delete, rename and properties open
 * dialogs whose buttons share one click listener, which tells them apart by object identity.
 * getView draws each row and starts a ScanAndLoadLib task, once per path, when a row lacks a
 * duration or a cached thumbnail. release later frees bitmaps and cancels those tasks on a
 * background thread.
 */
package com.talrolio.moboplayer.android.nil.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrolio.moboplayer.android.nil.MainInterface;
import com.talrolio.moboplayer.android.nil.PropertyActivity;
import com.talrolio.moboplayer.android.nil.R;
import com.talrolio.moboplayer.android.nil.data.LocalFolderData;
import com.talrolio.moboplayer.android.nil.data.LocalVideoData;
import com.talrolio.moboplayer.android.nil.lib.Global;
import com.talrolio.moboplayer.android.nil.lib.MboEncryptLib;
import com.talrolio.moboplayer.android.nil.lib.ScanAndLoadLib;
import com.talrolio.moboplayer.android.nil.lib.SharedPreverenceLib;
import com.talrolio.moboplayer.android.nil.lib.UpdateSystemDatabaseLib;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class LocalVideoAdapter extends BaseAdapter {

    /**
     * Cast to MainInterface for playback and activity calls, so the adapter must be built with a
     * MainInterface context; release(0) or release(2) sets it to null.
     */
    Context mContext = null;
    /**
     * Rows come from this list; itemList must hold one item per entry, in the same order.
     */
    ArrayList<LocalVideoData> dataList = null;
    ArrayList<LocalVideoItem> itemList = null;
    LayoutInflater inflater = null;
    LocalFolderData mLocalFolderData = null;
    /**
     * reinitData picks the folder list to show from this flag, and getCount hides every row for
     * flag 2 until isPasswordRight is true.
     */
    int listTyptFlag = 0;// 0、1：本地目录列表，2：加密列表，3：回收站列表
    boolean isPasswordRight = false;

    Bitmap defaultBitmap = null;
    /**
     * When false, getView fully draws only row 0 and skips thumbnail loading for later rows;
     * release also does nothing while this is true.
     */
    boolean isVisible = false;
    /**
     * Compared with each row's absPath in getView so the last played title gets a different
     * colour.
     */
    String lastPlayPath = "";
    /**
     * While true, getView shows selection checkboxes in place of the HD and new tags.
     */
    boolean editStateEnabled = false;
    /**
     * Only stored and returned by isPreviewing; getView does not read it.
     */
    private boolean previewing = false;

    public LocalVideoAdapter(Context con, LocalFolderData data, int listTyptFlag, boolean isPasswordRight) {
        // The flag and the folder must be set before reinitData, which reads both to choose the
        // source list.
        this.listTyptFlag = listTyptFlag;
        this.mLocalFolderData = data;
        this.isPasswordRight = isPasswordRight;
        mContext = con;
        inflater = LayoutInflater.from(mContext);
        itemList = new ArrayList<LocalVideoAdapter.LocalVideoItem>();
        reinitData();
        // 初始化默认不被选中
        for (int i = 0; i < itemList.size(); i++) {
            itemList.get(i).isSelected = false;
        }
    }

    /**
     * Replaces the rows with the given list directly, bypassing the folder and flag; a later
     * reinitData, such as the one inside encrypt, re-reads the folder's list and drops this one
     * when the folder is not null.
     */
    public void setData(ArrayList<LocalVideoData> list) {
        this.dataList = list;
        if (this.dataList == null) {
            this.dataList = new ArrayList<LocalVideoData>();
        }
        initItemList();
        // 初始化默认不被选中
        for (int i = 0; i < itemList.size(); i++) {
            itemList.get(i).isSelected = false;
        }
        notifyDataSetChanged();
    }

    /**
     * Swaps the source folder and re-reads its list for the current flag, then redraws with
     * nothing selected.
     */
    public void setData(LocalFolderData data) {
        this.mLocalFolderData = data;
        reinitData();
        // 初始化默认不被选中
        for (int i = 0; i < itemList.size(); i++) {
            itemList.get(i).isSelected = false;
        }
        notifyDataSetChanged();
    }

    /**
     * Chooses the folder list by flag, for example flag 3 reads getDeletedList. With a null folder
     * or a flag outside 0 to 3 the current dataList is kept. Rebuilding itemList clears every
     * selection. It does not redraw; setData does, while encrypt and decrypt leave it to their
     * caller.
     */
    public void reinitData() {
        if (mLocalFolderData != null) {
            if (listTyptFlag == 0 || listTyptFlag == 1) {
                this.dataList = mLocalFolderData.getChildrenList();
            } else if (listTyptFlag == 2) {
                this.dataList = mLocalFolderData.getEncryptList();
            } else if (listTyptFlag == 3) {
                this.dataList = mLocalFolderData.getDeletedList();
            }
        }

        if (this.dataList == null) {
            this.dataList = new ArrayList<LocalVideoData>();
        }

        initItemList();
        // Refreshed on every rebuild so the highlighted row follows the latest stored play path.
        lastPlayPath = SharedPreverenceLib.getByKey("last_play_path", "a").toString();
    }

    /**
     * Builds a new item per data entry in the same order, which keeps index i of both lists
     * paired; all flags start false, including the item isVisible flags, whatever setIsVisible set
     * before.
     */
    private void initItemList() {
        itemList = new ArrayList<LocalVideoAdapter.LocalVideoItem>();
        for (int i = 0; i < dataList.size(); i++) {
            LocalVideoItem tempItem = new LocalVideoItem();
            tempItem.data = dataList.get(i);
            itemList.add(tempItem);
        }
    }

    /**
     * Per-row UI state around one data entry; getView reads isSelected, while the per-item
     * isVisible is only written by setIsVisible and getView uses the adapter-wide flag instead.
     */
    public class LocalVideoItem {
        public LocalVideoData data;
        public boolean isSelected = false;
        public boolean isVisible = false;
    }

    /**
     * Does not redraw; getCount uses the new value on the next notifyDataSetChanged.
     */
    public void setIsPasswordRight(boolean isRight) {
        this.isPasswordRight = isRight;
    }

    /**
     * Copies the flag into every item only when it changes, and does not redraw.
     */
    public void setIsVisible(boolean isVisible) {
        if (this.isVisible != isVisible) {
            this.isVisible = isVisible;
            for (int i = 0; i < itemList.size(); i++) {
                itemList.get(i).isVisible = isVisible;
            }
        } else {
            return;
        }
    }

    /**
     * Toggles one row, so tapping the same row twice leaves it unselected. The size check only
     * guards an empty list; index must still be within itemList.
     */
    public void setSelectedIndex(int index) {
        if (itemList.size() > 0) {
            itemList.get(index).isSelected = !itemList.get(index).isSelected;
            notifyDataSetChanged();
        }
    }

    /**
     * Ignored on an empty list, leaving the old state. Entering edit state clears all selections
     * through cancel; leaving it keeps them.
     */
    public void setEditStateEnabled(boolean enabled) {
        if (dataList.size() > 0) {
            this.editStateEnabled = enabled;
            if (enabled) {
                cancel();
            }
            notifyDataSetChanged();
        }
    }

    public void selectAll() {
        if (itemList.size() > 0) {
            for (int i = 0; i < itemList.size(); i++) {
                itemList.get(i).isSelected = true;
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Loops over dataList's size and relies on itemList having the same length; selections [true,
     * false, false] become [false, true, true].
     */
    public void invertSelect() {
        if (dataList.size() > 0) {
            for (int i = 0; i < dataList.size(); i++) {
                itemList.get(i).isSelected = !itemList.get(i).isSelected;
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Encrypts each selected file in list order and marks it type 2. A null result shows a toast
     * and returns false at once, and an exception returns false with no toast; in both cases items
     * already handled keep type 2 and the list is not rebuilt. For example, with B and C selected
     * and C failing, B is type 2 and the method returns false. On success the list is re-read from
     * the folder, which clears selections, and true is returned; an empty list returns false. No
     * redraw happens here.
     */
    public boolean encrypt() {
        if (dataList.size() > 0) {
            for (int i = 0; i < dataList.size(); i++) {
                LocalVideoData tempData = dataList.get(i);
                if (itemList.get(i).isSelected) {
                    try {
                        String temp = MboEncryptLib.getInstance(mContext).encryptFile(tempData.absPath, true);
                        if (null == temp) {
                            Global.showToast(mContext, R.string.local_encrypt_falied);
                            return false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return false;
                    }
                    tempData.type = 2;
                }
            }

            reinitData();
            return true;
        }
        return false;
    }

    /**
     * Sets type 0 only after a file decrypts, and a failure is only printed, so a failed item
     * keeps its type. The list is always rebuilt when it is not empty.
     */
    public void decrypt() {
        if (dataList.size() > 0) {
            for (int i = 0; i < dataList.size(); i++) {
                LocalVideoData tempData = dataList.get(i);
                if (itemList.get(i).isSelected) {
                    try {
                        if (null != MboEncryptLib.getInstance(mContext).decryptFile(tempData.absPath, true)) {
                            tempData.type = 0;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            reinitData();
        }
    }

    /**
     * Returns a new list in dataList order, empty rather than null when nothing is ticked, so
     * callers can change dataList while walking it.
     */
    public ArrayList<LocalVideoData> getSelectedList() {
        ArrayList<LocalVideoData> selectList = new ArrayList<LocalVideoData>();
        for (int i = 0; i < dataList.size(); i++) {
            LocalVideoData tempData = dataList.get(i);
            if (itemList.get(i).isSelected) {
                selectList.add(tempData);
            }
        }
        return selectList;
    }

    /**
     * Returns the adapter's own dataList object, not a copy.
     */
    public ArrayList<LocalVideoData> getAll() {
        return this.dataList;
    }

    /**
     * With no selection nothing happens. In an encrypted folder each selected file that isEncrypt
     * reports as encrypted is passed to decryptFile with false before playback starts with the
     * selected list and -1.
     */
    public void playContinuous() {
        if (dataList.size() > 0) {
            ArrayList<LocalVideoData> selectedList = getSelectedList();
            if (selectedList == null || selectedList.size() <= 0) {
            } else {
                // 若是加密文件，则需解密
                if (mLocalFolderData.isEncryptFolder) {
                    MboEncryptLib mEncryptLib = MboEncryptLib.getInstance(mContext);
                    for (int i = 0; i < selectedList.size(); i++) {
                        String path = selectedList.get(i).absPath;
                        if (mEncryptLib.isEncrypt(path)) {
                            mEncryptLib.decryptFile(path, false);
                        }
                    }
                }
                // 开始连续播放
                ((MainInterface) mContext).startPlay(0, null, null,
                        selectedList, -1);
            }
        }
    }

    /**
     * Same decrypt step as playContinuous, then opens the selection in multiplePlay.
     * mLocalFolderData must be non-null whenever something is selected.
     */
    public void playFloat() {
        ArrayList<LocalVideoData> selectedList = getSelectedList();
        if (selectedList == null || selectedList.size() <= 0) {
        } else {
            // 若是加密文件，则需解密
            if (mLocalFolderData.isEncryptFolder) {
                MboEncryptLib mEncryptLib = MboEncryptLib.getInstance(mContext);
                for (int i = 0; i < selectedList.size(); i++) {
                    String path = selectedList.get(i).absPath;
                    if (mEncryptLib.isEncrypt(path)) {
                        mEncryptLib.decryptFile(path, false);
                    }
                }
            }
            // 开始多窗播放
            ((MainInterface) mContext).multiplePlay(selectedList, true);
        }
    }

    /**
     * Sets the flag and redraws; getView does not read previewing.
     */
    public void startPreview() {
        previewing = true;
        notifyDataSetChanged();
    }

    public void stopPreview() {
        previewing = false;
        notifyDataSetChanged();
    }

    public boolean isPreviewing() {
        return previewing;
    }

    /**
     * Only opens the confirm dialog; files are removed when its OK button reaches the click
     * listener.
     */
    public void delete() {
        if (dataList.size() > 0) {
            showDeleteDialog(getSelectedList());
        }
    }

    /**
     * Takes the entry out of dataList, marks it type 3, and picks its branch from the shared
     * isSelected field rather than from the row's selection. The OK handler sets isSelected true
     * first, so that path decrypts the file, deletes it, removes it from the system database and
     * from the folder. With isSelected false the entry goes to the folder's add instead.
     */
    private void removeItem(LocalVideoData data) {
        dataList.remove(data);
        data.type = 3;
        if (isSelected) {
            // 若是加密文件，则需解密后再删除
            MboEncryptLib.getInstance(mContext).decryptFile(data.absPath, true);
            File file = new File(data.absPath);
            file.delete();
            UpdateSystemDatabaseLib.deleteVideoItems(mContext, data.absPath);
            mLocalFolderData.remove(data);
        } else {
            mLocalFolderData.add(data);
        }
        // Drops the first item wrapping an equal entry so itemList stays parallel with dataList
        // after the removal above.
        for (int j = 0; j < itemList.size(); j++) {
            LocalVideoItem tempItem = itemList.get(j);
            if (tempItem.data.equals(data)) {
                itemList.remove(j);
                break;
            }
        }
    }

    /**
     * Renames the first selected entry; with nothing selected the dialog method returns without
     * showing anything.
     */
    public void rename() {
        if (dataList.size() > 0) {
            showRenameDialog(getSelectOne());
        }
    }

    // 属性接口
    public void attribute() {
        if (dataList.size() > 0) {
            showAttributeDialogNew(getSelectOne());
        }
    }

    // 取消接口
    public void cancel() {
        for (int i = 0; i < dataList.size(); i++) {
            itemList.get(i).isSelected = false;
        }
    }

    /**
     * 选择单项操作（encrypt无需此方法，play全部可在此吧首项选取）
     *
     * @return 选择的首项，无则返回空
     */
    private LocalVideoData getSelectOne() {
        for (int i = 0; i < dataList.size(); i++) {
            if (itemList.get(i).isSelected) {
                return dataList.get(i);
            }
        }
        return null;
    }

    /**
     * 删除时的对话框
     */
    Dialog deleteDialog = null;
    Button deleteOk;
    Button deleteCancel;

    /**
     * The parameter shadows the dataList field and is only checked for emptiness; the OK handler
     * selects rows again through getSelectedList.
     */
    private void showDeleteDialog(final ArrayList<LocalVideoData> dataList) {
        if (dataList == null || dataList.size() == 0) {
            return;
        } else {
            deleteDialog = new Dialog(mContext, R.style.NoShadowDialogTheme);
            LinearLayout deleteLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.dialog_delete,
                    null);

            // Reset here so Cancel or a touch outside, which closes the dialog through
            // setCanceledOnTouchOutside, leaves it false; only the OK handler sets it true.
            isSelected = false;

            deleteOk = (Button) deleteLayout.findViewById(R.id.delete_ok);
            deleteCancel = (Button) deleteLayout.findViewById(R.id.delete_cancel);

            deleteOk.setOnClickListener(mOnClickListener);
            deleteCancel.setOnClickListener(mOnClickListener);

            deleteDialog.setContentView(deleteLayout);
            deleteDialog.setCanceledOnTouchOutside(true);

            Window window = deleteDialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = Global.dialogWidth;
            window.setAttributes(lp);
            deleteDialog.show();
        }
    }

    EditText editText = null;
    Dialog renameDialog = null;
    Button renameOk;
    Button renameCancel;
    /**
     * Shared flag that picks removeItem's branch, not a row's selection state.
     */
    boolean isSelected = false;

    /**
     * Prefills the name without its extension, because the OK handler appends "." and fileFormat
     * itself.
     */
    private void showRenameDialog(final LocalVideoData mData) {
        if (mData == null) {
            return;
        } else {
            renameDialog = new Dialog(mContext, R.style.NoShadowDialogTheme);
            LinearLayout renameLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.dialog_rename,
                    null);

            editText = (EditText) renameLayout.findViewById(R.id.rename_input);
            editText.setText(mData.name);
            renameOk = (Button) renameLayout.findViewById(R.id.rename_ok);
            renameCancel = (Button) renameLayout.findViewById(R.id.rename_cancel);

            renameOk.setOnClickListener(mOnClickListener);
            renameCancel.setOnClickListener(mOnClickListener);

            // The OK handler reads the entry to rename back from this tag.
            renameOk.setTag(mData);

            renameDialog.setContentView(renameLayout);
            renameDialog.setCanceledOnTouchOutside(true);

            Window window = renameDialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = Global.dialogWidth;
            window.setAttributes(lp);
            renameDialog.show();
        }
    }

    Dialog attributeDialog = null;
    LinearLayout property_layout;
    TextView property_file_name, property_video_name, property_video_path, property_video_size, property_video_format,
            property_video_resolution, property_video_full_time, property_video_rate, property_video_codec_name;
    RadioGroup property_video_subtitle, property_video_soundtrack;
    LinearLayout property_subtitle_layout, property_soundtrack_layout;
    Button property_close;

    /**
     * Fills the text fields from format strings and builds one RadioButton per subtitle or audio
     * track. Each button's tag holds its list index, which the change listener reads back. A
     * button is checked when its index matches the stored selection. Ids come from flag++ + i, so
     * with flag at 0 and three subtitles the ids are 0, 2 and 4 and flag ends at 3; two audio
     * tracks after that get ids 3 and 5.
     */
    private void setAttributeData(LocalVideoData data) {
        property_video_name.setText(String.format(mContext.getString(R.string.property_name), data.name));
        property_video_path.setText(String.format(mContext.getString(R.string.property_path), data.absPath));
        property_video_size
                .setText(String.format(mContext.getString(R.string.property_size), Global.formatFileSize(data.fileSize)));
        property_video_format.setText(String.format(mContext.getString(R.string.property_format), data.fileFormat));
        property_video_resolution
                .setText(String.format(mContext.getString(R.string.property_resolution), data.resolution));
        property_video_full_time.setText(String.format(mContext.getString(R.string.property_full_time),
                Global.formatTime(data.videoFullTime)));
        property_video_rate.setText(String.format(mContext.getString(R.string.property_rate), data.maxBitrate));
        property_video_codec_name.setText(String.format(mContext.getString(R.string.property_codec_name), data.codecName));

        ArrayList<String> list;

        // 字幕按钮的显示
        if (data.subtitleMap.size() > 0) {
            property_subtitle_layout.setVisibility(View.VISIBLE);
            list = data.getSubtitleTitleList();
            for (int i = 0; i < list.size(); i++) {
                RadioButton button = new RadioButton(mContext);
                button.setText(list.get(i));
                if (i == data.subtitleSelectedIndex) {
                    button.setChecked(true);
                }
                button.setButtonDrawable(R.drawable.player_setting_checkbox);
                button.setTag(i);
                button.setId(flag++ + i);
                property_video_subtitle.addView(button);
            }
        } else {
            property_subtitle_layout.setVisibility(View.GONE);
        }

        // 音轨切换按钮的显示
        if (data.audioMap.size() > 0) {
            property_soundtrack_layout.setVisibility(View.VISIBLE);
            list = data.getSoundTrackList();
            for (int i = 0; i < list.size(); i++) {
                RadioButton button = new RadioButton(mContext);
                button.setText(list.get(i));
                if (i == data.soundTrackSelectedIndex) {
                    button.setChecked(true);
                }
                button.setButtonDrawable(R.drawable.player_setting_checkbox);
                button.setTag(i);
                button.setId(flag++ + i);
                property_video_soundtrack.addView(button);
            }
        } else {
            property_soundtrack_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Radio button id counter that grows across dialogs and is not reset anywhere in this class.
     */
    int flag = 0;

    // 属性对话框
    private void showAttributeDialogNew(final LocalVideoData mData) {
        if (mData == null) {
            return;
        } else {
            attributeDialog = new Dialog(mContext, R.style.NoShadowDialogTheme);
            LinearLayout attributeLayout = (LinearLayout) LayoutInflater.from(mContext)
                    .inflate(R.layout.activity_property, null);

            property_layout = (LinearLayout) attributeLayout.findViewById(R.id.property_layout);
            property_file_name = (TextView) attributeLayout.findViewById(R.id.property_file_name);
            property_video_name = (TextView) attributeLayout.findViewById(R.id.property_video_name);
            property_video_path = (TextView) attributeLayout.findViewById(R.id.property_video_path);
            property_video_size = (TextView) attributeLayout.findViewById(R.id.property_video_size);
            property_video_format = (TextView) attributeLayout.findViewById(R.id.property_video_format);
            property_video_resolution = (TextView) attributeLayout.findViewById(R.id.property_video_resolution);
            property_video_full_time = (TextView) attributeLayout.findViewById(R.id.property_video_full_time);
            property_video_rate = (TextView) attributeLayout.findViewById(R.id.property_video_rate);
            property_video_codec_name = (TextView) attributeLayout.findViewById(R.id.property_video_codec_name);

            property_video_subtitle = (RadioGroup) attributeLayout.findViewById(R.id.property_video_subtitle);
            property_video_soundtrack = (RadioGroup) attributeLayout.findViewById(R.id.property_video_soundtrack);

            property_subtitle_layout = (LinearLayout) attributeLayout.findViewById(R.id.property_subtitle_layout);
            property_soundtrack_layout = (LinearLayout) attributeLayout.findViewById(R.id.property_soundtrack_layout);
            property_close = (Button) attributeLayout.findViewById(R.id.property_close);

            property_close.setTag(mData);
            property_close.setOnClickListener(mOnClickListener);

            setAttributeData(mData);

            // 按选中按钮的tag记录所选序号
            property_video_subtitle.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(RadioGroup arg0, int checkedId) {
                    // Looks up the checked button by id and stores its tag index in mData;
                    // Global.parseInt falls back to the current index.
                    Object temp = arg0.findViewById(checkedId).getTag();
                    mData.subtitleSelectedIndex = Global.parseInt(temp, mData.subtitleSelectedIndex);
                }
            });
            property_video_soundtrack.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(RadioGroup arg0, int checkedId) {
                    Object temp = arg0.findViewById(checkedId).getTag();
                    mData.soundTrackSelectedIndex = Global.parseInt(temp, mData.soundTrackSelectedIndex);
                }
            });

            attributeDialog.setContentView(attributeLayout);
            attributeDialog.setCanceledOnTouchOutside(true);

            Window window = attributeDialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = Global.dialogWidth;
            window.setAttributes(lp);
            attributeDialog.show();
        }
    }

    /**
     * Opens PropertyActivity with the entry as an extra under request code 2, through the
     * MainInterface context.
     */
    private void showAttributeDialog(LocalVideoData mData) {
        Intent intent = new Intent(mContext, PropertyActivity.class);
        intent.putExtra("key_of_property_item", mData);
        ((MainInterface) mContext).startActivityForResult(intent, 2);
    }

    // 点击事件
    View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // isSelected must be true before removeItem runs so files are really deleted; the loop
            // walks a snapshot, so removals from dataList do not shift it.
            if (v == deleteOk) {
                isSelected = true;
                ArrayList<LocalVideoData> tempList = getSelectedList();
                if (tempList.size() > 0) {
                    for (int i = 0; i < tempList.size(); i++) {
                        LocalVideoData data = tempList.get(i);
                        removeItem(data);
                    }
                }
                notifyDataSetChanged();
                deleteDialog.cancel();
            } else if (v == deleteCancel) {
                isSelected = false;
                deleteDialog.cancel();
            } else if (v == renameOk) {
                Object obj = v.getTag();
                if (null != v && obj instanceof LocalVideoData) {
                    LocalVideoData data = (LocalVideoData) obj;
                    String newName = editText.getText().toString();
                    if (newName == null || "".equals(newName)) {
                        Global.showToast(mContext.getString(R.string.local_invalidate_name), mContext);
                    } else {
                        File oldFile = new File(data.absPath);
                        String newPath = data.absPath.substring(0, data.absPath.lastIndexOf("/")) + File.separator
                                + newName + "." + data.fileFormat;
                        File newFile = new File(newPath);
                        if (!oldFile.renameTo(newFile)) {
                            Global.showToast(mContext.getString(R.string.local_invalidate_name), mContext);
                            renameDialog.cancel();
                            return;
                        }

                        // The entry leaves the folder and the list before its name and path
                        // change, and is added back after.
                        if (mLocalFolderData != null) {
                            mLocalFolderData.remove(data);
                            dataList.remove(data);
                        }
                        data.name = newName;
                        data.absPath = newFile.getAbsolutePath();
                        // Ends as the renamed data's own row, or 0 when it is not found. The renamed
                        // data is put back into dataList at that position.
                        int selectedIndex = 0;
                        for (int i = 0; i < itemList.size(); i++) {
                            if (itemList.get(i).data == data) {
                                selectedIndex = i;
                            }
                        }
                        if (mLocalFolderData != null) {
                            mLocalFolderData.add(data);
                            dataList.add(selectedIndex, data);
                        }
                        notifyDataSetChanged();
                    }
                }
                renameDialog.cancel();
            } else if (v == renameCancel) {
                renameDialog.cancel();
            } else if (v == property_close) {
                Object obj = v.getTag();
                if (null != v && obj instanceof LocalVideoData) {
                    LocalVideoData data = (LocalVideoData) obj;
                    if (mLocalFolderData != null) {
                        mLocalFolderData.add(data);
                    }
                    notifyDataSetChanged();
                }
                attributeDialog.cancel();
            }
        }
    };

    /**
     * Mirrors a compound button's checked state into isSelected; it is not attached to any view in
     * this class.
     */
    CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            isSelected = isChecked;
        }
    };

    /**
     * Maps a path to its scan task. getView checks the keys so each path is scanned once, and
     * release replaces cancelled tasks with null while keeping their keys.
     */
    HashMap<String, ScanAndLoadLib> hasLoadedMap = new HashMap<String, ScanAndLoadLib>();

    /**
     * Each finished scan passes its updated entry to the folder's add; no redraw happens here.
     */
    ScanAndLoadLib.ScanFinishedListener mScanFinishedListener = new ScanAndLoadLib.ScanFinishedListener() {

        @Override
        public void onFinished(LocalVideoData data) {
            if (mLocalFolderData != null) {
                mLocalFolderData.add(data);
            }
        }
    };

    @Override
    public int getCount() {
        // Encrypted list (flag 2) with no correct password shows no rows, while the data stays
        // loaded.
        if (listTyptFlag == 2 && !isPasswordRight) {
            return 0;
        }
        return itemList.size();
    }

    @Override
    public Object getItem(int arg0) {
        // Returns no item, so callers reach the data through getSelectedList, getAll, or the keyed
        // tag that getView puts on each row.
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(final int arg0, View arg1, ViewGroup arg2) {
        // Each row stores its data under a keyed tag on the view, the path on the thumbnail, and
        // the data on the holder.
        LocalVideoItem tempItem = itemList.get(arg0);
        final LocalVideoData tempData = tempItem.data;

        if (arg1 == null) {
            arg1 = (RelativeLayout) inflater.inflate(R.layout.adapter_local_video, null);
        }

        if (Global.isTv) {
            ((RelativeLayout)arg1).setBackgroundResource(R.drawable.local_item_bg_tv);
        }

        ViewHolder mViewHolder = (ViewHolder) arg1.getTag();
        if (mViewHolder == null) {
            mViewHolder = new ViewHolder();
            mViewHolder.thumb = (ImageView) arg1.findViewById(R.id.local_list_thumb);
            mViewHolder.newFlag = (ImageView) arg1.findViewById(R.id.local_list_new);
            mViewHolder.hdFlag = (ImageView) arg1.findViewById(R.id.local_list_hd);
            mViewHolder.checkBox = (ImageView) arg1.findViewById(R.id.local_list_select);
            mViewHolder.videoName = (TextView) arg1.findViewById(R.id.local_list_title);
            mViewHolder.videoPlayProgress = (TextView) arg1.findViewById(R.id.local_list_progress);

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(Global.thumbnailWidth,
                    Global.thumbnailHeight);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            mViewHolder.thumb.setLayoutParams(layoutParams);
        }
        mViewHolder.thumb.setTag(tempData.absPath);
        arg1.setTag(R.id.local_image_layout, tempData);
        mViewHolder.data = tempData;

        // The default thumbnail shows until a cached bitmap for this path exists; a cached one is
        // applied further down.
        String imagePath = Global.getOriginThumbnailPathOf(tempData.absPath, mContext);
        if (!Global.imagesMap.containsKey(imagePath)) {
            mViewHolder.thumb.setImageBitmap(Global.videoThumbnailDefault);
        }

        // 若为最后一次播放的视频则显示不一样的颜色
        if (lastPlayPath.equals(tempData.absPath)) {
            mViewHolder.videoName.setTextColor(mContext.getResources().getColor(R.color.online_title_back_green));
        } else {
            mViewHolder.videoName.setTextColor(mContext.getResources().getColor(R.color.black));
        }
        String tempName = tempData.name + "." + tempData.fileFormat;
        mViewHolder.videoName.setText(tempName);

        // Each half falls back on its own: a null progress with duration 01:30:00 shows
        // 00:00:00/01:30:00.
        String progressTime = tempData.formatProgressString;
        String fullTime = tempData.formatDurationString;
        progressTime = (progressTime == null || "".equals(progressTime)) ? "00:00:00" : progressTime;
        fullTime = (fullTime == null || "".equals(fullTime)) ? "00:00:00" : fullTime;
        mViewHolder.videoPlayProgress.setText(progressTime + "/" + fullTime);

        // While the adapter is not visible, rows after the first hide their tags and checkbox and
        // skip thumbnail loading; row 0 is always fully drawn.
        if (!isVisible && arg0 > 0) {
            mViewHolder.newFlag.setVisibility(View.INVISIBLE);
            mViewHolder.hdFlag.setVisibility(View.INVISIBLE);
            mViewHolder.checkBox.setVisibility(View.INVISIBLE);
        } else {
            {
                Bitmap tempBitmap = Global.imagesMap.get(imagePath);
                if (tempBitmap != null) {
                    mViewHolder.thumb.setImageBitmap(tempBitmap);
                }
                // Scans when the duration is 0 or no bitmap is cached, but only if the path has no
                // entry yet; a row with a cached bitmap and duration 0 is scanned once.
                if ((tempData.videoFullTime == 0 || tempBitmap == null) && !hasLoadedMap.containsKey(tempData.absPath)) {
                    ScanAndLoadLib mScanAndLoadLib = new ScanAndLoadLib(mViewHolder, mScanFinishedListener, mContext);
                    mScanAndLoadLib.execute(new LocalVideoData[]{tempData});
                    hasLoadedMap.put(tempData.absPath, mScanAndLoadLib);
                }
            }
            if (editStateEnabled) {
                mViewHolder.checkBox.setVisibility(View.VISIBLE);
                if (tempItem.isSelected) {
                    mViewHolder.checkBox.setBackgroundResource(R.drawable.setting_radio_clicked);
                } else {
                    mViewHolder.checkBox.setBackgroundResource(R.drawable.setting_radio_unclick);
                }
                mViewHolder.hdFlag.setVisibility(View.INVISIBLE);
                mViewHolder.newFlag.setVisibility(View.INVISIBLE);
            } else {
                mViewHolder.checkBox.setVisibility(View.INVISIBLE);

                // HD and new tags need both the entry flag and the global setting.
                if (tempData.isHd && MainInterface.mSettingItem.isShowNewAndHdTag()) {
                    mViewHolder.hdFlag.setVisibility(View.VISIBLE);
                } else {
                    mViewHolder.hdFlag.setVisibility(View.INVISIBLE);
                }
                if (tempData.isNew && MainInterface.mSettingItem.isShowNewAndHdTag()) {
                    mViewHolder.newFlag.setVisibility(View.VISIBLE);
                } else {
                    mViewHolder.newFlag.setVisibility(View.INVISIBLE);
                }
            }
        }
        return arg1;
    }

    /**
     * Handed to ScanAndLoadLib with the row so the finished scan can update this row's views.
     */
    public class ViewHolder {
        public ImageView thumb;
        public ImageView newFlag;
        public ImageView hdFlag;
        public ImageView checkBox;
        public TextView videoName;
        public TextView videoPlayProgress;
        public LocalVideoData data;
    }

    /**
     * Runs on a new thread and does nothing while isVisible is true. Types 0 and 1 free each
     * listed path's bitmap. Types 0 and 2 cancel pending scans, clear the list and drop the folder
     * and context, so release(1) keeps the data while release(2) ends the adapter's use.
     * Exceptions are swallowed.
     */
    public void release(final int release_type) {
        new Thread() {
            public void run() {
                if (!isVisible) {
                    try {
                        if (release_type == 0 || release_type == 1) {
                            if (dataList != null) {
                                for (int i = 0; i < dataList.size(); i++) {
                                    LocalVideoData tempData = dataList.get(i);
                                    Global.releaseBitmapOf(tempData.absPath);
                                }
                            }
                        }
                        if (release_type == 0 || release_type == 2) {
                            boolean isCancelled = false;
                            Iterator<String> iterator = hasLoadedMap.keySet().iterator();
                            while (iterator.hasNext()) {
                                String key = iterator.next();
                                ScanAndLoadLib tempLib = hasLoadedMap.get(key);
                                // Only tasks that cancel(true) reports as cancelled get a null
                                // value. Replacing the value of an existing key is not a
                                // structural change, so the key iterator stays valid.
                                if (!tempLib.isCancelled()) {
                                    isCancelled = tempLib.cancel(true);
                                    if (isCancelled) {
                                        hasLoadedMap.put(key, null);
                                    }
                                }
                            }
                            dataList.clear();
                            mLocalFolderData = null;
                            mContext = null;
                        }
                    } catch (Exception e) {
                    }
                } else {
                    return;
                }
            }
        }.start();
    }

}
