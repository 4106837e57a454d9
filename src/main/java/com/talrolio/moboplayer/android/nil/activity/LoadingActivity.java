/*
 * Shows the app's start screen and then opens the main interface. On a first run it shows a
 * scrolling feature tour: its images fly in as the user scrolls, and its arrows flash on a 900 ms
 * timer. On later runs it shows a splash screen whose images, visibility flags, orientation and
 * display time come from a cached welcome configuration. A fresh copy of that configuration is
 * fetched in the background and cached, and its images are downloaded over Wi‑Fi for the next
 * launch. Timer threads and native library decompression all report through one Handler, so view
 * changes and the switch to the main interface happen on the UI thread.
 */
package com.talrolio.moboplayer.android.nil.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrolio.android.nil.net.MoboNetUtil;
import com.talrolio.moboplayer.android.nil.BaseActivity;
import com.talrolio.moboplayer.android.nil.MainInterface;
import com.talrolio.moboplayer.android.nil.R;
import com.talrolio.moboplayer.android.nil.data.configinfo.WelcomeInfo;
import com.talrolio.moboplayer.android.nil.lib.DecompressSoLib;
import com.talrolio.moboplayer.android.nil.lib.Global;
import com.talrolio.moboplayer.android.nil.lib.SharedPreverenceLib;
import com.talrolio.moboplayer.android.nil.utils.DataSource;
import com.talrolio.moboplayer.android.nil.utils.net.HttpJsonProxy;
import com.talrolio.moboplayer.android.nil.utils.net.IHttpProxy;
import com.talrolio.moboplayer.android.nil.utils.net.ImageDownloadAndShowLib;
import com.talrolio.moboplayer.android.nil.utils.net.OnJsonSuccessReturnListener;
import com.talrolio.moboplayer.android.nil.view.AnimImageView;
import com.talrolio.moboplayer.android.nil.view.NormalDialogLib;
import com.talrolio.moboplayer.android.nil.view.ObservableScrollView;
import com.talrolio.moboplayer.android.nil.view.OnScrollChangedListener;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the tour's global layout listener, to learn the scroll view height once it is laid out,
 * and as its scroll listener, to move the feature images.
 */
public class LoadingActivity extends BaseActivity implements ViewTreeObserver.OnGlobalLayoutListener, OnScrollChangedListener {
	/**
	 * Used both as an Intent extra that forces the tour and as the preference key that remembers
	 * whether the app has run before.
	 */
	public static final String SHARED_PRE_FIRST_RUN = "FIRST_RUN";

    public static final int UPDATE_VIEW = 9;
    public static final int START_MAIN_INTEFACE = 19;
	/**
	 * Default splash duration in milliseconds; setConfig replaces it when the welcome
	 * configuration sets a show time.
	 */
	private static final int TIME = 2000;
	
