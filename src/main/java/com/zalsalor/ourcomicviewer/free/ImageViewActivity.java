/*
 * Displays a comic, either an archive file or a folder of images, named by the path_name and
 * file_name extras of the launching intent. onCreate registers a broadcast receiver, binds the
 * layout's views, shows a progress dialog and starts LoadImageThread. After a short wait that
 * thread posts DIALOG_LOAD_IMAGE to mHandler, which builds the ImageViewMgr, wires it to the
 * image, flow, page-curl and label views, applies the saved preferences and shows an interstitial
 * ad. mImageViewMgr stays null until that message is handled, so the code that uses it relies on
 * loading having finished. A popup menu, opened by the on-screen button or the menu key, leads to
 * page moving, brightness, reading direction, color inversion and the advanced settings screen,
 * and volume keys can turn pages when the preference allows it.
 */
package com.zalsalor.ourcomicviewer.free;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.zalsalor.ourcomicviewer.free.utils.AchiveFileMgr;
import com.zalsalor.ourcomicviewer.free.utils.Preference;
import com.zalsalor.ourcomicviewer.free.utils.Utilities;
import com.zalsalor.ourcomicviewer.free.widget.FlipImageView;
import com.zalsalor.ourcomicviewer.free.widget.FlowImageView;
import com.zalsalor.ourcomicviewer.free.widget.MainImageView;
import com.quavetra.libstar.widget.ListPopup;

import java.io.File;
import java.math.BigInteger;

/**
 * Implements the SeekBar listener for the brightness dialog's slider, which is the only SeekBar
 * that registers this activity.
 */
public class ImageViewActivity extends Activity implements SeekBar.OnSeekBarChangeListener {
	
	/**
	 * Request code that onActivityResult matches before loading the file named in the returned
	 * extras.
	 */
	private static final int REQUEST_READ_FILE = 0;
	
	/**
	 * Besides naming the progress dialog, this value is also the message code that LoadImageThread
	 * sends to mHandler.
	 */
	private static final int DIALOG_LOAD_IMAGE = 1;
	private static final int DIALOG_MOVE_PAGE = 2;
	private static final int DIALOG_BRIGHTNESS = 3;
	
	static final String SUB_TAG = "ImageViewActivity";
    public static final String PAGE_SIDE_A = "a";
    public static final String PAGE_SIDE_B = "b";
    static final String TAG = "ourcomicviewer";
    
    private boolean mPause = false;
    /**
     * Set to true at the end of onCreate so that the first onResume skips setPrefSettings, because
     * mImageViewMgr does not exist yet at that point and the load handler applies the preferences
     * itself.
     */
    private boolean mLoadPref = false;
    
	private String mPathName;
	private String mFileName;
	
	// Progress Dialog
	private ProgressDialog mProgDialog = null;
	/**
	 * startThread replaces this with a new running thread, and the load handler interrupts it and
	 * sets it to null once loading is done.
	 */
	private LoadImageThread mLoadImageThread = new LoadImageThread();
	
	private Context mContext;
	private ImageViewMgr    mImageViewMgr;
	private MainImageView   mMatrixImage;
	private FlowImageView   mFlowImage;
	private TextView        mPageIndex;
	
	private TextView        mNoImage_1;
	private TextView        mNoImage_2;
	private FlipImageView   mPageCurlImage;

	
	private ImageView		mLeftArrowImg;
	private ImageView		mRightArrowImg;
	private ImageView       mMenuBtnImg;
		
	private Dialog          mDialogMovePage;
	private Dialog          mDialogBrightness;
	
	private EditText        mMoveIndex;
	private TextView        mTotalCnt;
	private SeekBar         mBrightSeekBar;
	private TextView		mBrightEditText;
	private CheckBox        mBrightCheck;
	private Button          mBrightOkBtn;
	private Button          mBrightCancelBtn;
	private Toast			mToastFileName;
	
	/**
	 * Toggled between 0 and 1 by menu item 3 and passed to the manager. It starts at 0.
	 */
	private int mInvertColor;
    
