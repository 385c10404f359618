/*
 * Shows a banner ad in a FrameLayout the caller supplies. When the device's nation code is "kr" it
 * rotates between two networks, Adam and AdMob; elsewhere it shows AdMob alone. In "kr" a Handler
 * fires every 30 seconds, and each tick counts toward the shown network's quota read from
 * SharedPreferences. Reaching the quota, or a load failure, switches visibility to the next
 * enabled network, while both views stay in the layout and the hidden one is paused. The static
 * methods store the quotas, ad IDs and first network: parsorControlText fills them from a JSON
 * string, and the constructor reads them.
 */
package com.zalsalor.ourcomicviewer.free;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.zalsalor.ourcomicviewer.free.utils.Utilities;

import net.daum.adam.publisher.AdView;
import net.daum.adam.publisher.AdView.AnimationType;
import net.daum.adam.publisher.impl.AdError;

import org.json.JSONObject;

public class AdsController7  {
	static final boolean mLog = false;
	static final String TAG = "AdsController7";
	
	/**
	 * Indices into the per-network arrays and values of mAdShow; KIND_MAX_ADS is the array length
	 * and the bound for rotation and for a stored first_ad.
	 */
	static final int KIND_ADAM = 0;
	static final int KIND_ADMOB = 1;
	static final int KIND_MAX_ADS = 2;
	
	/**
	 * Interval of the rotation timer; each tick adds one to loadCnt, so a network's count is how
	 * many intervals it stays on screen.
	 */
	static final int ADS_LOAD_TIME = 30*1000; // 30 seconds
	private Context mContext;
	private boolean isKorean;
	/**
	 * Set by pauseAdview; resumAdview does nothing until it is true.
	 */
	private boolean mPause;
	
	/**
	 * Counts timer ticks since the current network was selected, while mAdShow holds the KIND_
	 * value of the network whose view is visible.
	 */
	private int loadCnt = 0;
	private int mAdShow;
	/**
	 * Ticks each network stays visible, indexed by KIND_; both arrays are created only in "kr",
	 * and every method that reads them runs only on the "kr" path.
	 */
	private int[] mClinkCntByNetWork;
	private String[] mAdIdByNetWork;
	
	private AdView mAdam_adView = null;
	private com.google.android.gms.ads.AdView mAdmob_adView = null;
	
	/**
	 * Created only in "kr"; it runs mTimeCheckRunnable on the thread that constructed the
	 * controller.
	 */
	private Handler mTimeCheckHandler;
	
