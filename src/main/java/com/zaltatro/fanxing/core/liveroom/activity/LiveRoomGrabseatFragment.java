/*
 * Shows a live-room seat-grabbing panel over the video area: four seat slots, the star's name and
 * level, a video toggle and a "more" popup. onViewCreated looks up the views, sizes the top area,
 * builds the popup and calls refreshStarInfo, which requests the seat list. Seat data is read from
 * seatInfoMap by seat number; refreshSeatViews redraws the slots from it. Tapping a slot opens a
 * reusable ticket dialog whose OK listener gets that seat's entry. A socket message with command
 * 606 re-requests the seat list, and onDestroy closes any toast, dialog or popup still open.
 */
package com.zaltatro.fanxing.core.liveroom.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.fanxing.core.R;
import com.zaltatro.fanxing.core.common.base.BaseFragment;
import com.zaltatro.fanxing.core.common.base.CommonUtils;
import com.zaltatro.fanxing.core.common.data.AppState;
import com.zaltatro.fanxing.core.common.image.FadeInImageLoader;
import com.zaltatro.fanxing.core.common.image.VolleyImageLoader;
import com.zaltatro.fanxing.core.common.liveroom.LiveRoomSession;
import com.zaltatro.fanxing.core.common.log.AppLogger;
import com.zaltatro.fanxing.core.common.login.LoginManager;
import com.zaltatro.fanxing.core.common.socket.entity.SocketMessageEvent;
import com.zaltatro.fanxing.core.common.util.CoinLevelUtils;
import com.zaltatro.fanxing.core.information.activity.InformationTaInfoActivity;
import com.zaltatro.fanxing.core.liveroom.entity.GrabseatFragEvent;
import com.zaltatro.fanxing.core.protocol.room.GrabSeatRequest;
import com.zaltatro.fanxing.core.protocol.room.SeatListRequest;
import com.zaltatro.fanxing.core.protocol.room.entity.SeatInfoEntity;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

