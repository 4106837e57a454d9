/*
 * Builds a three-page swipeable about screen: a software-info page with version, release date and
 * contact links, a feedback form, and a changelog page shown in a WebView. onCreate picks a
 * locale-dependent placeholder for the problem type before onCreateView inflates the pages into
 * viewList, binds their widgets and hands viewList to an inline PagerAdapter whose tab titles come
 * from titleRes. The problem type is shared state: a type-selection dialog writes it through
 * setTypeString, and submit refuses to send while it still equals the placeholder. After a
 * successful submission, submitHandler keeps the submit button locked for a short delay.
 */
package com.talrolio.moboplayer.android.nil.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrolio.moboplayer.android.nil.MainInterface;
import com.talrolio.moboplayer.android.nil.R;
import com.talrolio.moboplayer.android.nil.data.feedback.FeedbackSubmitResult;
import com.talrolio.moboplayer.android.nil.lib.Global;
import com.talrolio.moboplayer.android.nil.utils.net.OnJsonSuccessReturnListener;
import com.talrolio.moboplayer.android.nil.utils.serverinterfaces.FeedbackInterfaces;
import com.talrolio.moboplayer.android.nil.view.FeedbackSelectTypeDialog;
import com.talrolio.moboplayer.android.nil.view.ProtectedViewPager;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.Locale;

public class About extends BaseFragment{
	
	ViewPager mainViewPager;

	/**
	 * Tab titles by page position; getPageTitle indexes this array with the pager position, so its
	 * order must match the order in which pages are added to viewList in onCreateView.
	 */
	int[] titleRes={
			R.string.about_info
			,R.string.about_feedback
			,R.string.about_about
	};
	
	PagerAdapter mainPagerAdapter;
	/**
	 * Pre-built page views owned by this fragment: index 0 is info, 1 is feedback and 2 is the
	 * changelog. The adapter adds and removes these same instances, and every get() index in
	 * onCreateView depends on this order.
	 */
	ArrayList<View>viewList=new ArrayList<View>();
	
	TabPageIndicator pageIndicator;
	
	EditText feedbackInput;
	EditText connectionInput;
	
	Button selectTypeButton;
	Button submitFeedbackButton;
	/**
	 * Currently chosen problem type; it starts equal to defaultStr, which submit treats as nothing
	 * chosen.
	 */
	String typeStr;
    static final String defaultStrCns = "请选择问题类型";
    static final String defaultStrEn = "Please select your problem type";
	/**
	 * Placeholder chosen per locale in onCreate; submit compares typeStr against it by value.
	 */
	String defaultStr;
	
	public About() {
		super();
	}
	
	/**
	 * Creates the fragment through the no-argument constructor and puts the screen width into its
	 * arguments under the key WIDTH, which the framework keeps when it re-creates the fragment.
	 */
	public static About getInstance(int screenWidth,MainInterface mi){
		About w=new About();
        Bundle args = new Bundle();
        args.putInt("WIDTH", screenWidth);
        w.setArguments(args);
		return w;
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        Locale curLocal = Locale.getDefault();
        // Any language code containing "zh" gets the Chinese prompt; every other locale falls back
        // to the English one.
        if (curLocal.getLanguage().contains("zh")) {
            defaultStr = defaultStrCns;
        } else {
            defaultStr = defaultStrEn;
        }
		// Set on every onCreate, so a newly created fragment starts with no type chosen.
		typeStr=defaultStr;
	}
	
	/**
	 * Called by the type dialog, which receives this fragment when it is opened. Requires
	 * onCreateView to have run first, because setTypeText writes to selectTypeButton.
	 */
	public void setTypeString(String type){
		typeStr=type;
		setTypeText();
	}
	
	private void setTypeText(){
		selectTypeButton.setText(typeStr);
	}
	
	WebView about_changelog_content;
	
