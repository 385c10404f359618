/*
 * Sets the direct-to-viewer flag through Preference, launches TabMainActivity and finishes at
 * once, so this activity sets no layout and leaves no back-stack entry.
 */
package com.zalsalor.ourcomicviewer.free;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zalsalor.ourcomicviewer.free.utils.Preference;

public class StartDummyActivity extends Activity {
	static final String TAG = "ourcomicviewer";
	static final String SUB_TAG = "FolderOpenActivity";
	
	private Context mContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		mContext = this;
		
		Preference.setGoDirectComicViewerFlag(mContext, true);
		
		Intent startView = new Intent(this, TabMainActivity.class);
		startActivity(startView);
		
		finish();
	}

}
