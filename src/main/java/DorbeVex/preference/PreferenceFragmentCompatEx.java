/*
 * Base for the settings fragments. It binds summaries for edit-text, check-box and drop-down
 * preferences, masks password summaries, and declares the isInputCheck contract that
 * FragmentActivity calls. Each summary is a fixed string captured in a SummaryProvider. The change
 * listeners install a new provider on every edit, so the summary follows the entered value. Keys
 * with no matching preference on the current screen are skipped silently.
 */
package DorbeVex.preference;

import android.content.SharedPreferences;

import androidx.preference.CheckBoxPreference;
import androidx.preference.DropDownPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

/**
 * <pre>
 * 設定用Fragment用のSuperClass
 * 入力チェック関係にも利用
 * </pre>
 */
abstract class PreferenceFragmentCompatEx extends PreferenceFragmentCompat {
	/**
	 * Labels returned by getOauthText and getSSLText. Nothing here assigns them, so a subclass
	 * must set them before _initCheckBox or those summaries become null.
	 */
	protected String oauthNoUseText;
	protected String oauthUseText;
	protected String sslNoUseText;
	protected String sslUseText;

	/**
	 * Unlike _initEditText, this also writes inputText into the preference as its value, not just
	 * as its summary.
	 */
	protected void _initEditTextFreeText(String inputkey, String inputText) {
		EditTextPreference pref = findPreference(inputkey);
		if (pref != null) {
			pref.setText(inputText);
			setEditTextPreferenceSummary(pref, inputText);
			pref.setOnPreferenceChangeListener(new OnPreferenceChangeListenerEx());
		}
	}

	protected void _initEditText(SharedPreferences sharedPref, String inputkey) {
		EditTextPreference pref = findPreference(inputkey);
		if (pref != null) {
			// The stored value is shown as the summary; the preference's own text is left as it
			// is.
			setEditTextPreferenceSummary(pref, sharedPref.getString(inputkey, ""));
			pref.setOnPreferenceChangeListener(new OnPreferenceChangeListenerEx());
		}
	}

	protected void _initEditTextCipher(SharedPreferences sharedPref, String inputkey) {
		EditTextPreference pref = findPreference(inputkey);
		if (pref != null) {
			setEditTextPreferenceSummary(pref, hidePasswordText(sharedPref.getString(inputkey, "")));
			pref.setOnPreferenceChangeListener(new OnPreferenceChangeListenerExPass());
		}
	}

	/**
	 * Replaces each character with an asterisk: "abc" becomes "***", and "" stays "".
	 */
	private static String hidePasswordText(String input) {
		StringBuilder changeText = new StringBuilder();

		if (!input.equals("")) {
			for (int i = 0; i < input.length(); i++) {
				changeText.append("*");
			}
		}
		return changeText.toString();
	}

	protected void _initCheckBox(SharedPreferences sharedPref, String inputkey) {
		CheckBoxPreference pref = findPreference(inputkey);
		if (pref != null) {
			boolean isCheck = sharedPref.getBoolean(inputkey, false);
			// Only the keys "smtpSSL", "oauthSsl" and "oauth" get summaries. No change listener is
			// attached, so a toggle shows its new label only after the next init.
			if(inputkey.equals("smtpSSL")
			 ||	inputkey.equals("oauthSsl")
			){
				setCheckBoxPreferenceSummary(pref,getSSLText(isCheck));
			}
			if(inputkey.equals("oauth")) {
				setCheckBoxPreferenceSummary(pref,getOauthText(isCheck));
			}
		}
	}

	protected String getSSLText(boolean isCheck) {
		return isCheck ? sslUseText : sslNoUseText;
	}
	protected String getOauthText(boolean isCheck) {
		return isCheck ? oauthUseText : oauthNoUseText;
	}

	protected void _initDropDown(SharedPreferences sharedPref, String inputkey) {
		DropDownPreference pref = findPreference(inputkey);
		// getEntry is null when the stored value matches no entry; then neither the summary nor
		// the listener is set.
		if (pref != null && pref.getEntry() != null) {
			String selectItem = pref.getEntry().toString();
			setDropDownPreferenceSummary(pref, selectItem);
			pref.setOnPreferenceChangeListener(new OnPreferenceChangeListenerExDropDown());
		}
	}

	/**
	 * The provider ignores the preference passed to it and always returns the captured string.
	 */
	protected static void setEditTextPreferenceSummary(Preference pref, String summary) {
		pref.setSummaryProvider(new Preference.SummaryProvider<EditTextPreference>() {
			@Override
			public CharSequence provideSummary(EditTextPreference preference) {
				return summary;
			}
		});
	}

	protected static void setCheckBoxPreferenceSummary(Preference pref, String summary) {
		pref.setSummaryProvider(new Preference.SummaryProvider<CheckBoxPreference>() {
			@Override
			public CharSequence provideSummary(CheckBoxPreference preference) {
				return summary;
			}
		});
	}

	protected static void setDropDownPreferenceSummary(Preference pref, String summary) {
		pref.setSummaryProvider(new Preference.SummaryProvider<DropDownPreference>() {
			@Override
			public CharSequence provideSummary(DropDownPreference preference) {
				return summary;
			}
		});
	}

	private static class OnPreferenceChangeListenerEx implements Preference.OnPreferenceChangeListener {
		@Override
		public boolean onPreferenceChange(Preference pref, Object newValue) {
			// Returning true accepts the value, so it is saved, and the summary now shows it.
			setEditTextPreferenceSummary(pref, String.valueOf(newValue));
			return true;
		}
	}

	private static class OnPreferenceChangeListenerExPass implements Preference.OnPreferenceChangeListener {
		@Override
		public boolean onPreferenceChange(Preference pref, Object newValue) {
			setEditTextPreferenceSummary(pref, hidePasswordText(String.valueOf(newValue)));
			return true;
		}
	}

	private class OnPreferenceChangeListenerExDropDown implements Preference.OnPreferenceChangeListener {
		@Override
		public boolean onPreferenceChange(Preference pref, Object newValue) {
			// Accepts the selection without updating the summary, which keeps the text set in
			// _initDropDown until the next init.
			return true;
		}
	}

	/**
	 * Must return false on the first invalid value and may be given a null snackView, in which
	 * case no warning is shown.
	 */
	abstract boolean isInputCheck(SharedPreferences sharedPref, FragmentActivity.SnackView snackView);

	protected abstract void onPreferenceChangeOther(Preference pref, Object newValue);
}