    /**
     * Receiving a broadcast with this action finishes the viewer.
     */
    static final String VIEWER_FINISH         = "com.zalsalor.ourcomicviewer.free.VIEWER_FINISH";
    
    /**
     * Registered in onCreate and unregistered in onDestroy, so it receives broadcasts only while
     * the activity exists.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		
    	@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if(VIEWER_FINISH.equals(action))
				finish();
			else if(Utilities.INTENT_SHOW_ADS.equals(action))
				showInterstitialAd();
			

		}
	};

	/**
	 * Created while the activity is constructed, so its messages run on the main thread, where the
	 * views may be touched.
	 */
	public Handler mHandler = new Handler() {
    	public void handleMessage(Message msg) {
    		
    		switch(msg.what) {
    		// The manager and every view binding are set up here rather than in LoadImageThread,
    		// because views must be changed on the main thread.
    		case DIALOG_LOAD_IMAGE:
    			// A viewer left during the load is already finishing, or gone, and gets no manager.
    			if(isFinishing())
    				break;

    			// The manager is built from the path and file name read from the intent extras in
    			// onCreate.
    			mImageViewMgr = new ImageViewMgr(mContext, mPathName, mFileName);
    			
    			// The links run in both directions: each view gets the manager, and the manager
    			// gets the view, so either side can drive the other.
    			mMatrixImage.setComicViewMgr(mImageViewMgr);
    			mMatrixImage.setImageBitmap(mImageViewMgr.getOriginDisplayBitmap());
    			mImageViewMgr.setMatrixImageView(mMatrixImage);
    			
    			mFlowImage.setComicViewMgr(mImageViewMgr);
    			mImageViewMgr.setFlowImageView(mFlowImage);
    			mImageViewMgr.setPageIndexTextView(mPageIndex);
    			
    			mImageViewMgr.setPageIndexString(PAGE_SIDE_A);
    			
    			mImageViewMgr.setNoImageTextView(mNoImage_1, mNoImage_2);
    			
    			mPageCurlImage.setComicViewMgr(mImageViewMgr); 
    			mImageViewMgr.setPageCurlImageView(mPageCurlImage);
    			
    			// This call must follow the manager's construction, because setPrefSettings calls
    			// mImageViewMgr directly.
    			setPrefSettings();
    			
    			mMatrixImage.fitScreenSize();

    			// Dismisses the progress dialog that startThread showed before the thread began.
    			dismissDialog(DIALOG_LOAD_IMAGE);
    			
    			mLoadImageThread.interrupt();
    			mLoadImageThread = null;
    			
    			// Archive files show the file name. Folders show only the last path segment, so
    			// "/sdcard/comics/vol1" gives "vol1". If the path has no slash, no new toast is
    			// built.
    			if(Utilities.isAchiveFile(mFileName)) {
    				mToastFileName = Toast.makeText(mContext, mFileName, Toast.LENGTH_LONG);
    			} else {
        			int index = mPathName.lastIndexOf("/");
        			if(index != -1) {
        				String dirname = mPathName.substring(index+1, mPathName.length());
        				mToastFileName = Toast.makeText(mContext, dirname, Toast.LENGTH_LONG);
        			}
    			}

    			if(mToastFileName != null)
    				mToastFileName.show();
    			
    			// An ad is requested once after every completed load, in addition to any requested
    			// through the INTENT_SHOW_ADS broadcast.
    			showInterstitialAd();
    			
    			break;
    		}
    	}
    };
    
    private Runnable mForceStopXMLLoadRunnable = new Runnable() {
        
        @Override
        public void run() {
    		try {
        		finish();
	        	
			} catch (Exception e1) {
				e1.printStackTrace();
			}
        }
    };
    
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

    	mContext = this;
    	
        IntentFilter intentFilter = new IntentFilter();
        
        intentFilter.addAction(VIEWER_FINISH);
        // VIEWER_FINISH and INTENT_SHOW_ADS trigger an action in onReceive; ACTION_TIME_TICK is
        // received and ignored.
        intentFilter.addAction(Intent.ACTION_TIME_TICK);
        intentFilter.addAction(Utilities.INTENT_SHOW_ADS);
        
