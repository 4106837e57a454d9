/*
 * Builds a three-tab about screen with a software-info page, a feedback form and an announcement
 * page. The screen width and host come in through the constructor. onCreate picks the
 * locale-dependent placeholder for the problem type, then onCreateView inflates the pages into
 * viewList, binds their widgets, and wires an inline PagerAdapter and a tab indicator over them.
 * submit sends the form through FeedbackInterfaces only once setTypeString has stored a type other
 * than the placeholder.
 */
package com.talrolio.moboplayer.android.nil.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrolio.moboplayer.android.nil.MainInterface;
import com.talrolio.moboplayer.android.nil.R;
import com.talrolio.moboplayer.android.nil.data.feedback.FeedbackSubmitResult;
import com.talrolio.moboplayer.android.nil.utils.net.OnJsonSuccessReturnListener;
import com.talrolio.moboplayer.android.nil.utils.serverinterfaces.FeedbackInterfaces;
import com.talrolio.moboplayer.android.nil.view.ProtectedViewPager;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.Locale;

public class About_online_version extends BaseFragment{
	
	ViewPager mainViewPager;

	/**
	 * Tab titles by page position; getPageTitle indexes this array with the pager position, so it
	 * must stay in the same order as viewList.
	 */
	int[] titleRes={
			R.string.about_info
			,R.string.about_feedback
			,R.string.about_annoucement
	};
	
	PagerAdapter mainPagerAdapter;
	/**
	 * Pre-built pages: index 0 is info, 1 is feedback and 2 is the announcement; every get() index
	 * in onCreateView relies on this order.
	 */
	ArrayList<View>viewList=new ArrayList<View>();
	
	TabPageIndicator pageIndicator;
	
	EditText feedbackInput;
	EditText connectionInput;
	
	Button selectTypeButton;
	Button submitFeedbackButton;
	String typeStr;
    static final String defaultStrCns = "请选择问题类型";
    static final String defaultStrEn = "Please select your problem type";
	String defaultStr;
	
	/**
	 * Hands the screen width and host to BaseFragment through the constructor instead of through
	 * fragment arguments.
	 */
	public About_online_version(int screenWidth,MainInterface mi) {
		super(screenWidth,mi);
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        Locale curLocal = Locale.getDefault();
        // Any language code containing "zh" selects the Chinese prompt; every other locale uses
        // the English one.
        if (curLocal.getLanguage().contains("zh")) {
            defaultStr = defaultStrCns;
        } else {
            defaultStr = defaultStrEn;
        }
		typeStr=defaultStr;
	}
	
	/**
	 * Stores the chosen type and relabels the button; onCreateView must have bound
	 * selectTypeButton first.
	 */
	public void setTypeString(String type){
		typeStr=type;
		setTypeText();
	}
	
