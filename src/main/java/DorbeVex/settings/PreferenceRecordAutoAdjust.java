/*
 * Adds a button to a preference that opens a dialog and, on Start, runs a worker thread that
 * calibrates recording sensitivity from the analysis thread's readings. The worker averages
 * RECORD_CNT no-volume samples and applies the result through AbstractAnalysisThread.setNoVolume,
 * then waits up to SIGNAL_TIMEOUT for the A_SIGNAL result and derives a value from the average
 * signal volume, stored under pref_key_noVolume. The UI thread and worker share the volatile stop
 * flag and the dialog, which the worker changes only by posting to _handler. setParentActivity
 * must be called first, since run reads the activity back from GlobalValue.
 */
package DorbeVex.settings;

import DorbeVex.AbstractAnalysisThread;
import DorbeVex.Signal;
import DorbeVex.ActivityMain.GlobalValue;
import DorbeVex.preference.FragmentActivity;
import DorbeVex.util.LogUtilBase;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import androidx.preference.Preference;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceViewHolder;

import java.util.Calendar;

import jp.rallerel.logic.common.R;

public abstract class PreferenceRecordAutoAdjust extends Preference implements Runnable {
	/** サンプル数 */
	public static final int RECORD_CNT = 5;
	/** 信号音の録音感度調整　レート */
	public static final int SIGNAL_RATE = 4;
	/** 無演奏音の録音感度調整　レート */
	public static final int NO_VOLUME_RATE = 15;
	/** 録音感度の最小値 */
	public static final int MIN_NO_VOLUME = 50;

	/**
	 * Milliseconds, compared against the difference of two getTimeInMillis readings.
	 */
	private static final int SIGNAL_TIMEOUT = 60000;


	private AlertDialog _dialog;

	private FragmentActivity _parentActivity = null;
	private Handler _handler;
	/**
	 * Volatile because the UI thread sets it and the worker thread polls it inside its loops.
	 */
	private volatile boolean _autoAdjustStopFl = false;

	private Thread _autoAdjustThread = null;

	public PreferenceRecordAutoAdjust(Context context) {
		super(context);
		setWidgetLayoutResource(ResourceMapping.preference_record_auto_adjust);
	}

	public PreferenceRecordAutoAdjust(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWidgetLayoutResource(ResourceMapping.preference_record_auto_adjust);
	}

	public PreferenceRecordAutoAdjust(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setWidgetLayoutResource(ResourceMapping.preference_record_auto_adjust);
	}

	public PreferenceRecordAutoAdjust(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		setWidgetLayoutResource(ResourceMapping.preference_record_auto_adjust);
	}

	public void setParentActivity(FragmentActivity parentActivity) {
		// Also publishes the activity through GlobalValue, which run reads on the worker thread;
		// without this call run returns before doing anything.
		_parentActivity = parentActivity;
		GlobalValue.fragmentActivityCustom = parentActivity;
	}

	/**
	 * Checked before sampling and on every loop pass; a false result ends the run with a
	 * not-connected message, and once sampling is done the previous no-volume value is restored.
	 */
	protected abstract boolean isIsPlugCheck();

