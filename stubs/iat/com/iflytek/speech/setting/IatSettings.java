/*
 * Stand-in for iFlytek's speech-recognition settings screen (IatSettings), which no registry
 * serves. It is a plain preference screen over the preferences named after the package, with the
 * keys that Settings' reset writes; each shows its current value.
 */
package com.iflytek.speech.setting;

import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.os.Bundle;

public class IatSettings extends PreferenceActivity implements Preference.OnPreferenceChangeListener {

	private static final String[][] TEXT_PREFERENCES = {
		{"pref_key_iat_language", "Language", "mandarin"},
		{"pref_key_iat_vadbos", "Front silence (ms)", "4000"},
		{"pref_key_iat_vadeos", "Back silence (ms)", "1000"},
		{"pref_key_iat_punc", "Punctuation", "0"},
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getPreferenceManager().setSharedPreferencesName(getPackageName());
		PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(this);
		setPreferenceScreen(screen);

		CheckBoxPreference show = new CheckBoxPreference(this);
		show.setKey("pref_key_iat_show");
		show.setTitle("Show the recognition dialog");
		show.setDefaultValue(true);
		screen.addPreference(show);

		for (String[] text : TEXT_PREFERENCES) {
			EditTextPreference preference = new EditTextPreference(this);
			preference.setKey(text[0]);
			preference.setTitle(text[1]);
			preference.setDefaultValue(text[2]);
			screen.addPreference(preference);
			preference.setSummary(preference.getText());
			preference.setOnPreferenceChangeListener(this);
		}
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		preference.setSummary((String) newValue);
		return true;
	}
}
