package net.jalsaza.objs;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import net.jalsaza.pro.R;

/**
 * The settings screen (res/xml/settings.xml). The CalcHandler applies each change as it happens.
 */
public class CalcSettings extends PreferenceActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.settingsTitle);
		addPreferencesFromResource(R.xml.settings);
	}
}
