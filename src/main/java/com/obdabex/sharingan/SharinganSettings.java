/*
 * Opens a preference screen whose values are stored in the wallpaper's named preferences file,
 * then replaces its content with its own layout.
 */
package com.obdabex.sharingan;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/*
 * The settings screen that the wallpaper's meta-data names: it writes the eye type into the
 * preferences that the running engine listens to.
 */
public class SharinganSettings extends PreferenceActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// This must come before addPreferencesFromResource, because the preferences built from the
		// XML bind to the file named at that moment; otherwise they would be written to the
		// default preferences file.
		getPreferenceManager().setSharedPreferencesName(SharinganLivePaper.SHARED_PREFS_NAME);
		addPreferencesFromResource(R.xml.settings);
		setContentView(R.layout.settinglayout);
	}
}
