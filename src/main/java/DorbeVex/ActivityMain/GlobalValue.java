/*
 * Static fields shared across the app; each stays null or false until other code assigns it.
 */
package DorbeVex.ActivityMain;

import DorbeVex.preference.FragmentActivity;

import android.content.Context;

public class GlobalValue {

	public static String version = null;

	public static Context albloBaseActivityContext = null;

	public static FragmentActivity fragmentActivityCustom = null;

	public static boolean isPause = false;
}
