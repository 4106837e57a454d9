/*
 * Lists download tasks with progress, state and a selection checkbox, and keeps the selection in a
 * map keyed by download id. The list order lives in dataList, dataMap stops the same id from being
 * added twice, and selectMap holds the rows that are checked. Clicks and long presses read the
 * row's MoboDownloadData from the view tag. In edit mode a click toggles the checkbox. Otherwise a
 * click opens a finished file or starts or stops the download through MoboDownloadManager. A long
 * press selects the row and opens a delete dialog that removes the selected tasks from the manager
 * and saves its data.
 */
package com.talrolio.moboplayer.android.nil.adapter;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talrolio.moboplayer.android.nil.MainInterface;
import com.talrolio.moboplayer.android.nil.R;
import com.talrolio.moboplayer.android.nil.data.MoboDownloadData;
import com.talrolio.moboplayer.android.nil.lib.Global;
import com.talrolio.moboplayer.android.nil.lib.LocalDecodeModelLib;
import com.talrolio.moboplayer.android.nil.utils.net.MoboDownloadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class MoboDownloadAdapter extends BaseAdapter {
	Context mContext = null;
	ArrayList<MoboDownloadData> dataList = new ArrayList<MoboDownloadData>();
	HashMap<Integer, MoboDownloadData> dataMap = new HashMap<Integer, MoboDownloadData>();
	HashMap<Integer, MoboDownloadData> selectMap = new HashMap<Integer, MoboDownloadData>();
	LayoutInflater inflater = null;
	/**
	 * Whether rows show their checkbox. Each change of this mode through editted() also clears the
	 * selection.
	 */
	boolean editted = false;

	public MoboDownloadAdapter(Context con, ArrayList<MoboDownloadData> list) {
		mContext = con;
		inflater = LayoutInflater.from(con);
		setData(list);
		Log.e("mobo2", "MoboDownloadAdapter()");
	}

	public ArrayList<MoboDownloadData> getSelectList() {
		ArrayList<MoboDownloadData> selectList = new ArrayList<MoboDownloadData>();
		Iterator<Integer> iterator = selectMap.keySet().iterator();
		while (iterator.hasNext()) {
			int key = iterator.next();
			selectList.add(selectMap.get(key));
		}
		return selectList;
	}

	public void setData(ArrayList<MoboDownloadData> list) {
		// A null or empty list is ignored and leaves the current rows unchanged. Other entries are
		// appended through insertData, so ids already present are skipped.
		if (list == null || list.size() <= 0) {
			return;
		}
		for (int i = 0; i < list.size(); i++) {
			insertData(list.get(i));
		}
	}

	public void insertData(MoboDownloadData data) {
		// The first item with a given download id wins. A later item with the same id is dropped,
		// even if its fields differ.
		if (!dataMap.containsKey(data.getDownloadId())) {
			dataMap.put(data.getDownloadId(), data);
			dataList.add(data);
		}
	}

	public void removeData(MoboDownloadData data) {
		if (dataMap.containsKey(data.getDownloadId())) {
			dataMap.remove(data.getDownloadId());
			// The id is also removed from the selection, so getSelectList never returns a row that
			// is no longer listed.
			selectMap.remove(data.getDownloadId());
			dataList.remove(data);
		}
	}

	public void editted(boolean editted) {
		selectMap.clear();
		this.editted = editted;
		notifyDataSetChanged();
	}

	public void selectAll() {
		for (int i = 0; i < dataList.size(); i++) {
			MoboDownloadData tempData = dataList.get(i);
			selectMap.put(tempData.getDownloadId(), tempData);
		}
		notifyDataSetChanged();
	}

	public void select(MoboDownloadData data) {
		boolean select = selectMap.containsKey(data.getDownloadId());
		if (select) {
			selectMap.remove(data.getDownloadId());
		} else {
			selectMap.put(data.getDownloadId(), data);
		}
		notifyDataSetChanged();
	}

	public boolean getSelect(MoboDownloadData data) {
		// Returns true when the item is not selected yet. The click handler passes this value to
		// setChecked, so each click flips the checkbox.
		return !selectMap.containsKey(data.getDownloadId());
	}

	public void inverseSelect() {
		HashMap<Integer, MoboDownloadData> tempMap = new HashMap<Integer, MoboDownloadData>();
		// Takes a snapshot before clearing, then selects exactly the rows missing from it. For
		// example, rows A, B and C with A selected end up with B and C selected.
		tempMap.putAll(selectMap);
		selectMap.clear();

		for (int i = 0; i < dataList.size(); i++) {
			MoboDownloadData tempData = dataList.get(i);
			if (!tempMap.containsKey(tempData.getDownloadId())) {
				selectMap.put(tempData.getDownloadId(), tempData);
			}
		}
		notifyDataSetChanged();
	}

	public void delete() {
		// Copies the selected items into a local list first, because removeData removes entries
		// from selectMap and would change the map while it is being iterated.
		ArrayList<MoboDownloadData> dataList = new ArrayList<MoboDownloadData>();
		Iterator<Integer> iterator = selectMap.keySet().iterator();
		while (iterator.hasNext()) {
			int key = iterator.next();
			dataList.add(selectMap.get(key));
		}
		for (int i = 0; i < dataList.size(); i++) {
			removeData(dataList.get(i));
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MoboDownloadData tempData = dataList.get(position);
		// A new row is inflated on every call and convertView is not reused, so a view's tags and
		// listeners always match the current position.
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.adapter_download_list, null);
		CheckBox download_item_select = (CheckBox) layout.findViewById(R.id.download_item_select);
		TextView download_item_name = (TextView) layout.findViewById(R.id.download_item_name);
		TextView download_item_size = (TextView) layout.findViewById(R.id.download_item_size);
		TextView download_item_state = (TextView) layout.findViewById(R.id.download_item_state);
		TextView download_item_percent = (TextView) layout.findViewById(R.id.download_item_percent);
		ProgressBar download_item_progress = (ProgressBar) layout.findViewById(R.id.download_item_progress);
		download_item_progress.setFocusable(false);

		download_item_name.setText(tempData.getFileName() + "." + tempData.getFormat());
		download_item_select.setFocusable(false);
		download_item_select.setOnCheckedChangeListener(mOnCheckedChangeListener);
		download_item_select.setTag(tempData);

		if (!tempData.isDownloadedFinished()) {
			// A size of -1 gives no percentage or size text. An indeterminate bar is shown only
			// while the task is downloading.
			if (tempData.getSize() == -1L) {
				if (tempData.isDownloading()) {
					download_item_progress.setIndeterminate(true);
					download_item_progress.setVisibility(View.VISIBLE);
				} else {
					download_item_progress.setVisibility(View.GONE);
				}
				download_item_size.setText(" ");
				download_item_percent.setText(" ");
			} else {
				download_item_progress.setIndeterminate(false);
				if (tempData.getSize() > 0) {
					// The finished size is multiplied by 100 before dividing, so the result is a
					// whole percent. For example, 25 MB of 100 MB gives 25.
					int progress = (int) (tempData.getFinishedSize() * 100 / tempData.getSize());
					download_item_progress.setProgress(progress);
					download_item_size.setText(Global.formatFileSize(tempData.getFinishedSize()) + "/" + Global.formatFileSize(tempData.getSize()));
					download_item_percent.setText(progress + "%");
				}
			}
			download_item_state.setText(tempData.isDownloading() ? mContext.getString(R.string.download_state_downloading) : mContext.getString(R.string.download_state_paused));
		} else {
			download_item_progress.setVisibility(View.GONE);
			download_item_state.setVisibility(View.INVISIBLE);
			download_item_percent.setVisibility(View.INVISIBLE);
			download_item_size.setText(Global.formatFileSize(tempData.getSize()));
		}

		if (editted) {
			download_item_select.setVisibility(View.VISIBLE);
			if (selectMap.containsKey(tempData.getDownloadId())) {
				download_item_select.setChecked(true);
			} else {
				download_item_select.setChecked(false);
			}
		} else {
			download_item_select.setVisibility(View.GONE);
		}

		layout.setOnLongClickListener(mOnItemLongClickListener);
		layout.setOnClickListener(mOnClickListener);
		layout.setTag(tempData);
		return layout;
	}

	/**
	 * Keeps selectMap in step with the checkbox without calling notifyDataSetChanged, because the
	 * checkbox already shows the new state.
	 */
	CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			Object obj = buttonView.getTag();
			if (obj != null && obj instanceof MoboDownloadData) {
				MoboDownloadData tempData = (MoboDownloadData) obj;
				if (isChecked) {
					selectMap.put(tempData.getDownloadId(), tempData);
				} else if (!isChecked && selectMap.containsKey(tempData.getDownloadId())) {
					selectMap.remove(tempData.getDownloadId());
				}
			}
		}
	};

	View.OnLongClickListener mOnItemLongClickListener = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			Object obj = v.getTag();
			if (obj != null && obj instanceof MoboDownloadData) {
				MoboDownloadData data = (MoboDownloadData) obj;
				// The long-pressed row is added to the selection before the dialog opens. The
				// dialog's cancel listener takes it out again.
				selectMap.put(data.getDownloadId(), data);
				showDeleteDialog(data);
			}
			return true;
		}
	};

	View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Object obj = v.getTag();

			if (obj != null && obj instanceof MoboDownloadData) {

				MoboDownloadData data = (MoboDownloadData) obj;

				if (editted) {
					CheckBox download_item_select = (CheckBox) v.findViewById(R.id.download_item_select);
					if (download_item_select != null) {
						// Setting the checkbox fires mOnCheckedChangeListener, which updates
						// selectMap, so this branch does not change the map itself.
						download_item_select.setChecked(getSelect(data));
					}
				} else {
					if (data.isDownloadedFinished()) {
						String path = data.getFileSavePath();
						if (path.endsWith("apk")) {
							Intent installIntent = new Intent(Intent.ACTION_VIEW);
							// NEW_TASK is set because mContext may not be an Activity.
							installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							installIntent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
							mContext.startActivity(installIntent);
						} else {
							LocalDecodeModelLib lib = new LocalDecodeModelLib(mContext);
							// Finished media files go to the in-app player, and only when its
							// instance exists. Other non-apk files are handed to ACTION_VIEW as a
							// file URI typed by their extension.
							if (lib.checkIsMedia(path)) {
								if (MainInterface.getInstance() != null) {
									MainInterface.getInstance().startPlay(0, path, null, null, -1);
								}
							} else {
								// 其他情况直接用来打开...
								Intent intent = new Intent(Intent.ACTION_VIEW);
								Uri fileUri = Uri.fromFile(new File(path));
								String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
										MimeTypeMap.getFileExtensionFromUrl(fileUri.toString()));
								intent.setDataAndType(fileUri, type != null ? type : "*/*");
								try {
									mContext.startActivity(intent);
								} catch (ActivityNotFoundException e) {
									Log.e("mobo2", "no activity to open " + path);
								}
							}
						}
					} else if (data.isDownloading()) { // 点击停止下载
						// A click on a running task stops it and a click on any other unfinished
						// task starts it. The row is redrawn only when the caller refreshes the
						// adapter.
						MoboDownloadManager.getInstance(mContext).stopDownloadOf(data.getDownloadId());
					} else {// 点击开始下载
						MoboDownloadManager.getInstance(mContext).startDownloadOf(data.getDownloadId());
					}
				}
			}
		}
	};

	/**
	 * The dialog and its views are replaced each time showDeleteDialog runs.
	 */
	Dialog deleteDialog = null;
	TextView dialog_title;
	Button deleteOk, deleteCancel;

	private void showDeleteDialog(MoboDownloadData data) {
		deleteDialog = new Dialog(mContext, R.style.NoShadowDialogTheme);
		LinearLayout deleteLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.dialog_delete, null);
		dialog_title = (TextView) deleteLayout.findViewById(R.id.dialog_title);
		dialog_title.setText(R.string.download_delete);
		deleteOk = (Button) deleteLayout.findViewById(R.id.delete_ok);
		deleteCancel = (Button) deleteLayout.findViewById(R.id.delete_cancel);
		deleteOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The selection is captured before removeData, because removeData takes the
				// pressed row out of selectMap.
				final ArrayList<MoboDownloadData> selectList = getSelectList();
				removeData(data);
				notifyDataSetChanged();
				for (int i = 0; i < selectList.size(); i++) {
					MoboDownloadManager.getInstance(mContext).removeDownloadTask(selectList.get(i).getDownloadId());
				}
				MoboDownloadManager.getInstance(mContext).saveDownloadData(mContext);
				// Closing with cancel() also runs the OnCancelListener, so the OK path clears the
				// pressed id from selectMap as well.
				deleteDialog.cancel();
			}
		});
		deleteCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteDialog.cancel();
			}
		});
		deleteDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				selectMap.remove(data.getDownloadId());
			}
		});
		deleteDialog.setContentView(deleteLayout);
		// A tap outside the dialog also cancels it, which deselects the long-pressed row.
		deleteDialog.setCanceledOnTouchOutside(true);
		Window window = deleteDialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// Only the width is overridden, using the shared value from Global. The other window
		// attributes stay as they are.
		lp.width = Global.dialogWidth;
		window.setAttributes(lp);
		deleteDialog.show();
	}

}
