/*
 * Welcome-screen settings that turn image names into local PNG paths and check whether those files
 * exist. Both path getters branch on welcome_bg. The two need methods build on the getters and
 * report true only when a downloaded file is present.
 */
package com.talrolio.moboplayer.android.nil.data.configinfo;

import com.talrolio.moboplayer.android.nil.lib.Global;

import java.io.File;
import java.io.Serializable;

public class WelcomeInfo implements Serializable{
	
	/**
	 * Every int flag defaults to 1 except show_skip_button, which defaults to 0.
	 */
	public int welcome_show_time=1;
	public int logo_visible=1;
	public int enjoy_visible=1;
	public int company_visible=1;
	public int welcome_orientation=1;
	public int show_skip_button=0;
	public String welcome_content_img;
	public String welcome_bg;
	public String welcome_bg_hash;
	public String welcome_action_url;
	public String shared_text;
	
	public String getBgImagePath()
	{
		// For example, when welcome_bg is null the path is Global.welcomeImagePath plus
		// "welcome_bg.png".
		return welcome_bg!=null? Global.welcomeImagePath+Global.getNameOf(welcome_bg)+".png" : Global.welcomeImagePath+"welcome_bg.png";
	}
	
	public String getContentImagePath()
	{
		return welcome_bg!=null? Global.welcomeImagePath+Global.getNameOf(welcome_content_img)+".png" : Global.welcomeImagePath+"welcome_content_img.png";
	}
	
	
	/**
	 * Returns false whenever welcome_bg is null, even if a default image file exists.
	 */
	public boolean needChangeBg()
	{
		if(welcome_bg!=null && new File(getBgImagePath()).exists())
		{
			return true;
		}
		return false;
	}
	
	public boolean needChangeBgContent()
	{
		if(welcome_bg!=null && new File(getContentImagePath()).exists())
		{
			return true;
		}
		return false;
	}

}
