/*
 * Records in the default SharedPreferences which settings fragment was created last, as an int
 * under "CurrentFragment", and answers which validations should run. Each fragment's
 * onCreatePreferences calls its own setter. The isCheck methods read the value back. TopFragment
 * enables all four checks, and a specific fragment enables only its own. Non, returned when
 * nothing was ever stored, enables none.
 */
package DorbeVex.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * <pre>
 * 設定画面にセットされてるフラグメントを管理します。
 * 最終的なチェック項目の判定などに利用します。
 * </pre>
 */
public class FragmentManager {

	/**
	 * These ids are what gets persisted, so renumbering them changes the meaning of values already
	 * stored on a device.
	 */
	public enum Fragment{
		Non(0),
		FromAddressFragment(1),
		OptionFragment(2),
		ToAddressAlertFragment(3),
		ToAddressNormalFragment(4),
		TopFragment(5),
		;
	    private int id;

	    Fragment(int id) {
	        this.id = id;
	    }

	    public int toInt() {
	    	return this.id;
	    }
	}

	static final String keyName = "CurrentFragment";

	private static void setCurrentFragment(Context context, Fragment fragment) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putInt(keyName, fragment.toInt());
		// apply writes to disk asynchronously, but the in-memory value is visible to
		// getCurrentFragment immediately.
		editor.apply();
	}

	public static void setTopFragment(Context context) {
		FragmentManager.setCurrentFragment(context, Fragment.TopFragment);
	}

	public static int getCurrentFragment(Context context) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

		// Falls back to Non (0) when no fragment has registered yet.
		return sharedPreferences.getInt(keyName,Fragment.Non.toInt());
	}

	public static void setFromAddressFragment(Context context) {
		FragmentManager.setCurrentFragment(context, Fragment.FromAddressFragment);
	}

	public static void setOptionFragment(Context context) {
		FragmentManager.setCurrentFragment(context, Fragment.OptionFragment);
	}

	public static void setToAddressAlertFragment(Context context) {
		FragmentManager.setCurrentFragment(context, Fragment.ToAddressAlertFragment);
	}

	public static void setToAddressNormalFragment(Context context) {
		FragmentManager.setCurrentFragment(context, Fragment.ToAddressNormalFragment);
	}

	public static boolean isCheckToAddressNormal(Context context) {
		int targetFragment = FragmentManager.getCurrentFragment(context);

		// For example, a stored 5 (TopFragment) or 4 returns true, while 2 (OptionFragment)
		// returns false.
		if(targetFragment == Fragment.TopFragment.toInt()
			||	targetFragment == Fragment.ToAddressNormalFragment.toInt()) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isCheckToAddressAlert(Context context) {
		int targetFragment = FragmentManager.getCurrentFragment(context);

		if(targetFragment == Fragment.TopFragment.toInt()
			||	targetFragment == Fragment.ToAddressAlertFragment.toInt()) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isCheckFromAddress(Context context) {
		int targetFragment = FragmentManager.getCurrentFragment(context);

		if(targetFragment == Fragment.TopFragment.toInt()
			||	targetFragment == Fragment.FromAddressFragment.toInt()) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isCheckOption(Context context) {
		int targetFragment = FragmentManager.getCurrentFragment(context);

		if(targetFragment == Fragment.TopFragment.toInt()
			||	targetFragment == Fragment.OptionFragment.toInt()) {
			return true;
		} else {
			return false;
		}
	}
}
