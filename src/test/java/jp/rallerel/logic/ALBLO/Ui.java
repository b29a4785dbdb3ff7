/*
 * Helpers that act on a Robolectric settings activity. page finds the current preference fragment,
 * and row lays its list out so a row's view exists. tap, type and back perform input, while
 * summary and shows read the result. Each of tap, type and back ends with idle, so the main
 * looper's queued work has run before the caller checks anything.
 */
package jp.rallerel.logic.ALBLO;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroupAdapter;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.shadows.ShadowDialog;

/** What a person does on the settings screen: tap rows and buttons, type, press Back. */
final class Ui {

    static void idle() {
        // Runs the tasks queued on the main looper, so fragment transactions, clicks and dialogs
        // take effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static PreferenceFragmentCompat page(AppCompatActivity activity) {
        // Idles first so a pending fragment replacement is committed before the settingView
        // container is read.
        idle();
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.settingView);
    }

    /** The row of a preference on the page, laid out as shown. */
    static View row(PreferenceFragmentCompat page, String key) {
        RecyclerView list = page.getListView();
        // getPreferenceAdapterPosition gives -1 for a key that is not in the list.
        int position = ((PreferenceGroupAdapter) list.getAdapter()).getPreferenceAdapterPosition(key);
        list.scrollToPosition(position);
        // The list gets no real layout in tests; measuring it at a fixed 1080 by 4000 and laying
        // it out creates the view holders, without which findViewHolderForAdapterPosition returns
        // null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static void tap(PreferenceFragmentCompat page, String key) {
        row(page, key).performClick();
        idle();
    }

    /** Taps the row of an EditTextPreference, types the text into its dialog and presses OK. */
    static void type(PreferenceFragmentCompat page, String key, String text) {
        tap(page, key);
        // Takes the newest dialog, the one the tap just opened; android.R.id.edit is its text
        // field and button1 its positive button.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(android.R.id.edit)).setText(text);
        dialog.findViewById(android.R.id.button1).performClick();
        idle();
    }

    static String summary(PreferenceFragmentCompat page, String key) {
        Preference pref = page.findPreference(key);
        CharSequence summary = pref.getSummary();
        return summary == null ? null : summary.toString();
    }

    static void back(Activity activity) {
        // Both halves are sent because an activity acts on Back when the key is released after a
        // tracked press.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    /** Whether a TextView under the view shows the text (snackbars, dialogs, rows). */
    static boolean shows(View view, String text) {
        // Depth-first search for a TextView whose whole text equals the given one; a match counts
        // only if isShown, meaning it and every ancestor are visible and attached to a window.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.isShown();
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    static boolean shows(Activity activity, String text) {
        return shows(activity.getWindow().getDecorView(), text);
    }
}
