/*
 * Hosts a two-page ViewPager whose pages mirror two action-bar tabs: page 0 is the
 * FragmentFolderOpen browser and page 1 is the FragmentReadFile list. Selecting a tab moves the
 * pager, and swiping the pager selects the tab, so the two listeners keep each other in step. On
 * resume, if a stored one-shot flag is set and the load-last-comic setting is on, it opens
 * ImageViewActivity on the first entry of the recent-files table, then clears the flag. The
 * overflow menu and Back both reach into the read-file fragment to show, enable, enter or leave
 * its delete mode.
 */
package com.zalsalor.ourcomicviewer.free;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.zalsalor.ourcomicviewer.free.base.BaseTabActivity;
import com.zalsalor.ourcomicviewer.free.fragments.FragmentReadFile;
import com.zalsalor.ourcomicviewer.free.utils.Preference;

import java.util.ArrayList;

public class TabMainActivity extends BaseTabActivity {
	static final String TAG = "TabMainActivity";
	/**
	 * Page indexes for the tabs: the adapter returns FragmentFolderOpen at 0 and FragmentReadFile
	 * at 1, and tabs are added in the same order.
	 */
	static final int FRAGMENT_SEARCH_FILE = 0;
	static final int FRAGMENT_READ_FILE = 1;

	private ViewPager mViewPager;
	private TabsPagerMainAdapter mPagerAdapter;
	private Context mContext;
	/**
	 * The length of this array sets both the number of tabs and the pager's page count, so tab i
	 * always maps to page i.
	 */
	private int[] mImages = {
			R.drawable.search_icon,
			R.drawable.read_list_icon
	};

	private int[] mTitles = {
			R.string.menu_search_comic,
			R.string.menu_read_file
	};
	/**
	 * Set in onPause and cleared in onResume; goDirectComicViewerActivity returns early while it
	 * is true.
	 */
	boolean mPause = false;
	
	/**
	 * 액션바 탭의 이벤트를 처리하기 위한 리스너
	 */
	ActionBar.TabListener tabListener = new ActionBar.TabListener() {

		/**
		 * 액션바 탭이 선택된 경우에 발생하는 이벤트
		 */
		public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
			// This works because tab positions and page indexes match one to one.
			mViewPager.setCurrentItem(tab.getPosition());
		}
		
