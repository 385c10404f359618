/*
 * Supplies the pages of the main tab pager, FragmentFolderOpen at index 0 and FragmentReadFile at
 * index 1, with the page count fixed by the constructor.
 */
package com.zalsalor.ourcomicviewer.free;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.zalsalor.ourcomicviewer.free.fragments.FragmentFolderOpen;
import com.zalsalor.ourcomicviewer.free.fragments.FragmentReadFile;

/**
 * Pager adapter that creates each page fragment once and reuses it on later getItem calls; a page
 * that the fragment manager restored after the activity was recreated is the one kept.
 */
public class TabsPagerMainAdapter extends FragmentPagerAdapter {
	static final String TAG = "TabsPagerAdapter";
	private Fragment mFragmentSearchFile, mFragmentReadFile;
	/**
	 * Set by the activity to its number of tab icons; getItem returns null for any index other
	 * than 0 or 1.
	 */
	private int mItemCount;
	
	public TabsPagerMainAdapter(int count, FragmentManager fm) {
		super(fm);
		
		mItemCount = count;
	}

	@Override
	public Fragment getItem(int index) {
		Fragment mSelectFragment = null;		
		switch (index) {
			case 0:
				if(mFragmentSearchFile == null){
					mFragmentSearchFile = new FragmentFolderOpen();
				}
				mSelectFragment = mFragmentSearchFile;
				break;
			case 1:
				if(mFragmentReadFile == null){
					mFragmentReadFile = new FragmentReadFile();
				}
				mSelectFragment = mFragmentReadFile;
				break;
		}		
		return mSelectFragment;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// super returns the fragment the manager already holds for this position, or one from
		// getItem. Storing it means later getItem calls from the activity get the instance on
		// screen.
		Fragment fragment = (Fragment) super.instantiateItem(container, position);
		if(position == 0)
			mFragmentSearchFile = fragment;
		else if(position == 1)
			mFragmentReadFile = fragment;
		return fragment;
	}

	@Override
	public int getCount() {
		return mItemCount;
	}
	
	@Override
    public int getItemPosition(Object object) {
        // Reporting POSITION_NONE makes the pager drop and re-instantiate its pages after
        // notifyDataSetChanged instead of keeping them.
        return POSITION_NONE;
    }

}
