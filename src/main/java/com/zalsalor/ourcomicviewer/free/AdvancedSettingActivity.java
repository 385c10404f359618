/*
 * Shows a settings screen built from the advanced_pref XML resource; PreferenceActivity stores
 * each changed preference itself, so no handling code is needed here.
 */
package com.zalsalor.ourcomicviewer.free;

import android.content.Context;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

public class AdvancedSettingActivity extends PreferenceActivity {
	static final String TAG = "ourcomicviewer";
	static final String SUB_TAG = "AdvancedSettingActivity";
	
	Context mContext;
	
	Preference animation;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		addPreferencesFromResource(R.xml.advanced_pref);
	}
	

}