public class LiveRoomGrabseatFragment extends BaseFragment implements
		OnClickListener {

	private static final String TAG = LiveRoomGrabseatFragment.class
			.getSimpleName();

	/**
	 * The panel root; its visibility is the panel's open or closed state, tested by showSeatPanel,
	 * hideSeatPanel and the back-key handler.
	 */
	View grabSeatLayout;

	private View topLayout;

	private View middleLayout;

	private View starInfoLayout;

	private View bottomLayout;

	private View backButton;

	View seatLayout1;

	View seatLayout2;

	View seatLayout3;

	View seatLayout4;

	private TextView starNameText;

	private ImageView starLevelImage;

	private View closeVideoButton;

	/**
	 * Inflated on the first ticket dialog and reused by later ones.
	 */
	private View ticketDialogView = null;

	Dialog ticketDialog = null;

	EditText ticketCountEdit = null;

	Toast toast;

	private FadeInImageLoader imageLoader;

	PopupWindow morePopup;

	private View morePopupView;

	/**
	 * Read with the keys "1" to "4", one per seat slot; a missing key leaves that slot's view
	 * unchanged and makes a tap on it show the "no seat info" toast.
	 */
	HashMap<String, SeatInfoEntity> seatInfoMap = new HashMap<String, SeatInfoEntity>();

	/**
	 * A seat counts as empty when either its logo or its nickname is empty; it then shows the
	 * placeholder image layout instead of the user layout.
	 */
	private void bindSeatView(View seatLayout, SeatInfoEntity info) {
		if (seatLayout == null || info == null)
			return;
		View seatImageLayout = seatLayout
				.findViewById(R.id.grab_seat_image);
		View userLayout = seatLayout
				.findViewById(R.id.grab_seat_user);

		String userLogo = info.userLogo;
		String nickName = info.nickName;
		if (TextUtils.isEmpty(userLogo) || TextUtils.isEmpty(nickName)) {
			seatImageLayout.setVisibility(View.VISIBLE);
			userLayout.setVisibility(View.GONE);
		} else {
			seatImageLayout.setVisibility(View.GONE);
			userLayout.setVisibility(View.VISIBLE);
			TextView nickNameText = (TextView) userLayout
					.findViewById(R.id.grab_seat_user_nickname_text);
			ImageView userLogoImage = (ImageView) userLayout
					.findViewById(R.id.grab_seat_user_logo_image);
			nickNameText.setText(nickName);
			imageLoader.displayImage(userLogoImage, userLogo,
					R.drawable.fanxing_top_star_default_icon);
		}
	}

	void showMorePopup(View anchor) {
		morePopup.showAsDropDown(anchor);
	}

	/**
	 * Does nothing when no user is logged in; the price is given both to the request and to the
	 * callback.
	 */
	void requestGrabSend(String tickets, String seat, int seatPrice) {
		if (LoginManager.isLoggedIn()) {
			new GrabSeatRequest(activity).request(tickets, seat, seatPrice,
					AppState.getInstance().getGrabSeatParam(),
					new GrabSendCallback(this, seatPrice));
		}
	}

	// Re-binds the four seat views from the latest seat list.
	void refreshSeatViews() {
		SeatInfoEntity seat1 = seatInfoMap.get("1");
		bindSeatView(seatLayout1, seat1);
		SeatInfoEntity seat2 = seatInfoMap.get("2");
		bindSeatView(seatLayout2, seat2);
		SeatInfoEntity seat3 = seatInfoMap.get("3");
		bindSeatView(seatLayout3, seat3);
		SeatInfoEntity seat4 = seatInfoMap.get("4");
		bindSeatView(seatLayout4, seat4);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so the root's layout parameters come from the container the
		// fragment is added to, not from the XML.
		View contentView = inflater.inflate(
				R.layout.fanxing_liveroom_grabseat_fragment, null);
		return contentView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		imageLoader = new FadeInImageLoader(activity);
		grabSeatLayout = view.findViewById(R.id.grab_seat_layout);
		// Starts hidden; showSeatPanel makes it visible.
		grabSeatLayout.setVisibility(View.GONE);
		topLayout = view.findViewById(R.id.grab_seat_top_layout);
		middleLayout = view.findViewById(R.id.grab_seat_middile_layout);
		starInfoLayout = view
				.findViewById(R.id.liveroom_star_info_layout);
		bottomLayout = view.findViewById(R.id.grab_seat_bottom_layout);
		backButton = view.findViewById(R.id.back_btn);

		seatLayout1 = view.findViewById(R.id.grab_seat_layout_1);
		seatLayout2 = view.findViewById(R.id.grab_seat_layout_2);
		seatLayout3 = view.findViewById(R.id.grab_seat_layout_3);
		seatLayout4 = view.findViewById(R.id.grab_seat_layout_4);

		starNameText = (TextView) view.findViewById(R.id.starname_text);
		starLevelImage = (ImageView) view.findViewById(R.id.starlevel_imageview);
		closeVideoButton = view.findViewById(R.id.close_video_button);
		closeVideoButton.setOnClickListener(this);
		// The arguments must be set before the fragment is shown, because getBoolean is called on
		// them without a null check.
		Bundle data = getArguments();
		boolean isVideoOff = data.getBoolean("videoStatus", false);
		closeVideoButton.setSelected(isVideoOff);

		Resources res = activity.getResources();
		int width = res.getDisplayMetrics().widthPixels;
		int videoWidth = width;
		// The top area keeps a 4:3 shape at full screen width, for example 1080 px wide gives 1080
		// * 3 / 4 = 810 px high.
		int videoHeight = videoWidth * 3 / 4;
		RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(
				videoWidth, videoHeight);
		topLayout.setLayoutParams(videoParams);

		middleLayout.setOnClickListener(this);
		backButton.setOnClickListener(this);
		starInfoLayout.setOnClickListener(this);

		seatLayout1.setOnClickListener(this);
		seatLayout2.setOnClickListener(this);
		seatLayout3.setOnClickListener(this);
		seatLayout4.setOnClickListener(this);

		final View popupView = View.inflate(getActivity(),
				R.layout.fanxing_liveroom_more_popwindow, null);
		View userlayout = popupView.findViewById(R.id.user_layout);
		userlayout.setOnClickListener(new PopupUserClickListener(this));
		ImageView userLogo = (ImageView) popupView.findViewById(R.id.user_logo);
		// Unlike refreshStarInfo, these reads of LiveRoomSession.data.starData are not inside a
		// try, so the session data must already be loaded when the view is created.
		VolleyImageLoader.getInstance(activity).displayImage(userLogo,
				LiveRoomSession.data.starData.userLogo,
				R.drawable.fanxing_main_unlogin_logo, 0, 0, 0);

		TextView userName = (TextView) popupView.findViewById(R.id.user_name);
		userName.setText(LiveRoomSession.data.starData.nickName);

		popupView.findViewById(R.id.myinfo_textview).setOnClickListener(
				new PopupMyInfoClickListener(this));
		popupView.findViewById(R.id.fanxing_textview).setOnClickListener(
				new PopupFanxingClickListener(this));

		morePopupView = popupView;
		morePopup = new PopupWindow(morePopupView,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable plus outside-touchable with a transparent background drawable lets a touch
		// outside the popup dismiss it.
		morePopup.setFocusable(true);
		morePopup.setOutsideTouchable(true);
		morePopup.setBackgroundDrawable(new ColorDrawable(0));

		View more = view.findViewById(R.id.more_image);
		more.setOnClickListener(new MoreClickListener(this));

		refreshStarInfo();
	}

	private void refreshStarInfo() {
		// Catching here lets requestSeatList below still run when the star data cannot be shown;
		// the title reads as "nickname (room title)".
		try {
			String strLiveName = String.format("%s (%s)",
					LiveRoomSession.data.starData.nickName,
					LiveRoomSession.roomTitle);
			starNameText.setText(strLiveName);
			int iLevel = CommonUtils
					.parseIntSafe(LiveRoomSession.data.starData.starLevel);
			int iLevelIconResId = CoinLevelUtils.getStarLevelIcon(activity, iLevel);
			starLevelImage.setImageResource(iLevelIconResId);

		} catch (Exception e) {
			AppLogger.error(e.getMessage());
		}
		requestSeatList();
	}

	final void openStarInfo() {
		try {
			Intent intent = new Intent(activity,
					InformationTaInfoActivity.class);
			intent.putExtra("user_id",
					LiveRoomSession.data.starData.userId);
			startActivity(intent);
		} catch (Exception e) {
			AppLogger.error(e.getMessage());
		}
	}

	public final void setVideoSelected(boolean selected) {
		if (closeVideoButton != null) {
			closeVideoButton.setSelected(selected);
		}
	}

	@Override
	public final boolean handleKeyEvent(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Back is consumed only while the panel is on screen, where it closes the panel instead of
		// going to the base handler.
		if (keyCode == KeyEvent.KEYCODE_BACK && grabSeatLayout.isShown()) {
			hideSeatPanel();
			ret = true;
		} else {
			ret = super.handleKeyEvent(keyCode, event);
		}
		return ret;
	}

	private class HideAnimationListener implements AnimationListener {

		@Override
		public void onAnimationEnd(Animation arg0) {
			// The panel is hidden only when the bottom slide ends, so isShown() stays true for the
			// 500 ms the animations run.
			grabSeatLayout.setVisibility(View.GONE);
		}

		@Override
		public void onAnimationRepeat(Animation arg0) {
		}

		@Override
		public void onAnimationStart(Animation arg0) {
		}

	}

	/**
	 * Star info slides up, the video button fades out and the bottom bar slides down, each over
	 * 500 ms.
	 */
	public final void hideSeatPanel() {
		if (grabSeatLayout.isShown()) {
			Animation hideToTop = AnimationUtils.loadAnimation(activity,
					R.anim.fanxing_hide_to_top);
			hideToTop.setDuration(500);
			starInfoLayout.startAnimation(hideToTop);
			Animation hideToTop2 = AnimationUtils.loadAnimation(activity,
					R.anim.fanxing_fade_out);
			hideToTop2.setDuration(500);
			closeVideoButton.startAnimation(hideToTop2);

			Animation hideToBottom = AnimationUtils.loadAnimation(activity,
					R.anim.fanxing_hide_to_bottom);
			hideToBottom.setDuration(500);
			hideToBottom.setAnimationListener(new HideAnimationListener());
			bottomLayout.startAnimation(hideToBottom);
		}
	}

	public final void showSeatPanel() {
		if (!grabSeatLayout.isShown()) {
			// Set visible before the animations start so the animated children are drawn.
			grabSeatLayout.setVisibility(View.VISIBLE);

			Animation showFromTop = AnimationUtils.loadAnimation(activity,
					R.anim.fanxing_show_from_top);
			showFromTop.setDuration(500);
			starInfoLayout.startAnimation(showFromTop);
			Animation showFromTop2 = AnimationUtils.loadAnimation(activity,
					R.anim.fanxing_fade_in);
			showFromTop2.setDuration(500);
			closeVideoButton.startAnimation(showFromTop2);

			Animation showFromBottom = AnimationUtils.loadAnimation(activity,
					R.anim.fanxing_show_from_bottom);
			showFromBottom.setDuration(500);
			bottomLayout.startAnimation(showFromBottom);

			// Each time the panel opens, the star info is redrawn and the seat list requested
			// again.
			refreshStarInfo();
		}
	}

	/**
	 * A logged-out user gets no feedback; a missing session or empty live name gives the "cannot
	 * grab seat" toast.
	 */
	private void showTicketDialog(int seatIndex) {
		if (!LoginManager.isLoggedIn()) {
			return;
		} else if (LiveRoomSession.data == null
				|| TextUtils.isEmpty(LiveRoomSession.data.liveData.liveName)) {
			toast = CommonUtils.showShortToast(activity,
					R.string.fanxing_liveroom_cannot_grabseat);
		} else {
			SeatInfoEntity seatInfoEntity = seatInfoMap.get(String
					.valueOf(seatIndex));
			if (seatInfoEntity == null) {
				toast = CommonUtils.showShortToast(activity,
						R.string.fanxing_liveroom_no_seat_info);
			} else {
				// The seat cost is divided by 100 with integer division, so a cost of "250" starts
				// the dialog at 2 tickets.
				final int ticketCount = CommonUtils
						.parseIntSafe(seatInfoEntity.cost) / 100;
				// The view and the dialog are built once and kept; the listeners below are bound
				// again on every call so OK acts on the seat tapped last.
				if (ticketDialogView == null) {
					ticketDialogView = LayoutInflater.from(activity).inflate(
							R.layout.fanxing_liveroom_grabseat_input_ticket_dialog,
							null);
				}
				if (ticketDialog == null) {
					ticketDialog = new Dialog(activity,
							R.style.Fanxing_Dialog);
					ticketDialog.setContentView(ticketDialogView);
					ticketDialog.setCanceledOnTouchOutside(true);
				}
				ticketDialog.show();
				ticketCountEdit = (EditText) ticketDialogView
						.findViewById(R.id.ticket_count_edit);
				View addButton = ticketDialogView
						.findViewById(R.id.add_one_ticket_image);
				View okButton = ticketDialogView
						.findViewById(R.id.ok_btn);
				View cancelButton = ticketDialogView
						.findViewById(R.id.cancel_btn);
				// All text is selected so that typing replaces the suggested count.
				ticketCountEdit.setText("" + ticketCount);
				ticketCountEdit.selectAll();
				ticketDialog.setOnCancelListener(new TicketDialogCancelListener(
						this));
				addButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						String ticketCountString = ticketCountEdit.getText()
								.toString();
						// Only a trimmed all-digit string is incremented, e.g. "7" becomes "8";
						// empty or other text is left as it is.
						int count = -1;
						if (!TextUtils.isEmpty(ticketCountString)
								&& TextUtils
										.isDigitsOnly(ticketCountString.trim())) {
							try {
								count = Integer.parseInt(ticketCountString.trim());
							} catch (NumberFormatException e) {
								// A digit string too long for an int fails to parse and leaves the
								// field unchanged.
								return;
							}
							ticketCountEdit.setText("" + ++count);
							ticketCountEdit.selectAll();
						}
					}

				});
				okButton.setOnClickListener(new TicketOkClickListener(this,
						ticketCount, seatInfoEntity));
				cancelButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						ticketDialog.dismiss();
					}

				});
			}
		}
	}

	/**
	 * Reads LiveRoomSession.data.roomId; an exception in building or sending the request is logged
	 * rather than thrown.
	 */
	public final void requestSeatList() {
		try {
			new SeatListRequest(activity).request(
					LiveRoomSession.data.roomId, new SeatListCallback(this));
		} catch (Exception e) {
			AppLogger.error(e.getMessage());
		}
	}

	@Override
	public void onClick(View v) {
		int itemId = v.getId();

		if (itemId == R.id.grab_seat_middile_layout) {

			hideSeatPanel();

		} else if (itemId == R.id.back_btn) {

			// The back button only posts an event with code 1 and does not close the panel itself.
			EventBus.getDefault().post(new GrabseatFragEvent(1, null));

		} else if (itemId == R.id.liveroom_star_info_layout) {

			hideSeatPanel();

			openStarInfo();

		} else if (itemId == R.id.grab_seat_layout_1) {

			showTicketDialog(1);

		} else if (itemId == R.id.grab_seat_layout_2) {

			showTicketDialog(2);

		} else if (itemId == R.id.grab_seat_layout_3) {

			showTicketDialog(3);

		} else if (itemId == R.id.grab_seat_layout_4) {

			showTicketDialog(4);

		} else if (itemId == R.id.close_video_button) {
			// The selected state is flipped first, so the event carries the new state.
			closeVideoButton.setSelected(!closeVideoButton.isSelected());
			EventBus.getDefault().post(
					new GrabseatFragEvent(3, closeVideoButton.isSelected()));
		} else if (itemId == R.id.more_image) {

		}
	}

	public void onEventMainThread(SocketMessageEvent event) {
		// Messages that arrive after the fragment has been detached are ignored.
		if (event != null && isAttached()) {
			if (event.cmd == 606) {
				requestSeatList();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Closing these on destroy keeps their windows from outliving the fragment.
		if (toast != null)
			toast.cancel();

		if (ticketDialog != null && ticketDialog.isShowing())
			ticketDialog.dismiss();
		if (morePopup != null && morePopup.isShowing())
			morePopup.dismiss();
	}

}
