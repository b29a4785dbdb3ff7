/*
 * Runs the measurement screen. onCreate creates a device UUID once, applies any saved recording
 * level, and lets the subclass build the layout. It then either starts measuring or asks for
 * microphone, camera and fine-location permission. Measuring starts GPS updates, an analysis
 * thread that shares _lock, and a flow thread that loops: it sets MODE_ANALYSIS, waits until the
 * mode changes, then picks the next screen from the returned signal. A finished reading is mailed
 * from the flow thread with its photo and, unless the value is "0.00", an alert; in MANUAL run
 * mode the loop then waits for the finish button.
 */
package DorbeVex.ActivityMain;

import DorbeVex.AbstractAnalysisThread;
import DorbeVex.AudioAnalysis;
import DorbeVex.ExecMode;
import DorbeVex.ImgHandler;
import DorbeVex.ImgTimerTask;
import DorbeVex.OnExecuteCameraListener;
import DorbeVex.Signal;
import DorbeVex.mail.MailBase;
import DorbeVex.preference.FragmentManager;
import DorbeVex.settings.AlbloConfig;
import DorbeVex.settings.RunMode;
import DorbeVex.ui.SnackbarWarning;
import DorbeVex.util.LogUtilBase;
import DorbeVex.view.CameraView;
import DorbeVex.view.FaceGuideView;
import DorbeVex.view.MeasurementView;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.preference.PreferenceManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.UUID;

import jp.rallerel.logic.common.R;

/**
 * 測定画面の基底Activity。
 * 解析スレッドの結果に合わせて画面を切り替え、顔写真を撮影し、測定値をメールで送信する。
 */
public abstract class AlbloBaseActivity extends AppCompatActivity implements OnExecuteCameraListener {

    private static final String TAG = "AlbloBaseActivity";

    /**
     * All three must be granted before any measurement starts; they are requested together and
     * checked one at a time in _isPermissionGranted.
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_FINE_LOCATION };

    /**
     * onRequestPermissionsResult compares against this code, so results of any other request are
     * ignored.
     */
    private static final int REQUEST_PERMISSIONS = 1;

    /** 画面点滅の間隔 [ms] */
    private static final long BLINK_INTERVAL = 500;

    /** 解析スレッドの実行モード */
    private static volatile ExecMode _execMode = ExecMode.MODE_NONE;

    /**
     * Hold the last GPS fix. _locationListener writes them and the flow thread reads them when it
     * builds mail, hence volatile; they stay at 0 until a first fix arrives.
     */
    private static volatile double _latitude = 0;
    private static volatile double _longitude = 0;

    /** 解析スレッドとの排他用 */
    private final Object _lock = new Object();

    /**
     * Becomes true at the first _startMeasurement and false in onDestroy. It stops a second start,
     * and every wait loop on the flow thread checks it, so a destroyed activity leaves its loop
     * within one 500 ms poll.
     */
    private volatile boolean _running = false;
    /**
     * Set by the finish button on the UI thread and polled by the flow thread in MANUAL mode; it
     * is reset before each wait so that an earlier press does not skip the next result screen.
     */
    private volatile boolean _finishPressed = false;

    /**
     * Runs _measureLoop; onDestroy interrupts it to break out of any wait or sleep.
     */
    private Thread _flowThread = null;
    /**
     * Recreated in every onResume, because a cancelled Timer cannot be scheduled again.
     */
    private Timer _timer = null;
    /**
     * Kept so that onDestroy can remove the listener that _startMeasurement registered.
     */
    private LocationManager _locationManager = null;

    /** 今回の測定のファイル名（yyyyMMddHHmmss） */
    private String _sendName = null;

    /**
     * Filled by setMeasurementViews from the subclass's setLayout; they must be non-null once
     * onCreate continues past setLayout.
     */
    protected MeasurementView _measurementView = null;
    protected CameraView _cameraView = null;
    protected ImageView _pictureView = null;
    protected TextView _valueView = null;
    protected TextView[] _errMsgViews = null;
    private Button _sendFinishBtn = null;
    /**
     * Created when the camera screen is shown and removed on any other screen, so at most one
     * overlay sits above the camera view.
     */
    private FaceGuideView _faceGuideView = null;

