/*
 * Base activity for tabbed screens: it colors the action bar and builds a root layout with a
 * content frame and an ad frame. It puts the subclass's body view into the content frame, then
 * calls the subclass's initialize. After that it creates an ad controller in the ad frame. The
 * controller is paused, resumed and destroyed along with the activity.
 */
package com.zalsalor.ourcomicviewer.free.base;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zalsalor.ourcomicviewer.free.AdsController7;
import com.zalsalor.ourcomicviewer.free.R;

public abstract class BaseTabActivity extends FragmentActivity {
	
	private AdsController7 mAdsController;
	private static String TAG = "BaseActivity";
	private Context mContext;
	/**
	 * Lets onResume resume the ad only after a pause, so the first resume after creation leaves
	 * the freshly started ad alone.
	 */
	private boolean mPause;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The same action bar color is applied to the main, split and stacked bars.
		getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.actionbar_color)));
		getActionBar().setSplitBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.actionbar_color)));
		getActionBar().setStackedBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.actionbar_color)));
		
		mContext = this;
		
		ViewGroup rootView = (ViewGroup)getLayoutInflater().inflate(R.layout.activity_ads_base, null);
		setContentView(rootView);
		
		final FrameLayout contentLayout = (FrameLayout)rootView.findViewById(R.id.content_layout);
		// createBodyView runs before initialize, so views it inflates are already attached when
		// initialize looks them up.
		contentLayout.addView(createBodyView());
		initialize(savedInstanceState);
		
		mAdsController = new AdsController7(mContext);
		// Started only after initialize has returned.
		mAdsController.startAdview(mContext, (FrameLayout)rootView.findViewById(R.id.ads_layout));
		
	}
	
	public abstract View createBodyView();
	public abstract void initialize(Bundle savedInstanceState);
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		// Clears the flag before resuming, so each pause is matched by at most one resume call.
		if(mPause) {
			mPause = false;
			if(mAdsController != null)
				mAdsController.resumAdview();
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		mPause = true;
		if(mAdsController != null)
			mAdsController.pauseAdview();
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The ad is destroyed after super.onDestroy.
		if(mAdsController != null)
			mAdsController.destroyAdview();
	}

}