	@Override
	public void onBindViewHolder(PreferenceViewHolder holder) {
		super.onBindViewHolder(holder);
		final Context context = getContext();
		final Button button = (Button)holder.findViewById(ResourceMapping.recordAutoAdjust_btn);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				_onClick(context);
			}
		});
	}

	public void _onClick(Context _context) {
		// Created here on the UI thread, so every dialog update the worker posts later runs on
		// that thread.
		_handler = new Handler();
		_showDialog(_context);
		// Listeners are attached through getButton after show because the buttons exist only then,
		// and this keeps Start and Stop from dismissing the dialog.
		_setBtnAction();
		_setBtnEnabled(AlertDialog.BUTTON_NEUTRAL, false);
	}

	private void _showDialog(Context _context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(_context);
		builder.setTitle(ResourceMapping.raadialog_title);
		builder.setMessage(ResourceMapping.raadialog_start);
		builder.setPositiveButton(ResourceMapping.dialog_start, null);
		builder.setNeutralButton(ResourceMapping.dialog_stop, null);
		// Cancel goes through the builder, so it dismisses the dialog as well as setting the stop
		// flag.
		builder.setNegativeButton(ResourceMapping.dialog_cancel,
				(DialogInterface dialog, int which) -> _onNegativeBtnClick());
		builder.setCancelable(false);
		_dialog = builder.create();
		_dialog.show();
	}

	private void _setBtnAction() {
		_dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
				(View v) -> _onPositiveBtnClick()
		);
		_dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(
				(View v) -> _onNeutralBtnClick()
		);
	}

	private void _setBtnEnabled(int btnIdx, boolean enabled)
	{
		Button btn = _dialog.getButton(btnIdx);
		if(null != btn)
		{
			btn.setEnabled(enabled);
		}
	}

	@Override // Runnableインターフェース
	public void run() {
		try {
			// Cleared first so a Stop from an earlier run does not end this one at once.
			_autoAdjustStopFl = false;

			_parentActivity = GlobalValue.fragmentActivityCustom;
			if(null == _parentActivity)
			{
				return;
			}

			_autoAdjust();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void _startAutoAdjust()
	{
		_autoAdjustThread = new Thread(this);
		_autoAdjustThread.start();
	}

	private void _stopAutoAdjust() {
	    _autoAdjustStopFl = true;
	    // Only drops the reference; the worker ends on its own when it next reads the flag.
	    _autoAdjustThread = null;
	}

	private void _autoAdjust()
	{
		int aveVal;

		if(!isIsPlugCheck()) {
			_updateDialog(true, false, _parentActivity.getString(ResourceMapping.raadialog_noconnect1));
			return;
		}

		_startDialog();

		int aveTotal = 0;
		String message = "";
		// aveCount advances only on a non-negative sample, so negative readings are retried with
		// no limit until stop or unplug.
		for(int aveCount=0;aveCount<RECORD_CNT;) {
			if(!isIsPlugCheck()) {
				_updateDialog(true, false, _parentActivity.getString(ResourceMapping.raadialog_noconnect2));
				return;
			}
			aveVal = AbstractAnalysisThread.getAveNoVolume();
			LogUtilBase.d("PreferenceRecordAutoAdjust", "aveVal:" + aveVal);
			if(0 <= aveVal) {
				_updateDialog(false, true, _parentActivity.getString(ResourceMapping.raadialog_process, message));
				aveTotal += aveVal;
				message += ".";
				aveCount++;
			}
			if(_autoAdjustStopFl) {
				_updateDialog(true, false, _parentActivity.getString(ResourceMapping.raadialog_stop));
				return;
			}
		}

		// Restored if no signal arrives before the timeout, or the wait is stopped or unplugged.
		int savedNoVolume = AbstractAnalysisThread.getNoVolume();	// タイムアウト時復旧用

		// Divides before multiplying, then clamps up to MIN_NO_VOLUME: total 40 gives 40/5*15 =
		// 120, while total 14 gives 2*15 = 30, raised to 50.
		aveVal = aveTotal / RECORD_CNT * NO_VOLUME_RATE;
		if (MIN_NO_VOLUME > aveVal) {
			aveVal = MIN_NO_VOLUME;
		}
		AbstractAnalysisThread.setNoVolume(aveVal);
		_updateDialog(false, true, _parentActivity.getString(ResourceMapping.raadialog_asignal));

		long start = Calendar.getInstance().getTimeInMillis();

		boolean bTimeout;
		// Polls without sleeping until unplug, stop, timeout, or the analysis result A_SIGNAL.
		for( ; ; ) {
			if(!isIsPlugCheck()) {
				_updateDialog(true, false, _parentActivity.getString(ResourceMapping.raadialog_noconnect2));
				AbstractAnalysisThread.setNoVolume(savedNoVolume);
				return;
			}
			if(_autoAdjustStopFl) {
				_updateDialog(true, false, _parentActivity.getString(ResourceMapping.raadialog_stop));
				AbstractAnalysisThread.setNoVolume(savedNoVolume);
				return;
			}
			bTimeout = (SIGNAL_TIMEOUT <= (Calendar.getInstance().getTimeInMillis() - start));
			// タイムアウトか信号を認識できたら終了
			if(bTimeout	|| (Signal.A_SIGNAL == AbstractAnalysisThread.getAudioAnalysis())) {
				break;
			}
		}

		if(!bTimeout) {
			// 信号音を認識できたら
			aveVal = AbstractAnalysisThread.getAveSignalVolume() / SIGNAL_RATE;
			if (MIN_NO_VOLUME > aveVal) {
				aveVal = MIN_NO_VOLUME;
			}
			// The signal-based value goes only to SharedPreferences; the sample-based no-volume
			// value stays set in AbstractAnalysisThread.
			_endDialog(aveVal);
		} else {
			// タイムアウトしたら
			_updateDialog(true, false, _parentActivity.getString(ResourceMapping.raadialog_signaltimeout));
			AbstractAnalysisThread.setNoVolume(savedNoVolume);
		}
	}

	private void _onPositiveBtnClick() {
		_startAutoAdjust();
	}

	private void _onNeutralBtnClick() {
		_stopAutoAdjust();
	}

	private void _onNegativeBtnClick() {
		_stopAutoAdjust();
	}

	private void _startDialog()
	{
		_handler.post(()-> {
			_setBtnEnabled(AlertDialog.BUTTON_POSITIVE, false);
			_setBtnEnabled(AlertDialog.BUTTON_NEUTRAL, true);
			_dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setText(ResourceMapping.dialog_cancel);
			String msg = _parentActivity.getString(ResourceMapping.raadialog_process,"");
			_dialog.setMessage(msg);
		});
	}

	/**
	 * posBtn enables Start and negBtn enables the neutral Stop button; Cancel keeps its cancel
	 * label.
	 */
	private void _updateDialog(boolean posBtn, boolean negBtn, String msg)
	{
		_handler.post(()-> {
			_setBtnEnabled(AlertDialog.BUTTON_POSITIVE, posBtn);
			_setBtnEnabled(AlertDialog.BUTTON_NEUTRAL, negBtn);
			_dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setText(ResourceMapping.dialog_cancel);
			_dialog.setMessage(msg);
		});
	}

	private void _endDialog(int newNoVolume)
	{
		_handler.post(()-> {
			_setBtnEnabled(AlertDialog.BUTTON_POSITIVE, true);
			_setBtnEnabled(AlertDialog.BUTTON_NEUTRAL, false);
			// After success the negative button reads OK and Start is enabled again so the user
			// can rerun.
			_dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setText(ResourceMapping.dialog_ok);
			final String msg = _parentActivity.getString(ResourceMapping.raadialog_complete);
			_dialog.setMessage(msg);
			// SharedPreferencesに追加
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(_parentActivity).edit();
			editor.putInt(_parentActivity.getString(R.string.pref_key_noVolume), newNoVolume);
			// apply updates memory at once and writes to disk in the background.
			editor.apply();
		});
	}
}
