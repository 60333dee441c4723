/*
 * Shows the settings screen from the XML preferences resource and keeps the two icon checkboxes
 * mutually exclusive. On API levels below 14 it removes the clickable-notification option from the
 * Settings group. This matches SafeService, which ignores that option on those levels.
 */
package com.RenraVia.SafeSmsLite;

import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;

public class Preferenze extends PreferenceActivity implements Preference.OnPreferenceChangeListener{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		if (Build.VERSION.SDK_INT < 14){
			Preference p = findPreference("clickNotif");
			PreferenceGroup grupp = (PreferenceGroup)findPreference("Settings");
			grupp.removePreference(p);
		}
		CheckBoxPreference checkBoxPreference = (CheckBoxPreference) findPreference("usaIconaAndroid");
		checkBoxPreference.setOnPreferenceChangeListener(this);
		checkBoxPreference = (CheckBoxPreference) findPreference("usaIconaVuota");
		checkBoxPreference.setOnPreferenceChangeListener(this);		
	}
	
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// Checking one icon box unchecks the other; unchecking either leaves the other alone.
		// Returning true lets the new value be stored.
		if (preference.getKey().equals("usaIconaAndroid") &&
			(((Boolean)newValue).booleanValue() == true))
		{
			CheckBoxPreference cp = (CheckBoxPreference) findPreference("usaIconaVuota");
			cp.setChecked(false);
		}
		else if (preference.getKey().equals("usaIconaVuota") &&
				(((Boolean)newValue).booleanValue() == true))
		{
			CheckBoxPreference cp = (CheckBoxPreference) findPreference("usaIconaAndroid");
			cp.setChecked(false);
		}
		return true;
	}
}