	private void setTypeText(){
		selectTypeButton.setText(typeStr);
	}
	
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
			OnJsonSuccessReturnListener osrl=new OnJsonSuccessReturnListener() {
				// Casts the deserialized reply to FeedbackSubmitResult; a result_code of 0 shows
				// success, and any other code shows the failure text followed by error_msg.
				public void onSuccess(Object objDeserialized) {
					result=(FeedbackSubmitResult) objDeserialized;
					if(result.result_code==0){
						showToast(getString(R.string.submit_success));
					}
					else{
						showToast(getTextToString(R.string.submit_fail)+":"+result.error_msg);
					}
				}
			};
			// The reply arrives later through osrl; nothing here waits for it or changes the
			// button.
			FeedbackInterfaces.submitFeedback(content,typeStr,connection, osrl, mi);
		}
	}
	
	FeedbackSubmitResult result;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.StyledIndicators);//包装原主题并替换指定参数
	    // clone the inflater using the ContextThemeWrapper 
	    LayoutInflater localInflater = inflater.cloneInContext(contextThemeWrapper);//重新克隆主题的语言环境
	    // attachToRoot is false because the fragment framework adds the returned view to container
	    // itself.
	    View layout=localInflater.inflate(R.layout.about_fragment, container, false);
		
		mainViewPager=(ProtectedViewPager)layout.findViewById(R.id.about_viewpager);
		pageIndicator=(TabPageIndicator)layout.findViewById(R.id.about_indicator);
		
		// Pages come from mi's inflater, so only the outer layout with the indicator uses the
		// StyledIndicators theme.
		LayoutInflater ll=LayoutInflater.from(mi);
		// Cleared because onCreateView runs again whenever the view is rebuilt; appending would
		// shift the indices used below.
		viewList.clear();
		viewList.add(ll.inflate(R.layout.about_softwareinfo, null));
		viewList.add(ll.inflate(R.layout.about_feedback, null));
		viewList.add(ll.inflate(R.layout.about_annoucement, null));
		
		feedbackInput=(EditText)viewList.get(1).findViewById(R.id.about_feedback_input);
		connectionInput=(EditText)viewList.get(1).findViewById(R.id.about_feedback_connect);
		submitFeedbackButton=(Button)viewList.get(1).findViewById(R.id.about_feedback_submit);
		selectTypeButton=(Button)viewList.get(1).findViewById(R.id.about_feedback_selectbutton);
		// Sized from the screen width: at 720 the button is 720*2/5 = 288 wide and 720*1/7 = 102
		// tall, since integer division drops the 0.86.
		selectTypeButton.setLayoutParams(new LinearLayout.LayoutParams(screenWidth*2/5, screenWidth*1/7));

		// Puts the placeholder, or a type set earlier, on the freshly inflated button.
		setTypeText();
		
		submitFeedbackButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				submit();
			}
		});
		
		selectTypeButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
			}
		});
		
		TextView homepage=(TextView)viewList.get(0).findViewById(R.id.about_softwareinfo_homepage);
		TextView mail=(TextView)viewList.get(0).findViewById(R.id.about_softwareinfo_email);
		TextView feedbackMail=(TextView)viewList.get(0).findViewById(R.id.about_softwareinfo_feedbackemail);
		TextView weibo=(TextView)viewList.get(0).findViewById(R.id.about_softwareinfo_weibo);
		TextView version=(TextView)viewList.get(0).findViewById(R.id.about_version);
		TextView releaseDate=(TextView)viewList.get(0).findViewById(R.id.about_release_date);
		TextView qq=(TextView)viewList.get(0).findViewById(R.id.about_softwareinfo_qq);
		TextView tel=(TextView)viewList.get(0).findViewById(R.id.about_softwareinfo_tel);
		ImageView moboImage=(ImageView)viewList.get(0).findViewById(R.id.about_moboimg);
		// Logo scaled against a 480-wide reference: at 720 it is 249 by 169, because 169.5
		// truncates.
		moboImage.setLayoutParams(new LinearLayout.LayoutParams(screenWidth*166/480,screenWidth*113/480));

		// The release date is looked up through getMetaStr with the key RELEASE_DATE rather than
		// from a string resource.
		releaseDate.setText(getMetaStr("RELEASE_DATE"));
		String versionStr="";
        try {
            // If the package lookup fails, versionStr stays empty and the label shows only the
            // prefix and a colon.
            versionStr=mi.getPackageManager().getPackageInfo(mi.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        version.setText(getTextToString(R.string.about_version)+":"+versionStr);
		homepage.setText(getTextToString(R.string.about_homepage));
		homepage.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
		        // These handlers start their activities without a try block, so an
		        // ActivityNotFoundException or a permission error propagates out of onClick.
		        Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example"));
		        startActivity(it);
			}
		});
		mail.setText(getTextToString(R.string.about_email));
		mail.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
                // ACTION_SEND with type text/plain inside a chooser lets the user pick any app
                // that handles the message.
                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                String[] recipients = {"support@vendor.example",""};
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, recipients);
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Test");
                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "This is email's message");
                emailIntent.setType("text/plain");
                startActivity(Intent.createChooser(emailIntent, "Send mail..."));
			}
		});
		feedbackMail.setText(getTextToString(R.string.about_feedbackemail));
		feedbackMail.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                String[] recipients = {"feedback@vendor.example",""};
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, recipients);
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Test");
                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "This is email's message");
                emailIntent.setType("text/plain");
                startActivity(Intent.createChooser(emailIntent, "Send mail..."));
			}
		});
		weibo.setText(getTextToString(R.string.about_weibo));
		weibo.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
		        Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse("http://e.weibo.com/examplevendor"));
		        startActivity(it);
			}
		});
		qq.setText(getTextToString(R.string.about_qq));
		tel.setText(getTextToString(R.string.about_tel));
		tel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
                // ACTION_CALL places the call directly and needs the CALL_PHONE permission.
                Intent intent=new Intent(Intent.ACTION_CALL,
                 Uri.parse("tel:055501234567"));
                 startActivity(intent);
			}
		});
		
		mainViewPager.setOnPageChangeListener(new OnPageChangeListener() {
			public void onPageSelected(int arg0) {
			}
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		
		// The adapter must be set before the indicator is attached, because the indicator builds
		// its tabs from the pager's adapter.
		initMainPagerAdapter();
		mainViewPager.setAdapter(mainPagerAdapter);
		pageIndicator.setViewPager(mainViewPager);
		
		
		return layout;
	}
	
	/**
	 * The adapter serves the fixed viewList and returns each page view as its own key, which is
	 * why isViewFromObject compares by identity.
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
				// Only detaches the page, so the same view can be added again when the user swipes
				// back.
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
				// position indexes titleRes directly, so viewList must not hold more than its
				// three entries.
				return getTextToString(titleRes[position]);
			}
		};
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs each time the fragment becomes visible: sets the title through mi's helper, applies
		// the menu style and records the title in thisFragmentInfo.
		mi.setActionBarTitle(mi.getSupportActionBar(), getString(R.string.about_title));
		mi.changeMenuStyle(7);
        thisFragmentInfo=new FragmentInfo(getString(R.string.about_title), 0);
	}
}
