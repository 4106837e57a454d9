package com.talrolio.moboplayer.android.nil.fragment;

import com.talrolio.moboplayer.android.nil.MainInterface;
import com.talrolio.moboplayer.android.nil.R;
import com.zaltatro.fanxing.core.livehall.activity.LiveHallListFragment;

/**
 * The hosting MainInterface is passed in through the constructor (or taken in onAttach when
 * Android re-creates the fragment) and used on every resume.
 */
public class YouShow extends LiveHallListFragment {
	MainInterface mi;
    public YouShow() {
    }

    @Override
    public void onAttach(android.content.Context context) {
    	super.onAttach(context);
    	mi = (MainInterface) context;
    }

    public YouShow(MainInterface mi)
    {
    	this.mi = mi;
    }
    

	@Override
	public void onResume() {
		super.onResume();
		// Runs after super, so the title and menu style are set each time this fragment resumes.
		mi.setActionBarTitle(mi.getSupportActionBar(), getString(R.string.menu_title_youshow));
		mi.changeMenuStyle(1);
	}
    
    
}