    	// With a null permission and a null scheduler, broadcasts arrive on the main thread, so
    	// onReceive can call finish and build ads directly.
    	registerReceiver(mBroadcastReceiver, intentFilter, null, null);
    	
    	// Keeps the screen on while the viewer stays in the foreground.
    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    	
    	// Every new viewer starts out following the system brightness, whatever the brightness
    	// dialog saved before.
    	Preference.setSystemBrightness(mContext, true);
    	
        Intent intent = getIntent();
        // The launching intent must carry extras, and path_name and file_name are read from them
        // without any check.
        Bundle myBundle = intent.getExtras(); 
        
        mPathName = myBundle.getString("path_name");
        mFileName = myBundle.getString("file_name");
        
        setContentView(R.layout.imageview_main);
		mMatrixImage = (MainImageView)findViewById(R.id.matrix_image_view);
		mFlowImage   = (FlowImageView)findViewById(R.id.flow_image_view);
		
		mPageIndex = (TextView)findViewById(R.id.page_idx);
		mNoImage_1 = (TextView)findViewById(R.id.no_image_1);
		mNoImage_2 = (TextView)findViewById(R.id.no_image_2);
		
		mPageCurlImage = (FlipImageView)findViewById(R.id.pagecurl_image_view);
		
		mLeftArrowImg  = (ImageView)findViewById(R.id.img_arrow_left);
		mRightArrowImg = (ImageView)findViewById(R.id.img_arrow_right);
		mMenuBtnImg  = (ImageView)findViewById(R.id.menu_btn);// 메뉴버튼추가
		
		mMenuBtnImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				showListMenu();

			}
		});
		
		// Set only after the views are bound and just before loading starts; onResume reads it and
		// then clears it.
		mLoadPref = true;
    	
		// Loading continues asynchronously, so onCreate returns while mImageViewMgr is still null.
		startThread();
    	
    	return;
    }
    
    /**
     * The dialog is shown first, so it is already on screen when the thread's message dismisses
     * it.
     */
    private void startThread()
    {
		showDialog(DIALOG_LOAD_IMAGE);
    	mLoadImageThread = new LoadImageThread();
    	mLoadImageThread.start();
    }
    
    /**
     * Does no loading of its own: it waits 500 ms, ignoring any interruption, and then hands
     * control to mHandler, which does all the work.
     */
    class LoadImageThread extends Thread {
    	
    	public void run() {
    		try {
				Thread.sleep(500);
			} catch (Exception e) {
			}

	    	mHandler.sendMessage(Message.obtain(mHandler, DIALOG_LOAD_IMAGE));
    	}
    }
    
    InterstitialAd interstitialAd;
	
	/**
	 * Each call builds and loads a new interstitial, which shows itself as soon as it arrives. A
	 * failed load is ignored.
	 */
	private void showInterstitialAd() 
	{
    	interstitialAd = new InterstitialAd(this);
    	interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
    	
    	AdRequest adRequest = new AdRequest.Builder().build();
    	interstitialAd.loadAd(adRequest);
    	
    	interstitialAd.setAdListener(new AdListener()
        {
            @Override
            public void onAdLoaded() 
            {
                interstitialAd.show();
            }
			@Override  
            public void onAdFailedToLoad(int errorCode) {  
                // 광고를 받아오는 데 실패했을 때  
            }
        });
	}
    
	@Override 
	protected void onResume()
	{
		// Skipped only on the first resume after onCreate. Later resumes, such as returning from
		// AdvancedSettingActivity, reapply every preference.
		if(mLoadPref == false)
			setPrefSettings();
		
		mLoadPref = false;

		super.onResume();
	}
	
	/**
	 * Copies the saved preferences into the manager and the views. It needs mImageViewMgr to be
	 * non-null.
	 */
	public void setPrefSettings() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		
		// "0" means left-to-right reading, with the right arrow shown. Any other value reads
		// right-to-left and shows the left arrow.
		if(prefs.getString("pref_read_direction", "0").equals("0")) {
			mImageViewMgr.setReadRightToLeft(false);
			mLeftArrowImg.setVisibility(View.INVISIBLE);
			mRightArrowImg.setVisibility(View.VISIBLE);
		} else {
			mImageViewMgr.setReadRightToLeft(true);
			mLeftArrowImg.setVisibility(View.VISIBLE);
			mRightArrowImg.setVisibility(View.INVISIBLE);
		}
		
		// Animation defaults to on, and the speed is passed on as the raw preference string, "2"
		// by default.
		mImageViewMgr.setTransAnimation(prefs.getBoolean("pref_set_animation", true), 
				prefs.getString("pref_ani_speed", "2"));
		
		// "1" locks portrait and "2" locks landscape. Any other value, including the default "0",
		// follows the sensor.
		if(prefs.getString("pref_set_orientation", "0").equals("1")) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else if(prefs.getString("pref_set_orientation", "0").equals("2")) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
		
		if(prefs.getBoolean("pref_set_screen_number", true) == false)
			mPageIndex.setVisibility(View.INVISIBLE);
		else
			mPageIndex.setVisibility(View.VISIBLE);
		
		mMatrixImage.setVibrationFlag(prefs.getBoolean("pref_set_touch_vibrate", true));
	}
	
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
    	// The page label is shown in natural and 180-degree rotations and hidden in 90 and 270,
    	// based on the rotation alone.
    	Display display = getWindowManager().getDefaultDisplay();
    	
    	switch (display.getOrientation())
		{
    	case Surface.ROTATION_0: // If the device is in its natural orientation.
    	case Surface.ROTATION_180: // If the rotation is 180 degrees. 
    		mPageIndex.setVisibility(View.VISIBLE);
    		break;
    	case Surface.ROTATION_90: // If the rotation is 90 degrees.
    	case Surface.ROTATION_270: // If the rotation is 270 degrees.
    		mPageIndex.setVisibility(View.INVISIBLE);
    		break;
		}
    	
    	
    	// The image position is reset and refitted, because the screen's width and height have
    	// changed.
    	mMatrixImage.setInitImageXPos();
    	mMatrixImage.fitScreenSize();
    	
    	super.onConfigurationChanged(newConfig);
    }
    
    @Override
    protected void onPause() {
    	
    	mPause = true;

    	// A null manager means loading never finished. In that case the viewer finishes instead of
    	// pausing.
    	if(mImageViewMgr != null)
    		mImageViewMgr.statusPause();
    	else
    		finish();
    	
    	super.onPause();
    }
	
	@Override
	protected void onDestroy() {
		
		// The backup image in the app's private files directory is removed on every destroy.
		String path = mContext.getFilesDir().getAbsolutePath();
		// AchiveFileMgr.BACKUP_IMAGE_FILE is resolved inside the app's files directory, which is
		// where it is deleted from.
		String backupImgFile = path + "/" + AchiveFileMgr.BACKUP_IMAGE_FILE;
    	File  backupImgFileObj = new File(backupImgFile);
    	
    	if(backupImgFileObj != null) { 
    		if(backupImgFileObj.exists())
    			backupImgFileObj.delete();
    	}
		
		// The manager is released only if loading got far enough to create it.
		if(mImageViewMgr != null)
			mImageViewMgr.finishApp();
		
		// The main view's bitmap is released through Utilities after the manager has finished.
		Utilities.recycleBitmap(mMatrixImage);
		
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(mBroadcastReceiver);
     	
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode) {
		case REQUEST_READ_FILE:
			// Returned extras replace the current path and name, and the already existing manager
			// loads them in place.
			if(resultCode == Activity.RESULT_OK) {
				Bundle myBundle = data.getExtras(); 
				mPathName = myBundle.getString("path_name");
				mFileName = myBundle.getString("file_name");
				mImageViewMgr.LoadNewImageFile(mPathName, mFileName);
			}
			break;
		}
	}
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
	
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * The order of checks matters: the empty string is caught before the number is read. Text that
	 * is not a number still throws; a number of any length is compared whole.
	 */
	private boolean checkDialogInputVal( String inputValue ) {
		
		// Remains false unless all three checks pass. Each failure shows its own toast.
		boolean rc = false;
		
		if(inputValue.equals("")) {
			Toast.makeText(mContext, R.string.dialog_msg_input_page_num, Toast.LENGTH_SHORT).show();
		} else if(new BigInteger(inputValue).signum() == 0) {
			Toast.makeText(mContext, R.string.dialog_msg_start_zero, Toast.LENGTH_SHORT).show();
		} else if(new BigInteger(inputValue).compareTo(BigInteger.valueOf(mImageViewMgr.getImageTotalCount())) > 0) {
			
			String msgStr = getResources().getString(R.string.dialog_msg_end_over);
			
			// With 20 pages, an input of "25" gets the end-over message formatted with 20. An
			// input of "7" passes.
			String text = String.format(msgStr, mImageViewMgr.getImageTotalCount()); 
			Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
		} else {
			rc = true;
		}
		
		return rc;
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// showDialog calls this once per id. Later shows reuse the same dialog after
		// onPrepareDialog has refreshed it.
		Dialog    dialog        = null;
		String msg;
		
		switch (id) {
			case DIALOG_LOAD_IMAGE:
				// The progress dialog is created only once and then reused for any later load.
				if (mProgDialog == null) {
					mProgDialog = new ProgressDialog(this);
					
					msg = getString(R.string.dialog_load_image);
					
					mProgDialog.setMessage(msg);
					mProgDialog.setIndeterminate(true);
					mProgDialog.setCancelable(true);
				}
				dialog = mProgDialog;
				break;
				
			case DIALOG_MOVE_PAGE:
				View moveView = View.inflate(this, R.layout.pagemove_dialog, null);
				
				mMoveIndex = (EditText)moveView.findViewById(R.id.move_index);
				mMoveIndex.setText("");
				
				mTotalCnt = (TextView)moveView.findViewById(R.id.total_count);
				
				String text = "( 1 ~ ";
				
				// Shows "( 1 ~ N )" when the page count is known and "??? )" before the manager
				// exists.
				if(mImageViewMgr != null ) {
					text = text + mImageViewMgr.getImageTotalCount().toString() + " )";
				} else {
					text = text + "??? )";
				}
				
				mTotalCnt.setText(text);

				Button moveButton = (Button)moveView.findViewById(R.id.btn_move);
				moveButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						String pageNum = mMoveIndex.getText().toString();
						// Validation limits the value to the page count, so parseInt cannot
						// overflow. The 1-based input becomes a 0-based index, so "5" moves to
						// index 4.
						if(checkDialogInputVal(pageNum) == true) {
							Integer idx = Integer.parseInt(pageNum) - 1;
							mImageViewMgr.setMovePageIndex(idx);
							mDialogMovePage.dismiss();
						}
					}
				});
				
				mDialogMovePage = new Dialog(this);   
				mDialogMovePage.setTitle(R.string.dialog_move_page_title);
				mDialogMovePage.setContentView(moveView);
				mDialogMovePage.setCancelable(true);
				
				dialog = mDialogMovePage;
				
				break;
				
			case DIALOG_BRIGHTNESS:
				View brightView = View.inflate(this, R.layout.brightness_dialog, null);
				
				mBrightCheck = (CheckBox)brightView.findViewById(R.id.checkbox);
				mBrightCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// A checked box means "follow the system brightness". The system setting
						// on its 0–255 scale is turned into a percent of 250 and capped at 100:
						// 255 gives 102, capped to 100, and 128 gives 51, which shows as 0.55.
						if(isChecked == true) {
							
							try {
								
								int brightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
								
								mBrightSeekBar.setMax(100);
								int per = (brightness * 100) / 250;
								if(per > 100) per = 100;
								mBrightSeekBar.setProgress(per);
								mBrightEditText.setText(String.valueOf(per) + "%");
								
								
								// The system brightness is previewed on the window at once, and
								// any exception from reading the setting leaves the dialog as it
								// was.
								float backlight = getBacklightVal(per);
								
								WindowManager.LayoutParams lp = getWindow().getAttributes();
								lp.screenBrightness = backlight;
								getWindow().setAttributes(lp);
								
							} catch(Exception e) {
								
								
							}
							
							// The slider is locked while the system brightness is followed.
							// Unchecking the box unlocks it but leaves the window level unchanged.
							mBrightSeekBar.setEnabled(false);
						} else {
							mBrightSeekBar.setEnabled(true);
						}
					}
				} );
				
				// The checkbox listener above uses these fields only when the user clicks, after
				// they have been assigned here.
				mBrightSeekBar = (SeekBar)brightView.findViewById(R.id.seekBar1);
				mBrightSeekBar.setOnSeekBarChangeListener(this);
				
				mBrightEditText = (TextView)brightView.findViewById(R.id.eidt_val);
				
				mBrightOkBtn = (Button)brightView.findViewById(R.id.btn_ok);
				mBrightOkBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						// OK saves the choice. Either the system flag is set, or the slider
						// percent is stored and the system flag is cleared.
						if(mBrightCheck.isChecked() == true) {
							Preference.setSystemBrightness(mContext, true);
						} else {
							int per = mBrightSeekBar.getProgress();
							Preference.setViewerBrightnessVal(mContext, per);
							Preference.setSystemBrightness(mContext, false);
						}
						mDialogBrightness.dismiss();
					}
				});
				
				mBrightCancelBtn = (Button)brightView.findViewById(R.id.btn_cancel);
				mBrightCancelBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						// Cancel undoes the slider preview by reapplying whatever the preferences
						// last saved.
						boolean bSystemBrightness = Preference.getSystemBrightness(mContext);
						
						if(bSystemBrightness == true) {

							try {
								
								int brightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
								// This percent is not capped. With 255 it is 102, which
								// getBacklightVal still maps to 1.0.
								int per = (brightness * 100) / 250;
								
								WindowManager.LayoutParams lp = getWindow().getAttributes();
								lp.screenBrightness = getBacklightVal(per);
								getWindow().setAttributes(lp);
								
							} catch(Exception e) {
								
							}
						} else {
							int per = Preference.getViewerBrightnessVal(mContext);
							mBrightEditText.setText(String.valueOf(per) + "%");
							mBrightSeekBar.setProgress(per);
							
							float backlight = getBacklightVal(per);
							
							WindowManager.LayoutParams lp = getWindow().getAttributes();
							lp.screenBrightness = backlight;
							getWindow().setAttributes(lp);
						}
						mDialogBrightness.dismiss();
					}
				});
				
				mDialogBrightness = new Dialog(this);   
				mDialogBrightness.setTitle(R.string.dialog_brightness_title);
				mDialogBrightness.setContentView(brightView);
				// The dialog is not cancelable, so only OK or Cancel can close it, and each of
				// them leaves the window brightness consistent with the saved preference.
				mDialogBrightness.setCancelable(false);
				
				dialog = mDialogBrightness;
				
				break;
		}
		return dialog;
	}
	
	@Override
	protected void onPrepareDialog (int id, Dialog dialog) {
	
		String text;
		
		switch(id) {
		case DIALOG_MOVE_PAGE:
			mMoveIndex.setText("");
	
			if(mImageViewMgr != null ) {
				text = "( 1 ~ " + mImageViewMgr.getImageTotalCount().toString() + " )";
				mTotalCnt.setText(text);
			} else {
				mTotalCnt.setText("??");
			}

			break;
		case DIALOG_BRIGHTNESS:
			
			boolean bSystemBrightness = Preference.getSystemBrightness(mContext);
			
			// Follows the same percent conversion and cap as the checkbox handler, and also
			// disables the slider and checks the box.
			if(bSystemBrightness) {
				
				try {
					
					int brightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
					
					mBrightSeekBar.setMax(100);
					int per = (brightness * 100) / 250;
					if(per > 100) per = 100;
					mBrightEditText.setText(String.valueOf(per) + "%");
					mBrightSeekBar.setProgress(per);
					mBrightSeekBar.setEnabled(false);
					mBrightCheck.setChecked(true);
					
					WindowManager.LayoutParams lp = getWindow().getAttributes();
					lp.screenBrightness = getBacklightVal(per);
					getWindow().setAttributes(lp);
					
				} catch(Exception e) {
					
					
				}

			} else {
				
				// Unchecking the box here fires its listener, which enables the slider again.
				mBrightCheck.setChecked(false);
				mBrightSeekBar.setMax(100);
				int per = Preference.getViewerBrightnessVal(mContext);
				mBrightEditText.setText(String.valueOf(per) + "%");
				mBrightSeekBar.setProgress(per);
				
				float backlight = getBacklightVal(per);
				
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.screenBrightness = backlight;
				getWindow().setAttributes(lp);
			}
			
			break;
		}
		
		super.onPrepareDialog(id, dialog);
	}
	

	
	@Override
	public boolean onKeyDown(int keycode, KeyEvent event)
	{
		boolean rc = false;
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		
		// When the volume-button preference is on, both volume keys are consumed on key down, so
		// the system volume does not change. Pages turn on key up.
		if (prefs.getBoolean("pref_set_volume_button", false)
				&& (keycode == KeyEvent.KEYCODE_VOLUME_DOWN || keycode == KeyEvent.KEYCODE_VOLUME_UP)) {
			// Here we do nothing but consume this event.
			rc = true;
		} else {
			rc = super.onKeyDown(keycode, event);
		}
		
		return rc;
	}
	
	@Override
	public boolean onKeyUp(int keycode, KeyEvent event)
	{
		
		boolean rc = false;
		
		// Volume down moves forward in reading order. It presses the right button for
		// left-to-right ("0") and the left button for right-to-left.
		if (keycode == KeyEvent.KEYCODE_VOLUME_DOWN) {

			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
			if (prefs.getBoolean("pref_set_volume_button", false)) {
				if (prefs.getString("pref_read_direction", "0").equals("0")) {
					mMatrixImage.clickRightButtonProc();
				} else {
					mMatrixImage.clickLeftButtonProc();
				}
				rc = true;
			} else {
				rc = super.onKeyUp(keycode, event);
			}

		}
		else if (keycode == KeyEvent.KEYCODE_VOLUME_UP) {

			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
			if (prefs.getBoolean("pref_set_volume_button", false)) {
				if (prefs.getString("pref_read_direction", "0").equals("0")) {
					mMatrixImage.clickLeftButtonProc();
				} else {
					mMatrixImage.clickRightButtonProc();
				}
				rc = true;
			} else {
				rc = super.onKeyUp(keycode, event);
			}

		}
		else {
			
			rc = super.onKeyUp(keycode, event);
		}
		
		return rc;
	}

	
	/**
	 * Left empty, so dragging changes nothing until the finger lifts.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	/**
	 * The slider value is previewed on the window when the drag ends. It is saved only when OK is
	 * pressed.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
		Integer seekValue = mBrightSeekBar.getProgress();
		
		float backlight = getBacklightVal(seekValue);
		
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.screenBrightness = backlight;
		getWindow().setAttributes(lp);

		mBrightEditText.setText(seekValue.toString() + "%");
		
	}
	
	// Maps a 0..100 progress onto a window brightness between 0.1 and 1.0 in steps of 10.
	private float getBacklightVal(int progress) {
		
		float rc = 0;
		
		int val = 10;
		int div = progress / val;

		int n = val - 1;
		int b = val;
		
		// Integer division floors to the tens: 0 gives 0.10, 37 gives (3·9+10)/100 = 0.37, and 100
		// gives 1.0. Any value from 0 to 9 still gives 0.10, never complete darkness.
		rc = ((div * n) + b )/ (float)100;
		
		return rc;
	}
	
	private void setDirectionDialog() {
		
		AlertDialog.Builder dialog = new AlertDialog.Builder(this); 
		String msg = getResources().getString(R.string.pref_read_direction_summary) + "\n\n";
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		
		// The message names the direction that is stored now, before either button is pressed.
		if(prefs.getString("pref_read_direction", "0").equals("0")) {
			msg += " Now : " + getResources().getString(R.string.pref_read_direction_val_0);
		} else {
			msg += " Now : " + getResources().getString(R.string.pref_read_direction_val_1);
		}
		
		dialog.setMessage(msg);
		
		dialog.setPositiveButton( getResources().getString(R.string.pref_read_direction_val_0), new DialogInterface.OnClickListener() { 
		public void onClick(DialogInterface dialog, int which) { 
			
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
			SharedPreferences.Editor editor = prefs.edit();
			
			editor.putString("pref_read_direction", "0");
			// The write happens synchronously, so onKeyUp and later calls to setPrefSettings read
			// the new direction at once.
			editor.commit(); 
			
			// The arrows and the manager are updated immediately, without waiting for a resume.
			mLeftArrowImg.setVisibility(View.GONE);
			mRightArrowImg.setVisibility(View.VISIBLE);
			
			mImageViewMgr.setReadRightToLeft(false);
			
			dialog.dismiss();
			} 
		}); 
	
		dialog.setNegativeButton( getResources().getString(R.string.pref_read_direction_val_1), new DialogInterface.OnClickListener() { 
		public void onClick(DialogInterface dialog, int which) { 
			
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
			SharedPreferences.Editor editor = prefs.edit();
			
			editor.putString("pref_read_direction", "1");
			editor.commit(); 
			
			mLeftArrowImg.setVisibility(View.VISIBLE);
			mRightArrowImg.setVisibility(View.GONE);
			
			mImageViewMgr.setReadRightToLeft(true);
			
			dialog.dismiss();
			} 
		}); 
	
		dialog.setTitle(R.string.pref_read_direction);
		dialog.show();
	}
	
	private void procSideMenuListItem(int position) {
		
		// Positions follow the order of mTitleList and mIconList.
		switch(position) {
		case 0:
			showDialog(DIALOG_MOVE_PAGE);
			break;
		case 1:
			showDialog(DIALOG_BRIGHTNESS);
			break;
		case 2:
			setDirectionDialog();
			break;
		case 3:
			// Flips between 0 and 1, and the redraw shows the change.
			if(mInvertColor==0)
				mInvertColor=1;
			else
				mInvertColor=0;
			
			mImageViewMgr.setmInvertColor(mInvertColor);
			
			mMatrixImage.invalidate();
			break;
		case 4:
			Intent settingsIntent = new Intent(this,AdvancedSettingActivity.class);
			startActivity(settingsIntent);
			break;
			
		}
	}
	
	public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU)
        {
            // Only the first key-down of the menu key opens the popup and consumes the event.
            // Repeats and key-up events go to the default handling.
            if ((event.getRepeatCount() == 0) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                try
                {
                	showListMenu();
                    
                    return true;
                }
                
                catch(NullPointerException e)
                {
                    // A NullPointerException from the popup is logged, and the event then falls
                    // through to the default handling.
                    Log.e("oobs!", "NullPointerException");
                }
            }
        }
        
        return super.dispatchKeyEvent(event);
    }
	
	/**
	 * These two arrays are parallel and must stay the same length and in the same order, because a
	 * popup position indexes both of them and also picks a case in procSideMenuListItem.
	 */
	private final int[] mTitleList = {R.string.menu_move_page, R.string.menu_brightness, R.string.pref_read_direction, R.string.menu_invert_color, R.string.menu_advanced_settings };
	private final int[] mIconList = { R.drawable.ic_menu_goto, R.drawable.ic_menu_brightness, R.drawable.ic_menu_direction, R.drawable.ic_menu_revert,R.drawable.ic_menu_settings };
	
	public void showListMenu(){
		
		// The popup is anchored at the page label and appears only on Ice Cream Sandwich or later.
		// On older versions the menu does nothing.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
        	ListPopup listPopup = new ListPopup(mContext, mTitleList, mIconList, mPageIndex, ListPopup.THEME_DARK);
        	listPopup.setPosition(ListPopup.POS_BY_BOTTOM);
        	listPopup.setOnListPopupListener(new ListPopup.OnListPopupListener() {
				
				@Override
				public void OnListPopupItemClick(AdapterView<?> parent, View view, int position, long id) {
					procSideMenuListItem(position);
				}
			});
        	listPopup.show();
        }
	}

}