		/**
		 * 액션바 탭이 선택되었다가 해제된 경우에 발생하는 이벤트
		 */
		public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		}

		/**
		 * 액션바 탭이 선택된 상태에서, 다시 선택한 경우에 발생하는 이벤트
		 */
		public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		}
		
	};
	
	@Override
	public View createBodyView() {
		// Inflated without a parent because the base class adds it to its own content frame.
		return getLayoutInflater().inflate(R.layout.activity_tab_main, null);
	}

	@Override
	public void initialize(Bundle savedInstanceState) {
		// Runs from the base onCreate after the body view has been added, so findViewById can find
		// the pager below.
		mContext = this;
		
		// 액션바에 탭을 추가하는 부분 
		for(int i = 0; i < mImages.length; i++){
			ActionBar.Tab tab = getActionBar().newTab()
		     	.setIcon(mImages[i]);
			tab.setTabListener(tabListener);
			getActionBar().addTab(tab);
		}		
		mPagerAdapter = new TabsPagerMainAdapter(mImages.length, getSupportFragmentManager());
		
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mPagerAdapter);
				
		// 뷰페이저를 스와이프할때
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Keeps the tab highlight in step with a swipe; the resulting onTabSelected only
				// sets the page that is already shown.
				getActionBar().setSelectedNavigationItem(position);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		
		ActionBar actionBar = getActionBar();
		// Tabs are shown only in tab navigation mode.
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        
		actionBar.setDisplayShowTitleEnabled(true);
		
	}

	@Override
    protected void onResume() {
		// Cleared before the call below, otherwise its early return would block the direct open on
		// every resume that follows a pause.
		mPause = false;
		goDirectComicViewerActivity();
        super.onResume();
    }

    @Override
    protected void onPause() {
    	mPause = true;
        super.onPause();
    }
    
    @Override
	protected void onDestroy() {
    	super.onDestroy();    	
	}
    
    @Override
    public void onBackPressed() {    	
    	// Back first leaves the read-file page's delete mode if it is on and consumes the press;
    	// otherwise, on either page, Back is handled normally.
    	int pos = getActionBar().getSelectedTab().getPosition();
    	if(pos == FRAGMENT_READ_FILE) {
    		// getItem returns the adapter's cached instance, which instantiateItem replaces with
    		// the fragment the pager actually shows.
    		Fragment mSelectFragment = mPagerAdapter.getItem(pos);
    		if(((FragmentReadFile)mSelectFragment).getDelMode()) {
    			((FragmentReadFile)mSelectFragment).setDelMode(false);
    			return;
    		}
    	}
    	super.onBackPressed();
    }
    
    private void goDirectComicViewerActivity() {
		if(mPause)
			return;
		
		// One-shot flag: it is cleared at the end whether or not a viewer was started, so the
		// direct open happens at most once per setting of the flag.
		if(!Preference.getGoDirectComicViewerFlag(mContext))
			return;

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		// Defaults to true when the setting has never been stored.
		boolean loadLastComic = preferences.getBoolean("pref_set_load_last_comic", true);
		if(loadLastComic) {
			ArrayList<ReadFileInfo> tempRrfList = null;	
			tempRrfList = DatabaseHelper.getAllRecentFileInfo(mContext);
			
			// Only the first entry of the returned list is used.
			if(tempRrfList.size() > 0) {
				Intent goViewer = new Intent(this,ImageViewActivity.class);
				Bundle myDataAdd = new Bundle();
				// The viewer receives the folder and the file name as separate extras, under the
				// same keys FragmentFolderOpen uses.
				myDataAdd.putString("path_name", tempRrfList.get(0).getmPathName() );	
				myDataAdd.putString("file_name", tempRrfList.get(0).getmFileName() );	
				goViewer.putExtras(myDataAdd);
				startActivity(goViewer);
			}
		}
		
		Preference.setGoDirectComicViewerFlag(mContext, false);
	}
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.tab_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
            return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	int pos = 0;
    	Fragment mSelectFragment;
    	// Tapping the overflow item adjusts its submenu before it opens. Entry 0 is hidden on the
    	// search page. On the read-file page it is enabled only when the fragment reports at least
    	// one item.
    	if(item.getItemId() == R.id.action_overflow) {
    		pos = getActionBar().getSelectedTab().getPosition();
    		showhidwMenuItem(pos, item);
    		if(pos == FRAGMENT_READ_FILE) {		    			    		
        		mSelectFragment = mPagerAdapter.getItem(pos);
        		if(((FragmentReadFile)mSelectFragment).getItemSize() > 0) {
	    			item.getSubMenu().getItem(0).setEnabled(true);
		    	} else {
		    		item.getSubMenu().getItem(0).setEnabled(false);
		    	}
    		}
    	} else {    		
        	// Every other menu id goes to execOptionMenu.
        	execOptionMenu(item.getItemId());
    	}
    	// Returns true for every item, so no selection is passed on.
    	return true;
    }
    
    private void showhidwMenuItem(int pos, MenuItem item) {
    	if(pos == FRAGMENT_SEARCH_FILE) {		
			// Submenu entry 0 is hidden on page 0 and shown on any other page.
			item.getSubMenu().getItem(0).setVisible(false);
    	} else {
			item.getSubMenu().getItem(0).setVisible(true);
    	}
    }
    
    private void execOptionMenu(int menuId) {
    	Fragment mSelectFragment;
		
		switch(menuId) {
			case R.id.action_settings:			
				Intent advanced_settings = new Intent(this, AdvancedSettingActivity.class);
				startActivity(advanced_settings);
				break;	
			case R.id.action_delete:
				// Always targets the read-file fragment, whatever tab is selected; the entry is
				// only visible there because of showhidwMenuItem.
				mSelectFragment = mPagerAdapter.getItem(FRAGMENT_READ_FILE);
				((FragmentReadFile)mSelectFragment).setDelMode(true);
				break;
			default:
				break;
		}
    }
}