	public AdsController7(Context context){
		mContext = context;
		isKorean = false;

		mPause = false;
		
		// The nation code is checked once here, and isKorean then selects the path taken in the
		// other methods.
		if(Utilities.getNationCode(mContext).equals("kr")){
			isKorean = true;
			
			if(mTimeCheckHandler == null){
				mTimeCheckHandler = new Handler();
			}
			/////////////////////////////////////////////
			//	Init Ads Count And AdID 
			/////////////////////////////////////////////			
			mAdIdByNetWork = new String[KIND_MAX_ADS];
			mClinkCntByNetWork = new int[KIND_MAX_ADS];			
			
			// A count of zero or less leaves that network's view null and skips it in rotation; if
			// both are zero, no banner is shown.
			mClinkCntByNetWork[KIND_ADAM] = getAdamCount(context);
			mClinkCntByNetWork[KIND_ADMOB] = getAdmobCount(context);
			
			mAdIdByNetWork[KIND_ADAM] = getAdamID(context);
			mAdIdByNetWork[KIND_ADMOB] = getAdmobID(context);
			
			// A view is built only for a network with a positive count, so mAdam_adView can stay
			// null and each later use checks for that.
			if(mClinkCntByNetWork[KIND_ADAM] > 0){
				initAdam(context);
			}
			if(mClinkCntByNetWork[KIND_ADMOB] > 0){
				initAdmob(context);
			}
			
			getFirstShowAds(context);
			
			// The first tick comes 30 seconds after construction; later ticks are re-posted by
			// increaseAdsLoadCount.
			mTimeCheckHandler.postDelayed(mTimeCheckRunnable, ADS_LOAD_TIME);
		}else{
			// Outside "kr" AdMob is created and shown at once, with no timer or rotation.
			initAdmob(context);
			mAdmob_adView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Clears the layout and adds the views full width with wrapped height; a view can have only
	 * one parent, so they must not still be attached elsewhere. In "kr" setAdsVisiblity then
	 * leaves just the selected one visible.
	 */
	public void startAdview(Context context, FrameLayout layout){
		layout.removeAllViews();
		FrameLayout.LayoutParams parms = 
				new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		if(isKorean){
			if(mAdam_adView != null){
				layout.addView(mAdam_adView, parms);
			}
			setAdsVisiblity();
		}
		
		if(mAdmob_adView != null)
			layout.addView(mAdmob_adView, parms);
	}
	
	/**
	 * After a pause, "kr" restarts rotation from the stored first network with the tick count at
	 * zero and posts the timer again, whose pending run pauseAdview removed; elsewhere only AdMob
	 * resumes.
	 */
	public void resumAdview(){
		if(mPause){
			if(isKorean){
				getFirstShowAds(mContext);
				loadCnt = 0;
				setAdsVisiblity();
				if(mTimeCheckHandler != null)
					mTimeCheckHandler.postDelayed(mTimeCheckRunnable, ADS_LOAD_TIME);
			}else{
				if(mAdmob_adView != null)
					mAdmob_adView.resume();	
			}
		}
	}
	
	/**
	 * Pauses both views and, in "kr", removes the pending timer run so no tick arrives while
	 * paused.
	 */
	public void pauseAdview(){
		mPause = true;
		if(isKorean){
			if(mAdam_adView != null)
				mAdam_adView.pause();
			
			try{
				if(mTimeCheckHandler != null){
					mTimeCheckHandler.removeCallbacks(mTimeCheckRunnable);
				}
			}catch(Exception e){}
		}
		if(mAdmob_adView != null)
			mAdmob_adView.pause();
	}
	
	/**
	 * Also removes the pending timer run, so no later tick touches a destroyed view.
	 */
	public void destroyAdview(){
		if(isKorean){
			if(mAdam_adView != null){
				mAdam_adView.destroy();
				mAdam_adView = null;
			}
			
			try{
				if(mTimeCheckHandler != null){
					mTimeCheckHandler.removeCallbacks(mTimeCheckRunnable);
				}
			}catch(Exception e){}
		}
		if(mAdmob_adView != null)
			mAdmob_adView.destroy();	
	}
	
	/**
	 * Starts from the stored first network; if its count is zero, takes the lowest index with a
	 * positive count. Example: first_ad 0, adam_count 0, admob_count 3 gives mAdShow 1. If no
	 * count is positive, the stored value stays.
	 */
	private void getFirstShowAds(Context context){
		mAdShow = getFirstAd(context);
		if(mClinkCntByNetWork[mAdShow] == 0){
			for(int i = 0; i < KIND_MAX_ADS; i++){
				if(mClinkCntByNetWork[i] > 0){
					mAdShow = i;
					break;
				}
			}
		}
	}
	
	/**
	 * Called once per tick. Example: with admob_count 3 and AdMob shown, the third tick makes
	 * loadCnt 3 and switches, so AdMob stays about 90 seconds.
	 */
	private void setAdsLoadOK(){
		loadCnt++;
		if(loadCnt >= mClinkCntByNetWork[mAdShow]){
			setAdsChange();
		}
	}

	/**
	 * Shared by the timer and the failure listeners; resetting loadCnt gives the newly chosen
	 * network its full quota.
	 */
	private void setAdsChange(){
		loadCnt = 0;
		int tries = 0;
		// Advances cyclically to the next network with a positive count; it can land on the same
		// network again if that is the only one enabled, and stops after one round if none is.
		while(tries++ < KIND_MAX_ADS){
			if(mAdShow+1 >= KIND_MAX_ADS){
				mAdShow = 0;
			}else{
				mAdShow++;
			}
			
			if(mClinkCntByNetWork[mAdShow] > 0){
				break;
			}
		}
		setAdsVisiblity();
	}

	/**
	 * Makes one view visible and pauses and hides the other; a null view is skipped, and a value
	 * other than the two KIND_ constants changes nothing.
	 */
	private void setAdsVisiblity(){
		switch(mAdShow){
		case KIND_ADAM:
			showAdamAds(true); 
			showAdmobAds(false);
			break;
			
		case KIND_ADMOB:
			showAdmobAds(true);
			showAdamAds(false);
			break;
		}
	}
	
	/**
	 * Resumes before showing and pauses while hidden; showAdmobAds follows the same pattern for
	 * the AdMob view.
	 */
	private void showAdamAds(boolean flag){
		if(mAdam_adView != null){
			if(flag){
				mAdam_adView.resume();
				mAdam_adView.setVisibility(View.VISIBLE);
			}else{
				mAdam_adView.pause();
				mAdam_adView.setVisibility(View.GONE);
			}
		}	
	}
	
	private void showAdmobAds(boolean flag){
		if(mAdmob_adView != null){
			if(flag){
				mAdmob_adView.resume();
				mAdmob_adView.setVisibility(View.VISIBLE);
			}else{
				mAdmob_adView.pause();
				mAdmob_adView.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Builds a standard banner with the stored AdMob unit ID and requests an ad at once; it starts
	 * GONE, so only setAdsVisiblity or the non-"kr" constructor path makes it visible.
	 */
	private void initAdmob(Context context){
		Log.e(TAG, "initAdmob.");
		
		mAdmob_adView = new com.google.android.gms.ads.AdView(context);
		mAdmob_adView.setVisibility(View.GONE);
		mAdmob_adView.setAdSize(AdSize.BANNER);
		mAdmob_adView.setAdUnitId(getAdmobID(context));
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdmob_adView.loadAd(adRequest);
		mAdmob_adView.setAdListener(new AdListener(){
			@Override
			public void onAdFailedToLoad(int errorCode) {
				// Outside "kr" there is nothing to switch to, so a failed load is left to AdMob; in
				// "kr" only the banner on screen hands over to the other network.
				if(isKorean && mAdShow == KIND_ADMOB){
					setAdsChange();
				}
				super.onAdFailedToLoad(errorCode);
			}
			
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
			}
		});
	}
	
	/**
	 * A failed Adam load rotates to the next network, and the other listeners do nothing; the
	 * client ID is read from preferences through the stored context.
	 */
	private void initAdam(Context context){
		Log.e(TAG, "initAdam.");
		mAdam_adView = new AdView(context);
		mAdam_adView.setOnAdClickedListener(new AdView.OnAdClickedListener() {
			@Override
			public void OnAdClicked() {
			}
		});
		mAdam_adView.setOnAdFailedListener(new AdView.OnAdFailedListener() {
			@Override
			public void OnAdFailed(AdError error, String message) {
				setAdsChange();
			}
		});
		mAdam_adView.setOnAdLoadedListener(new AdView.OnAdLoadedListener() {
			@Override
			public void OnAdLoaded() {
			}
		});
		mAdam_adView.setOnAdWillLoadListener(new AdView.OnAdWillLoadListener() {
			@Override
			public void OnAdWillLoad(String url) {
			}
		});
		mAdam_adView.setOnAdClosedListener(new AdView.OnAdClosedListener() {
			@Override
			public void OnAdClosed() {
			}
		});

		mAdam_adView.setClientId(getAdamID(mContext));
		mAdam_adView.setRequestInterval(15);
		mAdam_adView.setAdCache(false);
		mAdam_adView.setAnimationType(AnimationType.FLIP_HORIZONTAL);
	}
	
	/**
	 * Writes each of first_ad, adam_id, adam_count, admob_id and admob_count only when present and
	 * not null; a first_ad of 2 or more is ignored. Parsing stops at the first error, keeping keys
	 * already written. Example: {"first_ad":1,"adam_count":0} makes AdMob start and leaves Adam
	 * unbuilt once a controller is next constructed. An empty string changes nothing.
	 */
	static public void parsorControlText(Context context, String controlStr){
		if(controlStr.length() == 0){
			return;
		}else{
			try{
				JSONObject json = new JSONObject(controlStr);
				if(!json.isNull("first_ad")){
					int ad = json.getInt("first_ad");
					if(ad < KIND_MAX_ADS)
						setFirstAd(context, ad);
				}
				
				if(!json.isNull("adam_id")){
					setAdamID(context, json.getString("adam_id"));
				}
				if(!json.isNull("adam_count")){
					setAdamCount(context, json.getInt("adam_count"));
				}
				
				if(!json.isNull("admob_id")){
					setAdmobID(context, json.getString("admob_id"));
				}
				if(!json.isNull("admob_count")){
					setAdmobCount(context, json.getInt("admob_count"));
				}
				
			}catch (Exception e) {
				Log.e(TAG, "Exception : "+ e.getMessage());
			}
		}
	}
	
	/**
	 * The getters fall back to Adam first and to 2 ticks, about 60 seconds, per network when
	 * nothing is stored; the setters commit synchronously.
	 */
	static public int getFirstAd(Context context){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getInt("pref_first_ad", KIND_ADAM);
	}
	
	static public void setFirstAd(Context context, int ad){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	    SharedPreferences.Editor editor = prefs.edit();

	    editor.putInt("pref_first_ad", ad);
	    editor.commit();
	}	
	
	//////////////////////////////////////////
	//	Adam
	//////////////////////////////////////////
	static public String getAdamID(Context context){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getString("pref_adam_id", "YOUR_ADAM_CLIENT_ID");
	}
	
	static public void setAdamID(Context context, String id){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	    SharedPreferences.Editor editor = prefs.edit();

	    editor.putString("pref_adam_id", id);
	    editor.commit();
	}

	static public int getAdamCount(Context context){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getInt("pref_adam_count", 2);
	}
	
	static public void setAdamCount(Context context, int count){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	    SharedPreferences.Editor editor = prefs.edit();

	    editor.putInt("pref_adam_count", count);
	    editor.commit();
	}

	//////////////////////////////////////////
	//	Admob
	//////////////////////////////////////////
	static public String getAdmobID(Context context){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getString("pref_admob_id", "YOUR_ADMOB_AD_UNIT_ID");
	}
	
	static public void setAdmobID(Context context, String id){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	    SharedPreferences.Editor editor = prefs.edit();

	    editor.putString("pref_admob_id", id);
	    editor.commit();
	}

	static public int getAdmobCount(Context context){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getInt("pref_admob_count", 2);
	}
	
	static public void setAdmobCount(Context context, int count){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	    SharedPreferences.Editor editor = prefs.edit();

	    editor.putInt("pref_admob_count", count);
	    editor.commit();
	}
	
	//////////////////////////////////////////
	//	Runnable
	//////////////////////////////////////////
	private Runnable mTimeCheckRunnable = new Runnable() {
		@Override
		public void run() {
			// An exception is printed, and the next run is posted only after setAdsLoadOK returns
			// normally.
			try{
				increaseAdsLoadCount();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	};	
	/**
	 * Counts one tick and schedules the next, which keeps the timer repeating every 30 seconds
	 * until pauseAdview or destroyAdview removes it.
	 */
	private void increaseAdsLoadCount(){
		setAdsLoadOK();
		mTimeCheckHandler.postDelayed(mTimeCheckRunnable, ADS_LOAD_TIME);
	}
}