	/**
	 * Reads both text fields, then either asks the user to pick a type or sends content, type and
	 * contact text to the server; empty fields are sent as empty strings.
	 */
	private void submit(){
		String content=feedbackInput.getText().toString();
		String connection=connectionInput.getText().toString();
		if(typeStr.equals(defaultStr)){
			showToast(getString(R.string.feedback_choose_type_small));
		}
		else{
			// Runs once the server's JSON reply has been deserialized and casts it to
			// FeedbackSubmitResult. A result_code of 0 means accepted; any other code shows
			// error_msg appended to the failure text.
			OnJsonSuccessReturnListener osrl=new OnJsonSuccessReturnListener() {
				public void onSuccess(Object objDeserialized) {
					result=(FeedbackSubmitResult) objDeserialized;
					if(result.result_code==0){
						showToast(getString(R.string.submit_success));
                        // disable the button for a short while after a successful submit
                        submitFeedbackButton.setEnabled(false);
                        submitFeedbackButton.setBackgroundColor(Color.GRAY);
                        submitFeedbackButton.setText(R.string.feedback_submit_wait);
                        // After 1111 ms this undoes the three changes above: it re-enables the
                        // button and restores the green background drawable and the normal label.
                        submitHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                submitFeedbackButton.setEnabled(true);
                                submitFeedbackButton.setBackgroundResource(R.drawable.button_common_green);
                                submitFeedbackButton.setText(R.string.feedback_submit);
                            }
                        },1111);
					}
					else{
						showToast(getTextToString(R.string.submit_fail)+":"+result.error_msg);
					}
				}
			};
			// The reply arrives later through osrl; nothing after this call waits for it.
			FeedbackInterfaces.submitFeedback(content,typeStr,connection, osrl, mi);
		}
	}
	
	/**
	 * Last deserialized server reply, overwritten on each success callback.
	 */
	FeedbackSubmitResult result;
	
	public static final int SUBMIT_TIME_INTIVAL=30*1000;
	public static final int ENABLE_SUBMIT_BUTTON=1;
	public static final int last_summit_time=0;
	/**
	 * Created on the thread that constructs the fragment, normally the main thread, so the delayed
	 * re-enable runs where the views may be touched.
	 */
	public Handler submitHandler=new Handler();
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.StyledIndicators);//包装原主题并替换指定参数
	    // clone the inflater using the ContextThemeWrapper 
	    LayoutInflater localInflater = inflater.cloneInContext(contextThemeWrapper);//重新克隆主题的语言环境
	    // Inflated with attachToRoot false because the fragment framework attaches the returned
	    // view to container itself.
	    View layout=localInflater.inflate(R.layout.about_fragment, container, false);
		
		mainViewPager=(ProtectedViewPager)layout.findViewById(R.id.about_viewpager);
		pageIndicator=(TabPageIndicator)layout.findViewById(R.id.about_indicator);
		
		// The pages are inflated from mi rather than from the themed inflater, so only the outer
		// layout, which holds the tab indicator, gets the StyledIndicators theme.
		LayoutInflater ll=LayoutInflater.from(mi);
		// Cleared first because onCreateView runs again each time the view is rebuilt; appending
		// would leave stale pages and shift the index-based lookups below.
		viewList.clear();
		viewList.add(ll.inflate(R.layout.about_softwareinfo, null));
		viewList.add(ll.inflate(R.layout.about_feedback, null));
		viewList.add(ll.inflate(R.layout.about_changelog, null));
		
		// The four feedback widgets live in page 1. The changelog WebView lives in page 2 and must
		// be bound before readHtmlFormAssets uses it.
		feedbackInput=(EditText)viewList.get(1).findViewById(R.id.about_feedback_input);
		connectionInput=(EditText)viewList.get(1).findViewById(R.id.about_feedback_connect);
		submitFeedbackButton=(Button)viewList.get(1).findViewById(R.id.about_feedback_submit);
		selectTypeButton=(Button)viewList.get(1).findViewById(R.id.about_feedback_selectbutton);
		about_changelog_content=(WebView)viewList.get(2).findViewById(R.id.about_changelog_content);
		readHtmlFormAssets();

		// Shows the placeholder, or a type chosen earlier, on the freshly inflated button.
		setTypeText();
		
		submitFeedbackButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				submit();
			}
		});
		
		selectTypeButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The dialog gets this fragment so that its choice can come back through
				// setTypeString.
				FeedbackSelectTypeDialog f=new FeedbackSelectTypeDialog(mi,R.style.FeedbackSelectDialog,About.this);
				f.show();
			}
		});
		
		TextView homepage=(TextView)viewList.get(0).findViewById(R.id.about_softwareinfo_homepage);
		TextView mail=(TextView)viewList.get(0).findViewById(R.id.about_softwareinfo_email);
		TextView feedbackMail=(TextView)viewList.get(0).findViewById(R.id.about_softwareinfo_feedbackemail);
		TextView weibo=(TextView)viewList.get(0).findViewById(R.id.about_softwareinfo_weibo);
		TextView version=(TextView)viewList.get(0).findViewById(R.id.about_version);
        TextView dateTextView = (TextView) viewList.get(0).findViewById(R.id.about_release_date);
		TextView qq=(TextView)viewList.get(0).findViewById(R.id.about_softwareinfo_qq);
		TextView tel=(TextView)viewList.get(0).findViewById(R.id.about_softwareinfo_tel);
		ImageView moboImage=(ImageView)viewList.get(0).findViewById(R.id.about_moboimg);
		// Logo sized against a 480-wide reference, multiplying before dividing. For screenWidth
		// 720 it is 720*166/480 = 249 wide and 720*113/480 = 169 tall, since integer division
		// truncates 169.5.
		moboImage.setLayoutParams(new LinearLayout.LayoutParams(screenWidth*166/480,screenWidth*113/480));

        dateTextView.setText(getString(R.string.release_date));
		String versionStr="";
        try {
            // versionName comes from the installed package info; if the lookup fails, the label
            // shows only the prefix and a colon.
            versionStr=mi.getPackageManager().getPackageInfo(mi.getPackageName(), 0).versionName;
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        version.setText(getTextToString(R.string.about_version)+":"+versionStr);
		homepage.setText(getTextToString(R.string.about_homepage));
		homepage.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
		        // Each link handler catches exceptions, so a device with no activity for the
		        // intent logs a stack trace instead of crashing.
		        try {
                    Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example"));
                    startActivity(it);
                } catch (Exception e) {
                    e.printStackTrace();
                }
			}
		});
		mail.setText(getTextToString(R.string.about_email));
		mail.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try {
                    // ACTION_SEND with type text/plain, wrapped in a chooser, lets the user pick
                    // any app that handles the message.
                    Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                    String[] recipients = {"support@vendor.example",""};
                    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, recipients);
                    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Test");
                    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "This is email's message");
                    emailIntent.setType("text/plain");
                    startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                
			}
		});
		feedbackMail.setText(getTextToString(R.string.about_feedbackemail));
		feedbackMail.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
                try {
                    Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                    String[] recipients = {"feedback@vendor.example",""};
                    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, recipients);
                    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Test");
                    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "This is email's message");
                    emailIntent.setType("text/plain");
                    startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                } catch (Exception e) {
                    e.printStackTrace();
                }
			}
		});
		weibo.setText(getTextToString(R.string.about_weibo));
		weibo.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try {
                    Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse("http://e.weibo.com/examplevendor"));
                    startActivity(it);
                } catch (Exception e) {
                    e.printStackTrace();
                }
			}
		});
		qq.setText(getTextToString(R.string.about_qq));
		tel.setText(getTextToString(R.string.about_tel));
		tel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
                try{
                // ACTION_CALL places the call directly instead of opening the dialer and needs the
                // CALL_PHONE permission; a denied permission throws and is caught below.
                Intent intent=new Intent(Intent.ACTION_CALL,
                        Uri.parse("tel:055501234567"));
                startActivity(intent);
                }
                catch(Exception e){
                    e.printStackTrace();
                }
			}
		});
		
		// Only logs scroll offsets and scroll-state changes; selecting a page triggers nothing.
		mainViewPager.setOnPageChangeListener(new OnPageChangeListener() {
			public void onPageSelected(int arg0) {
			}
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				Log.e("onPageScrolled", arg0+"");
			}
			public void onPageScrollStateChanged(int arg0) {
				Log.e("onPageScrollStateChanged", arg0+"");
			}
		});
		
		// The adapter must exist before setAdapter. The indicator is attached last because it
		// reads the pager's adapter to build its tabs.
		initMainPagerAdapter();
		mainViewPager.setAdapter(mainPagerAdapter);
		pageIndicator.setViewPager(mainViewPager);
		
		
		return layout;
	}
	
	/**
	 * The adapter serves the fixed viewList. instantiateItem attaches the pre-built page and
	 * returns the view itself as its key, which is why isViewFromObject can compare by identity.
	 */
	public void initMainPagerAdapter(){
		mainPagerAdapter=new PagerAdapter() {
			public int getItemPosition(Object object) {
				return super.getItemPosition(object);
			}
			public Object instantiateItem(View container, int position) {
				((ViewPager)container).addView(viewList.get(position));
				return viewList.get(position);
			}
			public void finishUpdate(View container) {
			}
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Only detaches the view, so the same instance can be added again when the user
				// swipes back.
				container.removeView(viewList.get(position));
			}
			public int getCount() {
				return viewList.size();
			}
			public boolean isViewFromObject(View view, Object object) {
				return view==object;
			}
			
			@Override
			public CharSequence getPageTitle(int position) {
				// position indexes titleRes directly, so getCount, which is the viewList size,
				// must not exceed its three entries.
				return getTextToString(titleRes[position]);
			}
		};
	}
	
	@Override
	public void onResume() {
		super.onResume();
        // Runs each time the fragment becomes visible: sets the action-bar title and menu style,
        // and records the title in thisFragmentInfo.
        mi.getSupportActionBar().setTitle(getTextToString(R.string.about_title));
        mi.changeMenuStyle(7);
        thisFragmentInfo=new FragmentInfo(getString(R.string.about_title), 0);
	}
	
	/**
	 * Picks the plain-text changelog with the same "zh" rule and decodes it as UTF-8. Any failure,
	 * such as a missing asset, is logged and yields an empty string.
	 */
	String getChangelog(){
		try{
            String changelog_file_name = "";
            Locale curLocal = Locale.getDefault();
            if (curLocal.getLanguage().contains("zh")) {
                changelog_file_name = "changelog.txt";
            } else {
                changelog_file_name = "changelog_en.txt";
            }
			return Global.getString(getActivity().getAssets().open(changelog_file_name),"UTF-8");
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return "";
	}
	
	/**
	 * Points the WebView at the locale's HTML changelog in the assets html folder through a file
	 * URL, so the WebView reads the file itself.
	 */
	private void readHtmlFormAssets(){
        String changelog_file_name = "";
        Locale curLocal = Locale.getDefault();
        if (curLocal.getLanguage().contains("zh")) {
            changelog_file_name = "changelog.html";
        } else {
            changelog_file_name = "changelog_en.html";
        }
        
		about_changelog_content.getSettings();
        // Color 0 is fully transparent, so the page background shows through the WebView.
        about_changelog_content.setBackgroundColor(0);
		about_changelog_content.loadUrl("file:///android_asset/html/"+changelog_file_name);
	}
}