    /**
     * requestLocationUpdates is called on the main thread, so fixes arrive on the main looper and
     * only overwrite the two static coordinates.
     */
    private final LocationListener _locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(@NonNull Location location) {
            _latitude = location.getLatitude();
            _longitude = location.getLongitude();
        }
    };

    /** レイアウトを設定し、setMeasurementViewsで画面部品を渡す */
    protected abstract void setLayout();

    /** 測定メール */
    protected abstract MailBase createMail(Context context);

    /** アラートメール */
    protected abstract MailBase createAlertMail(Context context);

    /** 設定画面のActivity */
    protected abstract Class<? extends Activity> getSettingsActivity();

    /**
     * Must be called from setLayout, because onCreate uses these views as soon as setLayout
     * returns; errMsgViews needs at least one element, since messages go to index 0.
     */
    protected void setMeasurementViews(MeasurementView measurementView, CameraView cameraView,
            ImageView pictureView, TextView valueView, TextView[] errMsgViews) {
        _measurementView = measurementView;
        _cameraView = cameraView;
        _pictureView = pictureView;
        _valueView = valueView;
        _errMsgViews = errMsgViews;
    }

    /**
     * _analyse re-reads this mode every 500 ms, so setting any value other than MODE_ANALYSIS ends
     * its wait even without a notify on the lock.
     */
    public static void SetMode(ExecMode mode) {
        _execMode = mode;
    }

    /** チェッカー（ヘッドセット端子）の接続確認 */
    public static boolean isPlugCheck() {
        // Uses the context that onCreate stores, so it returns false until an activity has been
        // created; the PLUG_OUT branch polls it until the checker is plugged in again.
        Context context = GlobalValue.albloBaseActivityContext;
        if (context == null) {
            return false;
        }
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return am.isWiredHeadsetOn();
    }

    public static double getLatitude() {
        return _latitude;
    }

    public static double getLongitude() {
        return _longitude;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored for static helpers such as isPlugCheck, which have no activity reference of their
        // own.
        GlobalValue.albloBaseActivityContext = this;

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // A missing or empty id gets a random UUID once; later starts keep the stored value.
        if (pref.getString(getString(R.string.pref_key_uuId), "").equals("")) {
            pref.edit().putString(getString(R.string.pref_key_uuId), UUID.randomUUID().toString()).apply();
        }
        // The level is applied only when one was saved; otherwise the analysis thread keeps its
        // own default.
        if (pref.contains(getString(R.string.pref_key_noVolume))) {
            AbstractAnalysisThread.setNoVolume(pref.getInt(getString(R.string.pref_key_noVolume), 0));
        }

        // setLayout must call setMeasurementViews before it returns, or the following lines fail
        // on null views.
        setLayout();
        _measurementView.setErrMsgViewList(_errMsgViews);
        _measurementView.setPictureView(_pictureView);
        _sendFinishBtn = findViewById(ResourceMapping.sendFinishBtn);
        _measurementView.setSendFinishBtn(_sendFinishBtn);
        // The flag is set before notifyAll, which wakes the MANUAL wait in _finishMeasurement at
        // once instead of at its next 500 ms poll.
        _sendFinishBtn.setOnClickListener(v -> {
            _finishPressed = true;
            synchronized (_lock) {
                _lock.notifyAll();
            }
        });
        // Clears GlobalValue.isPause and registers this activity with FragmentManager before
        // opening the subclass's settings activity.
        findViewById(ResourceMapping.settingsOpenBtn).setOnClickListener(v -> {
            GlobalValue.isPause = false;
            FragmentManager.setTopFragment(this);
            startActivity(new Intent(this, getSettingsActivity()));
        });
        _showContent(MeasurementView.CONTENT_TYPE_CONNECT);

        // If the config cannot load its class, the common error is shown and neither the
        // permission request nor the measurement starts.
        try {
            AlbloConfig.initialize(this);
        } catch (ClassNotFoundException e) {
            _showErrMsg(getString(ResourceMapping.msg_err_common));
            return;
        }

        // With every permission already granted, measuring starts now; otherwise
        // onRequestPermissionsResult starts it once the user allows them.
        if (_isPermissionGranted()) {
            _startMeasurement();
        } else {
            SnackbarWarning.showSnackbar(findViewById(android.R.id.content), getString(ResourceMapping.permission_snack_ver_first));
            ActivityCompat.requestPermissions(this, PERMISSIONS, REQUEST_PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only this class's request is handled, and the decision rests on a fresh check of all
        // permissions, not on grantResults.
        if (requestCode != REQUEST_PERMISSIONS) {
            return;
        }
        if (_isPermissionGranted()) {
            _startMeasurement();
            return;
        }
        // The dialog cannot be dismissed. OK requests the permissions again, which comes back
        // here; NG shows the final snackbar and leaves measurement unstarted.
        new AlertDialog.Builder(this)
                .setMessage(ResourceMapping.permission_dialog_comment)
                .setPositiveButton(ResourceMapping.permission_dialog_ok,
                        (dialog, which) -> ActivityCompat.requestPermissions(this, PERMISSIONS, REQUEST_PERMISSIONS))
                .setNegativeButton(ResourceMapping.permission_dialog_ng,
                        (dialog, which) -> SnackbarWarning.showSnackbar(findViewById(android.R.id.content),
                                getString(ResourceMapping.permission_snack_bar_last)))
                .setCancelable(false)
                .show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        _timer = new Timer();
        // The blink task runs first after 500 ms and then every 500 ms, on the timer's own thread.
        _timer.schedule(new ImgTimerTask(new ImgHandler(_measurementView)), BLINK_INTERVAL, BLINK_INTERVAL);
    }

    @Override
    protected void onPause() {
        // Stops blinking while the screen is hidden; onResume builds a new timer.
        _timer.cancel();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // _running is cleared first so every flow-thread loop sees the stop; the interrupt then
        // breaks the current wait or sleep with an InterruptedException, which _measureLoop
        // catches.
        _running = false;
        AbstractAnalysisThread.stop_();
        if (_flowThread != null) {
            _flowThread.interrupt();
        }
        if (_locationManager != null) {
            _locationManager.removeUpdates(_locationListener);
        }
        super.onDestroy();
    }

    private boolean _isPermissionGranted() {
        // Returns false at the first permission not granted, so true means all three are granted.
        for (String permission : PERMISSIONS) {
            if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private void _startMeasurement() {
        // Returns at once if this activity already started a measurement.
        if (_running) {
            return;
        }
        _running = true;
        _locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        try {
            // Asks for updates every 1000 ms with no minimum distance. If the provider or
            // permission is missing this is only logged, and mail then carries whatever
            // coordinates are held, 0 at first.
            _locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, _locationListener);
        } catch (SecurityException | IllegalArgumentException e) {
            LogUtilBase.d(TAG, e.getMessage());
        }
        // On failure _running stays true, so no flow thread starts and any later call to this
        // method returns immediately.
        if (!_startAnalysisThread()) {
            _showErrMsg(getString(ResourceMapping.msg_err_common));
            return;
        }
        _flowThread = new Thread(this::_measureLoop);
        _flowThread.start();
    }

    /** 解析スレッドを開始する（設定の解析クラスを生成できなければ false） */
    private boolean _startAnalysisThread() {
        // Resets the shared analysis state before each new thread, including the restart after a
        // RECORDER_ERROR.
        AbstractAnalysisThread.initMeasurement();
        // The analysis thread receives the shared lock and the calling thread: the main thread on
        // the first start, the flow thread after a recorder error.
        AbstractAnalysisThread thread = AlbloConfig.getAnalysisThreadInstance(_lock, Thread.currentThread());
        if (thread == null) {
            return false;
        }
        // Lets the analysis thread ask for a photo through onExecuteCamera.
        thread.setOnExecuteCameraListener(this);
        thread.start();
        return true;
    }

    /** 解析を開始し、結果が出るまで待つ */
    private int _analyse() throws InterruptedException {
        // The mode is set and the analysis started while holding the lock. The timed wait re-reads
        // the mode and _running every 500 ms, so it ends when the mode changes or the activity
        // stops.
        synchronized (_lock) {
            SetMode(ExecMode.MODE_ANALYSIS);
            AbstractAnalysisThread.startAnalysis();
            while (_running && _execMode == ExecMode.MODE_ANALYSIS) {
                _lock.wait(BLINK_INTERVAL);
            }
        }
        // Read after the lock is released; if the wait ended because of a stop, the caller
        // discards the result by checking _running.
        return AbstractAnalysisThread.getAudioAnalysis();
    }

    private void _measureLoop() {
        // One analysis per pass, and its result picks the next screen. All slow work, including
        // mail sending and the unplug wait, happens here, off the UI thread.
        try {
            while (_running) {
                int result = _analyse();
                // A stop during the wait must not lead to screen changes or mail after onDestroy.
                if (!_running) {
                    return;
                }
                LogUtilBase.d(TAG, "analysis result: " + result);
                switch (result) {
                    case Signal.A_SIGNAL:
                        // A clears any previous error; B moves to the same screen but keeps the
                        // error.
                        _showErrMsg("");
                        _showContent(MeasurementView.CONTENT_TYPE_DEVICE_START);
                        break;
                    case Signal.B_SIGNAL:
                        _showContent(MeasurementView.CONTENT_TYPE_DEVICE_START);
                        break;
                    case Signal.F_SIGNAL:
                        _showContent(MeasurementView.CONTENT_TYPE_CONNECT);
                        break;
                    case Signal.C_SIGNAL:
                        // Fourteen digits, from the year down to the second, name the photo and
                        // every mail file of this measurement; Locale.US keeps the digits ASCII
                        // whatever the device locale.
                        _sendName = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
                        _showContent(MeasurementView.CONTENT_TYPE_CAMERA_START);
                        break;
                    case Signal.R_SIGNAL:
                    case Signal.O_SIGNAL:
                        _finishMeasurement(AbstractAnalysisThread.getMeasuredValue());
                        break;
                    case AudioAnalysis.PLUG_OUT:
                        _failMeasurement();
                        // Polls every 500 ms until the checker is plugged back in or the activity
                        // stops; only then does the loop start the next analysis.
                        while (_running && !isPlugCheck()) {
                            Thread.sleep(BLINK_INTERVAL);
                        }
                        break;
                    case AudioAnalysis.RECORDER_ERROR:
                        _failMeasurement();
                        // A new analysis thread replaces the one whose recorder failed; the
                        // boolean it returns is not checked here.
                        _startAnalysisThread();
                        break;
                    default:
                        // Any other result shows the common error and returns to the connect
                        // screen.
                        _failMeasurement();
                        break;
                }
            }
        } catch (InterruptedException e) {
            LogUtilBase.d(TAG, "measurement stopped");
        }
    }

    private void _failMeasurement() {
        _showErrMsg(getString(ResourceMapping.msg_err_common));
        _showContent(MeasurementView.CONTENT_TYPE_CONNECT);
    }

    /** 測定値の表示とメール送信 */
    private void _finishMeasurement(String value) throws InterruptedException {
        // Both screens are posted before sending begins, so the UI moves through the analysis
        // screen to the send-mail screen while the flow thread sends.
        _showContent(MeasurementView.CONTENT_TYPE_ANALYSIS);
        _showContent(MeasurementView.CONTENT_TYPE_SENDMAIL);

        // Mail files live in the app's files directory under the stamp set at the C signal. The
        // measurement mail uses name.txt and name.jpg; the alert mail uses name_alert.txt.
        String dir = getFilesDir().getAbsolutePath() + "/";
        boolean sent = true;
        MailBase mail = _withMeasurement(createMail(getApplicationContext()), value);
        // send_mail returns "1" when the mail is sent, and only then are that mail's files
        // deleted; a failed send leaves them for a later resend from the settings screen.
        if (mail.send_mail(_sendName, dir + _sendName + ".txt", dir + _sendName + ".jpg").equals("1")) {
            mail.delFileList();
        } else {
            sent = false;
        }
        // The text is compared exactly, so only the string "0.00" skips the alert mail; a failure
        // of either mail sets sent to false.
        if (!value.equals("0.00")) {
            MailBase alertMail = _withMeasurement(createAlertMail(getApplicationContext()), value);
            String subject = getString(DorbeVex.settings.ResourceMapping.alertMail_subject);
            if (alertMail.send_mail(subject, dir + _sendName + "_alert.txt").equals("1")) {
                alertMail.delFileList();
            } else {
                sent = false;
            }
        }

        // errMsg exists because sent is reassigned and so cannot be captured by the lambda. The
        // value text becomes, for example, "5.21 mg/L".
        String errMsg = sent ? "" : getString(ResourceMapping.msg_err_tusin);
        runOnUiThread(() -> {
            _valueView.setText(value + " mg/L");
            _showErrMsgNow(errMsg);
        });
        _showContent(MeasurementView.CONTENT_TYPE_RESULT);

        // In MANUAL mode the flow thread stops here until the finish button or a stop, then clears
        // the error and shows the connect screen. In any other mode the result screen stays up
        // while the next analysis starts.
        if (AlbloConfig.getRunMode() == RunMode.MANUAL) {
            _finishPressed = false;
            synchronized (_lock) {
                while (_running && !_finishPressed) {
                    _lock.wait(BLINK_INTERVAL);
                }
            }
            _showErrMsg("");
            _showContent(MeasurementView.CONTENT_TYPE_CONNECT);
        }
    }

    /** 測定値と位置をメールに設定する */
    private MailBase _withMeasurement(MailBase mail, String value) {
        // Returns the same mail object, holding the value and the coordinates current at send
        // time.
        mail.setValue(value);
        mail.setLatitude(_latitude);
        mail.setLongitude(_longitude);
        return mail;
    }

    private void _showErrMsg(String msg) {
        // Posts the update, so the flow thread can call this.
        runOnUiThread(() -> _showErrMsgNow(msg));
    }

    private void _showErrMsgNow(String msg) {
        // Must run on the UI thread. Every error view is cleared and the message goes to the first
        // view only, so an empty message clears them all.
        for (TextView tv : _errMsgViews) {
            tv.setText("");
        }
        _errMsgViews[0].setText(msg);
    }

    /** 画面の切替（UIスレッドで実行） */
    private void _showContent(int contentType) {
        // Posted runnables run in the order they were posted, so screen changes keep the order in
        // which the flow thread asked for them.
        runOnUiThread(() -> {
            // The camera shows only for CAMERA_START and the picture for ANALYSIS, SENDMAIL and
            // RESULT; the value shows only for RESULT, and the finish button only for RESULT in
            // MANUAL mode.
            boolean camera = contentType == MeasurementView.CONTENT_TYPE_CAMERA_START;
            boolean picture = contentType == MeasurementView.CONTENT_TYPE_ANALYSIS
                    || contentType == MeasurementView.CONTENT_TYPE_SENDMAIL
                    || contentType == MeasurementView.CONTENT_TYPE_RESULT;
            boolean result = contentType == MeasurementView.CONTENT_TYPE_RESULT;

            _measurementView.setContentType(contentType);
            if (camera) {
                // The camera gets the name.jpg path for the current _sendName, and the old picture
                // is cleared so the previous measurement's photo is not shown.
                _cameraView.setPath(getFilesDir().getAbsolutePath() + "/" + _sendName + ".jpg");
                _cameraView.setPictureView(_pictureView);
                _pictureView.setImageDrawable(null);
                _cameraView.setVisibility(View.VISIBLE);
                if (_faceGuideView == null) {
                    _faceGuideView = new FaceGuideView(this);
                    ViewGroup parent = (ViewGroup) _cameraView.getParent();
                    // The guide goes directly after the camera view in the same parent, with the
                    // same layout params, so it is laid out over the preview.
                    parent.addView(_faceGuideView, parent.indexOfChild(_cameraView) + 1, _cameraView.getLayoutParams());
                }
            } else {
                _cameraView.setVisibility(View.GONE);
                if (_faceGuideView != null) {
                    ((ViewGroup) _faceGuideView.getParent()).removeView(_faceGuideView);
                    _faceGuideView = null;
                }
            }
            _pictureView.setVisibility(picture ? View.VISIBLE : View.GONE);
            _valueView.setVisibility(result ? View.VISIBLE : View.GONE);
            _sendFinishBtn.setVisibility(result && AlbloConfig.getRunMode() == RunMode.MANUAL ? View.VISIBLE : View.GONE);
        });
    }

    /** 解析スレッドからの撮影指示（撮影はUIスレッドで行う） */
    @Override
    public void onExecuteCamera() {
        // Called by the analysis thread, which was given this activity as its listener; the
        // picture is taken on the UI thread.
        runOnUiThread(() -> _cameraView.takePicture());
    }
}