	/**
	 * Created on the main thread with no Looper argument, so messages posted from Timer threads
	 * are handled on the UI thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_VIEW:
				// The modulo cycles through the four dot and arrow views; for example, a pointer
				// of 5 flashes animViews[1].
				animViews[animationPointer % 4].startAnimation(flashAnimation);
				animationPointer++;
				break;
			case 54322: // native libraries decompressed
				SharedPreverenceLib.initSp(LoadingActivity.this);
				// Persists a flag so that later code can tell decompression has finished.
				SharedPreverenceLib.saveSetting(LoadingActivity.this, "has_decompress_lib", true);
				break;
			case START_MAIN_INTEFACE:
				// The user may have skipped or pressed back before the timer fired; this check
				// stops a finished activity from launching MainInterface a second time.
				if(!isFinishing()){
				Intent intent = new Intent();
				intent.setClass(LoadingActivity.this, MainInterface.class);
				startActivity(intent);
				LoadingActivity.this.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);

				finish();
				}else{
					// Returns early, so super.handleMessage is not called for a finishing
					// activity.
					return;
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * A single listener serves the background, share and skip views and tells them apart by
	 * reference.
	 */
	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if(welcome_bg_layout==v){
				// A background tap does anything only when the configuration has a non-empty
				// action URL; otherwise the splash keeps waiting for its timer.
				if(mWelcomeInfo!=null&&mWelcomeInfo.welcome_action_url!=null&&!"".equals(mWelcomeInfo.welcome_action_url)){
					openMainActivity();
					// Chooses the analytics event name with the same language test that initConfig
					// uses to pick the configuration.
					if(language.contains("zh")){
						MobclickAgent.onEvent(LoadingActivity.this, "splash_click_count");
					}else{
						MobclickAgent.onEvent(LoadingActivity.this, "splash_click_count_en");
					}
				// The link is opened after the main interface has been launched and this activity
				// finished.
				Intent intent=new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(mWelcomeInfo.welcome_action_url));
				startActivity(intent);
				}
			}else if(loading_mobo_share==v){
				openMainActivity();
				// The share text is checked only for null here; setConfig shows this button only
				// when the text is non-empty.
				if(mWelcomeInfo!=null&&mWelcomeInfo.shared_text!=null){
					Global.sharedTo(mWelcomeInfo.shared_text, LoadingActivity.this);
				}
			}else if(loading_mobo_skip==v){
				openMainActivity();
			}
		}

	};

	Timer timer = new Timer();
	/**
	 * A one-shot task. A TimerTask can be scheduled only once, and initLoadingWindows schedules it
	 * a single time.
	 */
	TimerTask pauseTimer = new TimerTask() {
		@Override
		public void run() {
			handler.sendEmptyMessage(START_MAIN_INTEFACE);
		}
	};
	

	/**
	 * When true and timeLimit() reports the cutoff has passed, the splash shows a dialog instead
	 * of starting the timer.
	 */
	boolean isBetaVersion = false; // switcher for finish the beta version

	NormalDialogLib mNormalDialogLib = null;

	/**
	 * The negative button closes the activity, and the positive button opens a store page before
	 * closing it; cancel leaves the screen as it is.
	 */
	NormalDialogLib.OnNormalDialogButtonClickListener mOnNormalDialogButtonClickListener = new NormalDialogLib.OnNormalDialogButtonClickListener() {

		@Override
		public void onNegativeButtonClicked() {
			finish();
		}

		@Override
		public void onPositiveButtonClicked() {
			Intent intent =new Intent(Intent.ACTION_VIEW);
	    	intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.talrolio.moboplayer.android.nil"));

			startActivity(intent);
			finish();
		}

		@Override
		public void onCancel() {
		}
	};

	  private ObservableScrollView mScrollView;  
	    /**
	     * Images that move with scrolling; mini windows is appended in onGlobalLayout after the
	     * others are set up.
	     */
	    private ArrayList<AnimImageView> mAnimViews;  //每个图片的控制类
	    private LinearLayout mAnimArrowViews1;  //第一个箭头闪烁
	    private LinearLayout mAnimArrowViews2;  //第二个箭头
	    private AnimImageView mAnimView_multiWindow;
	    private AnimImageView mAnimView_Mobo2;
	    private AnimImageView mAnimView_multiCore;
	    private AnimImageView mAnimView_preview;
		private AnimImageView mAnimView_UCD;
		private AnimImageView mAnimView_NewDecode;
	    private AnimImageView mAnimView_miniWindows;
	    
	    private View mAnimView_Logo;   //整个logo图片
	    private View mAnimView_Enjoy_Txt;    //enjoy 文字
	    
	    /**
	     * Both values are filled in by onGlobalLayout, because the height is zero before layout.
	     */
	    private int mScrollViewHeight;  
	    private int mStartAnimateTop; 
	    private int orientation;
	    

	  //上下滑动屏幕点击事件
	    @Override  
	    public void onScrollChanged(int currentTop, int oldTop) {  
	    	// Cancelling an already cancelled Timer does nothing, so each scroll event can safely
	    	// call this.
	    	animationTimer.cancel();  //箭头位移的时候就取消箭头定时
	        //如果是上滑  
	        if (currentTop > oldTop) {  
	            for (AnimImageView itme : mAnimViews) {  
	                itme.onScrolldown(currentTop);  
	            }  
	        } else {  
	        	for (AnimImageView itme : mAnimViews) {  
	                itme.onScrollUp(currentTop);  
	            }  
	        }  
	    }  
	  
	    //为了得到滑动屏幕的高度，方便进行图片的移动
	    @Override  
	    public void onGlobalLayout() {  
	    	//初始化位置   按屏幕高度移动相应比例
	        mScrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
	        // The listener is removed before this point, so these measurements and the setup below
	        // run once.
	        mScrollViewHeight = mScrollView.getHeight();  
	        // Images start from 70 percent of the visible height; for a height of 1000 px that is
	        // 700.
	        mStartAnimateTop = (int) (mScrollViewHeight * 0.7);  
	          
	        //设置初始位置，mView初始位置可以在布局文件中以margin的形式配置  
	        //计算对应的startAnimateHeight，实现错时从屏幕底部飞出到达指定位置  
	        for (AnimImageView itme : mAnimViews) {  
	            itme.initStartAnimateHeight(mStartAnimateTop);  
	            itme.setVisibility(View.INVISIBLE);  
	        }  
	        // Mini windows starts lower, at 90 percent (900 for 1000 px). It joins the list after
	        // the loop, so the loop's 70 percent start does not apply to it, and the scroll
	        // handler still moves it.
	        mAnimView_miniWindows.initStartAnimateHeight((int) (mScrollViewHeight * 0.9));  
	        mAnimViews.add(mAnimView_miniWindows);  
	        mAnimView_miniWindows.setVisibility(View.INVISIBLE);  
	        LinearLayout layout_hor=(LinearLayout) findViewById(R.id.feature_horizontal_layout);
	        // These two images also get the top of the horizontal layout that holds them, through
	        // the two-argument overload.
	        mAnimView_multiCore.initStartAnimateHeight(mStartAnimateTop,layout_hor.getTop());
	        mAnimView_preview.initStartAnimateHeight(mStartAnimateTop,layout_hor.getTop());
	        //点缀旋转
	        mAnimView_preview.setAnimation(R.anim.feature_rotate_cricle, R.anim.feature_anim2scale_out);
	        mAnimView_multiCore.setAnimation(R.anim.feature_rotate_cricle, R.anim.feature_anim2scale_out);
	        mAnimView_miniWindows.setAnimation(R.anim.feature_rotate_cricle, R.anim.feature_anim2scale_out);
	    }

	    Bitmap bg_bitmap;
		Bitmap bg_content_bitmap;

		private ImageView welcome_bg;
		private ImageView welcome_content_img;
		private RelativeLayout welcome_bg_layout;
		private View loading_mobo_company;
		private AnimImageView mAnimView_hdOnline;
		WelcomeInfo mWelcomeInfo = null;
		private TextView loading_mobo_skip;
		private TextView loading_mobo_share;

		/**
		 * Handles the background configuration fetch; the result is only cached for later launches
		 * and never changes the screen now showing.
		 */
		OnJsonSuccessReturnListener mOnJsonSuccessReturnListener = new OnJsonSuccessReturnListener() {

			@Override
			public void onSuccess(Object objDeserialized) {
				// Skips caching and downloads when the splash is already closing.
				if(isFinishing()){
					return;
				}
				if (objDeserialized != null && objDeserialized instanceof WelcomeInfo) {
					WelcomeInfo tmpInfo = (WelcomeInfo) objDeserialized;
					// Saves the JSON under the same key that initConfig reads on the next launch.
					SharedPreverenceLib.saveSetting(LoadingActivity.this, data_file_name, new Gson().toJson(objDeserialized));
					// Images are downloaded only on Wi‑Fi and only when both URLs exist; each is
					// passed no view and a target path from the new configuration.
					if(Global.isWifiConnected(LoadingActivity.this)){
						if (tmpInfo.welcome_bg != null && tmpInfo.welcome_content_img != null) {
							new ImageDownloadAndShowLib(null, tmpInfo.getBgImagePath()).execute(tmpInfo.welcome_bg);
							new ImageDownloadAndShowLib(null, tmpInfo.getContentImagePath()).execute(tmpInfo.welcome_content_img);
						}
					}
				}
				
			}

		};

		/**
		 * Starts at TIME and may be replaced by setConfig before the timer is scheduled.
		 */
		int waitingTime = TIME;
		
		Animation flashAnimation;
		String data_file_name = null;
		String language=null;
		/**
		 * When true, ".test" is added to both the cache key and the fetch URL.
		 */
		boolean isTest = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before content is set, and both init paths call
		// setContentView after this.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 无标题
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		if (checkFirstRun()) {
			MoboNetUtil.appInstall(LoadingActivity.this, null);
			initFeatureActivity();
		} else {
			initLoadingWindows();
		}
		// Decompression reports back through handler, which records its completion in preferences.
		new DecompressSoLib().decompress(this, handler,false);
		getConfig();
		MoboNetUtil.actionStart(this, "start_mobo2");
	}

	void getConfig() {
		// Umeng Config
		MobclickAgent.updateOnlineConfig(this);
		// Only a parsed value of 1 turns the tag on; any other value turns it off.
		String mobo_2_tag_enable = MobclickAgent.getConfigParams(this, "mobo_2_tag_enable"); // 获取友盟参数
		if ((Global.parseInt(mobo_2_tag_enable) == 1)) {
			Global.showTag = true;
		} else {
			Global.showTag = false;
		}
	}

	/**
	 * An Intent extra of true shows the tour without touching preferences. Otherwise the stored
	 * flag (default true) is read and then set to false, so only the first launch returns true;
	 * reading must come before saving.
	 */
	public boolean checkFirstRun() {

		boolean isFirstRun = getIntent().getBooleanExtra(SHARED_PRE_FIRST_RUN, false);//Whether the show first run interface
		if (!isFirstRun) {
			SharedPreverenceLib.initSp(this);
			isFirstRun= (Boolean) SharedPreverenceLib.getByKey(SHARED_PRE_FIRST_RUN, true);
			SharedPreverenceLib.saveSetting(this, SHARED_PRE_FIRST_RUN, false);
		}

		return isFirstRun;
	}

	public void initLoadingWindows() {
		// Must run before setConfig, because it loads mWelcomeInfo from the cache.
		initConfig();
		setContentView(R.layout.activity_loading); // 显示start画面

		welcome_bg_layout = (RelativeLayout) findViewById(R.id.welcome_bg_layout);
		welcome_bg = (ImageView) findViewById(R.id.welcome_bg);
		welcome_content_img = (ImageView) findViewById(R.id.welcome_content_img);
		mAnimView_Logo = findViewById(R.id.loading_mobo_logo);
		mAnimView_Enjoy_Txt = findViewById(R.id.loading_mobo_enjoy_txt);
		
		loading_mobo_company = findViewById(R.id.loading_mobo_company);
		loading_mobo_skip = (TextView) findViewById(R.id.loading_mobo_skip);
		loading_mobo_share = (TextView) findViewById(R.id.loading_mobo_share);

		// Both buttons start hidden; setConfig reveals them only when both custom images loaded.
		loading_mobo_skip.setVisibility(View.GONE);
		loading_mobo_share.setVisibility(View.GONE);

		loading_mobo_skip.setOnClickListener(mOnClickListener);
		loading_mobo_share.setOnClickListener(mOnClickListener);
		welcome_bg_layout.setOnClickListener(mOnClickListener);

		// Runs before the timer is scheduled, because it may change waitingTime.
		setConfig();


		if (isBetaVersion && timeLimit()) {
			mNormalDialogLib = new NormalDialogLib(this);
			mNormalDialogLib.setMessage(getString(R.string.time_limit)).setNegativeButton(getString(R.string.cancel)).setPositiveButton(getString(R.string.ok)).setOnNormalDialogButtonClickListener(mOnNormalDialogButtonClickListener)
					.showDialog();
		} else {

			// Without a cached configuration, the logo and text animations play as defaults.
			if ((mWelcomeInfo==null)||mWelcomeInfo.logo_visible == 1) {
				mAnimView_Logo.startAnimation(AnimationUtils.loadAnimation(this, R.anim.loading_scale_in));
			}
			if ((mWelcomeInfo==null)||mWelcomeInfo.enjoy_visible == 1) {
				Animation animatioin = AnimationUtils.loadAnimation(this, R.anim.loading_alpha_in);
				// The text fades in one second after the logo starts.
				animatioin.setStartOffset(1000);
				mAnimView_Enjoy_Txt.startAnimation(animatioin);
			}

			// Lets the back key skip to the main interface; this is set only on the splash path.
			isSkip = true;

			timer.schedule(pauseTimer, waitingTime);
		}
	}
	
	void initConfig(){
		language = Locale.getDefault().getLanguage();

		// For example, a language of "zh" gives "welcome_info", and "en" gives "welcome_info_en".
		data_file_name = (language.contains("zh")) ? "welcome_info" : "welcome_info_en";
		
		if (isTest) {
			data_file_name = data_file_name + ".test";
		}

		String data = SharedPreverenceLib.getByKey(data_file_name, "").toString();

		// When nothing is cached, mWelcomeInfo stays null and the splash uses its layout defaults.
		if (data != null && (!"".equals(data))) {
			Gson gson = new Gson();
			mWelcomeInfo = gson.fromJson(data, WelcomeInfo.class);
		}
		String url;
		if (language.contains("zh")) {
			url = DataSource.welcome_config_json_url;
		} else {
			url = DataSource.welcome_config_json_url_en;
		}
		if (isTest) {
			url = url + ".test";
		}
		// Runs asynchronously; its result reaches mOnJsonSuccessReturnListener, which caches it
		// for the next launch.
		HttpJsonProxy.getProxyBuilder_2().setAction(IHttpProxy.Action.GET).setOnSuccessListener(mOnJsonSuccessReturnListener).setURL(url).setClassOfT(WelcomeInfo.class).setShowLoadingProgress(false).execute();
	}
	
	void setConfig() {
		if (mWelcomeInfo != null) {
			// A value of 1 locks portrait and 0 locks landscape; any other value leaves the
			// orientation alone.
			if(mWelcomeInfo.welcome_orientation==1){
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}else if(mWelcomeInfo.welcome_orientation==0){
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		}
		if(mWelcomeInfo!=null){
			if(mWelcomeInfo.needChangeBg()){
				bg_bitmap = Global.getOriginalBitmap(mWelcomeInfo.getBgImagePath());
				if (bg_bitmap != null) {
					welcome_bg.setImageBitmap(bg_bitmap);
				}
			}
			if (mWelcomeInfo.needChangeBgContent()) {
				bg_content_bitmap = Global.getOriginalBitmap(mWelcomeInfo.getContentImagePath());
				if (bg_content_bitmap != null) {
					welcome_content_img.setImageBitmap(bg_content_bitmap);
				}
			}
			// Visibility overrides apply only when both custom images loaded, so a partly cached
			// set keeps the default logo, text and buttons.
			if (bg_bitmap != null && bg_content_bitmap != null) {
				if (mWelcomeInfo.company_visible == 0) {
					loading_mobo_company.setVisibility(View.INVISIBLE);
				}
				if (mWelcomeInfo.enjoy_visible==0) {
					mAnimView_Enjoy_Txt.setVisibility(View.INVISIBLE);
				}
				if (mWelcomeInfo.logo_visible==0) {
					mAnimView_Logo.setVisibility(View.INVISIBLE);
				}
				if (mWelcomeInfo.show_skip_button==1) {
					loading_mobo_skip.setVisibility(View.VISIBLE);
				}
				if(mWelcomeInfo.shared_text!=null&&(!"".equals(mWelcomeInfo.shared_text))){
					loading_mobo_share.setVisibility(View.VISIBLE);
				}
			}

			if (mWelcomeInfo.welcome_show_time != 0) {
				// Converts seconds to milliseconds, so 3 gives 3000; a value of 0 keeps the 2000
				// ms default.
				waitingTime = mWelcomeInfo.welcome_show_time * 1000;
			}
		}
	}
	
	protected void changeOrientation() {
		// Locks to the sensor-driven variant of the current side; for example, reverse landscape
		// becomes sensor landscape.
		orientation = getScreenOrientation();
		if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		} else if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		} else if (orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		} else if (orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}
	}

	protected int getScreenOrientation() {
		// The rotation is relative to the device's natural orientation, which the pixel sizes
		// below help identify.
		int rotation = getWindowManager().getDefaultDisplay().getRotation();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		int orientation;

		// This branch covers devices whose natural orientation is portrait: upright and taller
		// than wide, or turned and wider than tall. The else branch covers devices whose natural
		// orientation is landscape; for example, a 1280x800 screen at ROTATION_0 maps to
		// landscape.
		if ((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && height > width || (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && width > height) {
			switch (rotation) {
			case Surface.ROTATION_0:
				orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				break;
			case Surface.ROTATION_90:
				orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				break;
			case Surface.ROTATION_180:
				orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
				break;
			case Surface.ROTATION_270:
				orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
				break;
			default:
				orientation = getResources().getConfiguration().orientation;
			}
		} else {
			switch (rotation) {
			case Surface.ROTATION_0:
				orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				break;
			case Surface.ROTATION_90:
				orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				break;
			case Surface.ROTATION_180:
				orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
				break;
			case Surface.ROTATION_270:
				orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
				break;
			default:
				orientation = getResources().getConfiguration().orientation;
			}
		}
		return orientation;
	}

	/**
	 * Returns true once the current time is after the fixed cutoff, which is parsed in the
	 * device's default time zone; a parse failure returns false.
	 */
	boolean timeLimit() {
		String time = "2014-05-01-00-00-00";
		long currentTime = System.currentTimeMillis();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

		try {
			Date currentDate = new Date(currentTime);
			Date date = sdf.parse(time);

			if (currentDate.after(date)) {
				return true;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Cancelling both timers stops tasks from posting to the handler after the activity is gone,
	 * and cached bitmaps are released by their paths.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mNormalDialogLib != null) {
			mNormalDialogLib.dismissDialog();
		}
		timer.cancel();
		animationTimer.cancel();

		if(mWelcomeInfo!=null){
			Global.releaseBitmapOf(mWelcomeInfo.getBgImagePath());
			Global.releaseBitmapOf(mWelcomeInfo.getContentImagePath());
		}
	}
	
	/**
	 * Holds the dot and the arrow from each of the two arrow sets, filled by animateArrowSet.
	 */
	View[] animViews=new View[4];
	int animationPointer=0;
	boolean isSkip=false;
	Timer animationTimer=new Timer();
	
	public void initFeatureActivity(){		
		setContentView(R.layout.activity_feature); //显示start画面
		// The list must exist before findView adds images to it.
		mAnimViews = new ArrayList<AnimImageView>();  
		findView();
		animateArrowSet();	
	}

	/**
	 * Unlike the handler path, this does not check isFinishing first.
	 */
	public void openMainActivity() {
		Intent intent = new Intent();
		intent.setClass(this, MainInterface.class);
		startActivity(intent);
		this.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		finish();
	}
	private void findView(){
		mScrollView = (ObservableScrollView) findViewById(R.id.scrollView1); 
		mAnimArrowViews1=(LinearLayout)findViewById(R.id.feature_animated_set_1);
		mAnimArrowViews2=(LinearLayout)findViewById(R.id.feature_animated_set_2);
		mAnimView_Mobo2 = (AnimImageView) findViewById(R.id.feature_mobo2); 
		mAnimView_NewDecode = (AnimImageView) findViewById(R.id.feature_new_decode);
		mAnimView_UCD = (AnimImageView) findViewById(R.id.feature_ucd);
		mAnimView_multiWindow = (AnimImageView) findViewById(R.id.feature_multiwindows); 
		mAnimView_multiCore = (AnimImageView) findViewById(R.id.feature_multi_core);  
		mAnimView_preview= (AnimImageView) findViewById(R.id.feature_preview); 
		mAnimView_miniWindows=(AnimImageView) findViewById(R.id.feature_mini_windows); 
		ImageButton startBtn = (ImageButton) findViewById(R.id.feature_start_button); 
		//更改语言
		if(getResources().getConfiguration().locale.getCountry().equals("CN")||getResources().getConfiguration().locale.getCountry().equals("TW")){
			//否则为中文
		}else{
			//设置英文
			AnimImageView mobo1 = (AnimImageView) findViewById(R.id.feature_mobo1); 
			// Any country other than CN or TW gets the English drawables for titles, features and
			// the start button.
			mobo1.setImageResource(R.drawable.feature_mobo1_en);
			AnimImageView feature = (AnimImageView) findViewById(R.id.imageView2); 
			feature.setImageResource(R.drawable.feature_title_en);
			AnimImageView moboRank = (AnimImageView) findViewById(R.id.feature_mobo_rank1); 
			moboRank.setImageResource(R.drawable.feature_mobo_rank1_en);
			
			mAnimView_Mobo2.setImageResource(R.drawable.feature_mobo2_en);
			mAnimView_NewDecode.setImageResource(R.drawable.feature_new_decode_en);
			mAnimView_UCD.setImageResource(R.drawable.feature_ucd_en); 
			mAnimView_multiWindow.setImageResource(R.drawable.feature_multiwindows_en);
			AnimImageView more = (AnimImageView) findViewById(R.id.feature_more); 
			more.setImageResource(R.drawable.feature_more_en);
			mAnimView_multiCore.setImageResource(R.drawable.feature_multi_core_en); 
			mAnimView_preview.setImageResource(R.drawable.feature_preview_en);
			mAnimView_miniWindows.setImageResource(R.drawable.feature_mini_windows_en);
			startBtn.setBackgroundResource(R.drawable.feature_btn_start_en);
		}
		
		 // Mini windows is left out here and is appended in onGlobalLayout with its own start
		 // height.
		 mAnimViews.add(mAnimView_Mobo2);  
		 mAnimViews.add(mAnimView_NewDecode);  
		 mAnimViews.add(mAnimView_UCD);  
		 mAnimViews.add(mAnimView_multiWindow);  
		 mAnimViews.add(mAnimView_multiCore);  
		 mAnimViews.add(mAnimView_preview);
		  
	    // The layout callback removes itself on first run, so measurements happen once.
	    mScrollView.getViewTreeObserver().addOnGlobalLayoutListener(this);  
	    mScrollView.setOnScrollChangedListener(this);  
	    startBtn. setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				openMainActivity();
			}
		});
	}
	public void animateArrowSet(){
		// Each set contains views with the same ids, so the search is scoped to each container.
		animViews[0]=mAnimArrowViews1.findViewById(R.id.feature_dot);
		animViews[1]=mAnimArrowViews1.findViewById(R.id.feature_arrow);
		animViews[2]=mAnimArrowViews2.findViewById(R.id.feature_dot);
		animViews[3]=mAnimArrowViews2.findViewById(R.id.feature_arrow);
		flashAnimation= AnimationUtils.loadAnimation(this, R.anim.feature_anim_arrow);
		// Fires at once and then every 900 ms; each tick flashes the next of the four views
		// through the handler.
		animationTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(UPDATE_VIEW);
	
			}
		}, 0, 900);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		 // Back skips to the main interface only on the splash path, where isSkip has been set.
		 if ((keyCode == KeyEvent.KEYCODE_BACK)&&isSkip) {
			 openMainActivity();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

}
