/*
 * Records 16-bit mono PCM from the microphone at 8000 Hz on a background thread and decodes DTMF
 * tones. It collects loud audio until the current mode's sample count is reached, then runs
 * DtmfDetector on it and lets the subclass map the digits to a Signal code. run creates and starts
 * the recorder, then calls exec in a loop; exec idles until startAnalysis sets analysisFlg,
 * calibrates the silence threshold once, then records and analyses one chunk under the shared lock
 * and calls notifyAll. Accepted results step the mode A → B → C → R through _setMeasurement, each
 * step with its own timeout. Almost all state is static and shared across instances and threads,
 * and lock must be non-null before run, because exec and the error path synchronize on it.
 */
package DorbeVex;

import DorbeVex.ActivityMain.AlbloBaseActivity;
import DorbeVex.ActivityMain.GlobalValue;
import DorbeVex.settings.PreferenceRecordAutoAdjust;
import DorbeVex.util.LogUtilBase;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Process;

import androidx.core.app.ActivityCompat;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;

import jp.rallerel.logic.common.dtmf.DtmfDetector;

/**
 * データ解析クラス（抽象クラス）
 */
public abstract class AbstractAnalysisThread extends Thread {

    /**
     * Maps the decoded digit string to a Signal code, where Signal.E_SIGNAL means nothing
     * recognised yet; exec also calls it with an empty string on any frame where no audio could be
     * read.
     */
    protected abstract int chkAnalysisValue(String value);

    protected abstract void setConnectFl(boolean value);

    /**
     * Clears the static calibration counters; because _noVolume becomes 0, the next analysed frame
     * starts a new silence calibration for every instance.
     */
    public AbstractAnalysisThread() {
        _totalVolume = 0;
        _noVolumeCount = 0;
        _noVolume = 0;
    }

    private final boolean jniMode = true;

    /**
     * Created by audioInitialize and released either by run's finally block or by stop_ from
     * another thread, so readers copy it to a local before use.
     */
    private static AudioRecord recorder = null;

    // サンプリングレート
    private static final int SAMPLE_RATE = 8000;
    /**
     * Minimum buffer size in bytes; it is also the byte count of each read in recording(), and the
     * recorder's own buffer is four times this.
     */
    private static final int buffSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
            AudioFormat.ENCODING_PCM_16BIT);

    /** 録音時間 [ms] */
    protected static final int RECORDING_TIME = 100;

    /** サンプルサイズ A */
    public static final int RECORDING_SIZE_A = (int) (SAMPLE_RATE * (1000 / (double) 1000));

    /** サンプルサイズ B */
    public static final int RECORDING_SIZE_B = (int) (SAMPLE_RATE * (1000 / (double) 1000));

    /** サンプルサイズ C */
    public static final int RECORDING_SIZE_C = (int) (SAMPLE_RATE * (1000 / (double) 1000));

    /** サンプルサイズ R */
    public static final int RECORDING_SIZE_R = (int) (SAMPLE_RATE * (8000 / (double) 1000));

    /** MODE別録音サイズ */
    private static final int RECORDING_SIZE[] = { 4800, 4800, 4800, 32000 };

    /**
     * These two masks turn a little-endian byte pair into a 16-bit sample: the low byte is masked
     * to 8 bits, and the high byte is shifted left 8 and masked, which drops its sign extension.
     */
    public static final int BIT16_HIGH = 0xff00;
    public static final int BIT16_LOW = 0x00ff;
    public static final int SHIFT_8_BIT = 8;
    public static final int SHIFT_16_BIT = 16;
    public static final int SHIFT_24_BIT = 24;

    /** SDKバージョン 23以上か判定用 */
    public static final int SDK_VERSION_23 = 23;

    /** AudioRecord, Permission error */
    public static boolean isAudioPermissionError = false;

    /** 録音解析結果 */
    protected static String AnalysisValue = "";

    /** 測定結果 */
    private static String measuredValue = "0.00";

    /** 録音スレッド実行フラグ */
    public static volatile boolean running = true;

    /** Bit桁の取得用マスク */
    public static final int GET_BIT_0 = 0x000000ff;
    /**
     * Used by intToBytes to isolate each of the four bytes of an int before shifting it down.
     */
    public static final int GET_BIT_1 = 0x0000ff00;
    public static final int GET_BIT_2 = 0x00ff0000;
    public static final int GET_BIT_3 = 0xff000000;

    /** 録音スレッドのモード */
    protected static final int R_RECORDING = 3;

    /**
     * Mode values double as indexes into RECORDING_SIZE; _setMeasurement moves from A to B to C to
     * R.
     */
    protected static final int A_RECORDING = 0;

    protected static final int B_RECORDING = 1;

    protected static final int C_RECORDING = 2;

    /**
     * Current mode; it chooses the required capture length and which Signal codes count as valid,
     * and initMeasurement resets it to A.
     */
    protected static int nowRecording = A_RECORDING;

    /**
     * Used only as a flag: -1 means no capture is in progress, and 1 means a loud frame has
     * started one.
     */
    private static long startRecordingTime = -1;

    /** カメラ呼び出しまでの待ち時間 [ms] */
    private static final int CAMERA_PHOTO_TIME = 2400;

    /** カメラ呼び出しまでの待ち時間のオフセット [ms] */
    private static final int CAMERA_PHOTO_OFFSET_TIME = -100;

    /** カメラ呼び出し判定の開始時刻 [ms] */
    private static long startCameraTime = -1;

    /** カメラ起動フラグ */
    private static boolean _cameraFl = false;

    /**
     * Timeouts in ms counted from startTime; A's value of 0 disables the timeout check in exec, so
     * mode A waits without limit.
     */
    private static final long R_WAIT_TIME = 30000;

    private static final long A_WAIT_TIME = 0;

    private static final long B_WAIT_TIME = 10000;

    private static final long C_WAIT_TIME = 30000;

    /**
     * Latest result, holding either a Signal code or an AudioAnalysis code; waiting threads read
     * it through getAudioAnalysis after notifyAll.
     */
    private static int audioAnalysis = Signal.E_SIGNAL;

    /** 解析スレッド実行フラグ */
    public static volatile boolean analysisFlg = false;

    /** ミューテックス */
    public static Object lock = null;

    /** 無音ボリューム値 */
    private static int _noVolume = 0;

    /**
     * Whole capture: the frame before onset, the loud frames and any quiet frames after it; set to
     * null after each finished or abandoned capture and recreated lazily.
     */
    private ByteArrayOutputStream arrayBuffer = null;

    /**
     * Only the frames above the silence threshold, averaged into _aveValNotNoVolume when a capture
     * completes.
     */
    private ByteArrayOutputStream arrayBufferNotNoVolume = null;

    private static int _noVolumeCount = 0;

    private static int _totalVolume = 0;

    /**
     * startTime and timeout are set together by _setMeasurement; a timeout of 0 means no limit.
     */
    private static long startTime = 0;

    private static long timeout = 0;

    /**
     * -1 means no fresh value; the matching getters return the value and reset it to -1, so each
     * average is read once.
     */
    private static int _aveVal = -1;
    private static int _aveValNotNoVolume = -1;

    /**
     * 直前の録音データを記憶しておく
     **/
    private static byte[] _beforehandBuffer = null;

    /**
     * コンストラクタ
     */
    public AbstractAnalysisThread(Object obj, Thread thr) {
        // Stores the monitor used by exec and run's error path; the field is static, so the latest
        // construction sets it for all instances.
        lock = obj;
    }

    /**
     * 無音ボリューム値をセットする
     * @param volume 無音ボリューム値
     */
    public static void setNoVolume(int volume) {
        // Setting 0 makes exec recalibrate the threshold from the next RECORD_CNT frames.
        _noVolume = volume;
    }

    /**
     * 無音ボリューム値を取得する
     * @return 無音ボリューム値
     */
    public static int getNoVolume() {
        return _noVolume;
    }

    /**
     * 測定結果を取得
     * @return 測定結果
     */
    public static String getMeasuredValue() {
        return measuredValue;
    }

    /**
     * 測定結果を設定
     * @param value　測定結果
     */
    public static void setMeasuredValue(String value) {
        measuredValue = value;
    }

    private OnExecuteCameraListener camListener = null;

    /**
     * Clears _cameraFl before the callback, so the camera fires at most once per entry into mode
     * R; the listener runs on this thread while exec holds lock.
     */
    private void executeCamera() {
        if (camListener == null)
            return;
        _cameraFl = false;
        camListener.onExecuteCamera();
    }

    /**
     * OnExecuteCameraListener追加処理
     * @param listener Listener
     */
    public void setOnExecuteCameraListener(OnExecuteCameraListener listener) {
        camListener = listener;
    }

    /*
     * (非 Javadoc)
     * @see java.lang.Thread#run()
     */
    @Override
    public void run() {
        // Order matters: the recorder must exist and be recording before exec reads from it, and
        // the finally block releases it on every exit path.
        try {
            // 録音インスタンスの作成
            audioInitialize();
            // Returns without touching lock or audioAnalysis, so the public isAudioPermissionError
            // flag is the only sign of the failure.
            if (isAudioPermissionError) {
                return;
            }
            // If startRecording fails, it reports RECORDER_ERROR, stops analysis, resets the mode
            // and wakes the waiting threads before ending.
            try {
                // 録音の開始
                recorder.startRecording();
            } catch (Exception e) {
                // unlocking
                synchronized (lock) {
                    audioAnalysis = AudioAnalysis.RECORDER_ERROR;
                    analysisFlg = false;
                    initMeasurement();
                    AlbloBaseActivity.SetMode(ExecMode.MODE_NONE);
                    android.os.Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT);
                    lock.notifyAll();
                }
                return;
            }
            // exec returns at once while analysisFlg is false, so this loop polls until
            // startAnalysis; stop_ ends it by clearing running.
            running = true;
            while (running) {
                exec();
            }

        } finally {
            // releaseAudioRecorder is synchronized and null-checks, so a release already done by
            // stop_ makes this call a no-op.
            releaseAudioRecorder();
        }
    }

    /**
     * データ解析メイン処理
     */
    private void exec() {
        if (!analysisFlg) {
            return;
        }
        // Calibration runs while the threshold is 0: it sums RECORD_CNT chunk averages, then takes
        // the truncated mean times NO_VOLUME_RATE, raised to MIN_NO_VOLUME if lower; for example,
        // a sum of 2005 over 10 readings gives 200 before the rate is applied. The rest of exec
        // still runs during calibration, with a threshold of 0.
        if (_noVolume == 0) {
            // 無音ボリュームループ回数内か調べる
            if (PreferenceRecordAutoAdjust.RECORD_CNT > _noVolumeCount) {
                // Adds the previous chunk's average; this is -1 if no chunk was analysed since the
                // last read, as on the very first pass.
                _totalVolume += AbstractAnalysisThread.getAveNoVolume();
                _noVolumeCount++;
            } else {
                // 無音ボリュームを計算する
                _noVolume = (_totalVolume / PreferenceRecordAutoAdjust.RECORD_CNT) * PreferenceRecordAutoAdjust.NO_VOLUME_RATE;
                _totalVolume = 0;
                _noVolumeCount = 0;
                if (PreferenceRecordAutoAdjust.MIN_NO_VOLUME > _noVolume) {
                    // 下限値に補正する
                    _noVolume = PreferenceRecordAutoAdjust.MIN_NO_VOLUME;
                }
            }
        }
        // lock terminal object
        synchronized (lock) {
            // Plug-out stops analysis, resets the mode and wakes the waiters without recording.
            if (!AlbloBaseActivity.isPlugCheck()) {
                _debugLog("!!!Plug Out!!!");
                audioAnalysis = AudioAnalysis.PLUG_OUT;
                analysisFlg = false;
                initMeasurement();
                AlbloBaseActivity.SetMode(ExecMode.MODE_NONE);
                android.os.Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT);
                lock.notifyAll();
            } else {
                int length = 0;
                // 録音
                byte[] getData = recording();
                // Elapsed time is measured from the last accepted step; for example, in mode B a
                // result must arrive within 10000 ms or the result becomes TIMEOUT and
                // _setMeasurement falls to its default reset.
                if ((timeout != 0) && (timeout < (System.currentTimeMillis() - startTime))) {
                    audioAnalysis = Signal.TIMEOUT;
                    analysisFlg = false;
                    AlbloBaseActivity.SetMode(ExecMode.MODE_NONE);
                    android.os.Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT);
                    _setMeasurement();
                } else if ((getData != null) && (dtmfAnalysis(getData))) {
                    audioAnalysis = chkAnalysisValue(AnalysisValue);
                    // E_SIGNAL means keep listening in the same mode; any other code ends this
                    // analysis round.
                    if (audioAnalysis != Signal.E_SIGNAL) {
                        length = 1;
                        analysisFlg = false;
                        AlbloBaseActivity.SetMode(ExecMode.MODE_NONE);
                        android.os.Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT);
                        // Valid codes per mode: R or O in mode R, A or F in mode A, only B in B,
                        // only C in C; anything else becomes BAD_SIGNAL. O and F are accepted but
                        // still reach the default branch of _setMeasurement, which resets to mode
                        // A.
                        if (((nowRecording == R_RECORDING) && (audioAnalysis != Signal.R_SIGNAL)
                                && (audioAnalysis != Signal.O_SIGNAL))
                                || ((nowRecording == A_RECORDING) && (audioAnalysis != Signal.A_SIGNAL)
                                && (audioAnalysis != Signal.F_SIGNAL))
                                || ((nowRecording == B_RECORDING) && (audioAnalysis != Signal.B_SIGNAL))
                                || ((nowRecording == C_RECORDING) && (audioAnalysis != Signal.C_SIGNAL))) {
                            audioAnalysis = Signal.BAD_SIGNAL;
                        }
                        _setMeasurement();
                    }
                    // カメラ起動判定処理
                    if ((_cameraFl) && (((Calendar.getInstance().getTimeInMillis() - startCameraTime)) >= CAMERA_PHOTO_TIME)) {
                        executeCamera();
                    }
                } else {
                    // 検出状態をリセット
                    chkAnalysisValue("");
                }

                // The frame is kept as pre-roll for the next capture unless this frame produced a
                // result or was BAD_SIGNAL; a null frame makes clone throw, which leaves an empty
                // pre-roll.
                if ((length == 0) && (audioAnalysis != Signal.BAD_SIGNAL)) {
                    try {
                        _beforehandBuffer = getData.clone();
                    } catch (Exception ee) {
                        _beforehandBuffer = new byte[0];
                    }
                } else {
                    _beforehandBuffer = new byte[0];
                }

                // Waiters are woken after every recorded frame, not only when a result arrives.
                lock.notifyAll();
            }
        }

    }

    /**
     * 録音処理インスタンス初期化
     */
    private void audioInitialize() {
        _debugLog("BuildVersion - " + android.os.Build.VERSION.SDK_INT);
        // On API 23 and above the per-mode sizes become 8000 samples for A, B and C and 64000 for
        // R; otherwise they stay 4800 and 32000. The array is static, so the change lasts for the
        // whole process.
        if (android.os.Build.VERSION.SDK_INT >= SDK_VERSION_23) {
            RECORDING_SIZE[R_RECORDING] = RECORDING_SIZE_R;
            RECORDING_SIZE[A_RECORDING] = RECORDING_SIZE_A;
            RECORDING_SIZE[B_RECORDING] = RECORDING_SIZE_B;
            RECORDING_SIZE[C_RECORDING] = RECORDING_SIZE_C;
        }
        // [Thread] Change Priority
        android.os.Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
        // Micro Phone マイク番号指定
        if (ActivityCompat.checkSelfPermission(GlobalValue.albloBaseActivityContext,
                Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            AbstractAnalysisThread.isAudioPermissionError = true;
            return;
        } else {
            recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, buffSize * 4);
        }
    }

    /**
     * 録音処理
     * @return 録音データ（取得できない場合はnull）
     */

    private byte[] recording() {
        // Returns null on plug-out, once stop_ has released the recorder, on a zero or negative
        // read result, or on IllegalStateException. Otherwise the array is trimmed to the bytes
        // actually read.
        byte[] data = null;
        AudioRecord rec = recorder;
        try {
            if (!AlbloBaseActivity.isPlugCheck()) {
                _debugLog("!!!Plug Out!!!");
            } else if (rec != null) {
                // Each read takes at most buffSize bytes, which is buffSize/2 samples at 8000
                // samples per second.
                byte[] readData = new byte[buffSize];
                int readLength = rec.read(readData, 0, buffSize);
                if (readLength > 0) {
                    data = new byte[readLength];
                    System.arraycopy(readData, 0, data, 0, data.length);
                }
            }
        } catch (IllegalStateException e) {
            _debugLog(e.getMessage());
        }
        return data;
    }

    /**
     * 受信音測定処理
     * @param data 解析前受信データ
     * @return 常にtrue
     */
    private boolean dtmfAnalysis(byte[] data) {
        // Capture state machine: a quiet frame while idle is discarded, a loud frame starts a
        // capture, and after that frames of either kind accumulate until the mode's sample count
        // is reached, when the detector runs.
        int processingSize = 0;
        if (arrayBuffer == null) {
            arrayBuffer = new ByteArrayOutputStream();
        }
        if (arrayBufferNotNoVolume == null) {
            arrayBufferNotNoVolume = new ByteArrayOutputStream();
        }
        arrayBuffer.write(data, 0, data.length);

        // This chunk's average is what calibration in exec reads through getAveNoVolume.
        _aveVal = AbstractAnalysisThread._getAveVal(data);
        AnalysisValue = "";
        // While idle, a quiet frame drops both buffers, so no audio before the onset is kept
        // except through _beforehandBuffer.
        if ((AbstractAnalysisThread.startRecordingTime == -1) && (_aveVal <= _noVolume)) {
            arrayBuffer = null;
            arrayBufferNotNoVolume = null;
            return true;
        } else if ((AbstractAnalysisThread.startRecordingTime != -1) && (_aveVal <= _noVolume)) {
            // Capture in progress and this frame is quiet: it was already added above, and the
            // capture completes only when the size is reached.
            _debugLog("1 - " + arrayBuffer.toByteArray().length / 2);
            processingSize = arrayBuffer.toByteArray().length / 2;
            if (processingSize < RECORDING_SIZE[nowRecording]) {
                return true;
            }
            startRecordingTime = -1;
        } else {
            // Loud frame: it always counts toward the signal-volume buffer.
            _debugLog("2 - " + arrayBuffer.toByteArray().length / 2);
            arrayBufferNotNoVolume.write(data, 0, data.length);
            // On onset, the buffer is rebuilt as previous frame plus current frame, so the
            // analysed audio begins one frame early; for example, at 640 samples per read and 8000
            // required, the capture completes on the 12th frame (1280 + 11 × 640 = 8320).
            if (startRecordingTime == -1) {
                startRecordingTime = 1;
                arrayBuffer.reset();
                byte[] buf = _beforehandBuffer;
                if ((buf != null) && (buf.length != 0)) {
                    arrayBuffer.write(buf, 0, buf.length);
                }
                arrayBuffer.write(data, 0, data.length);
            }
            // The size is counted in 16-bit samples, hence half the byte count.
            processingSize = arrayBuffer.toByteArray().length / 2;
            if (processingSize < RECORDING_SIZE[nowRecording]) {
                return true;
            }
            startRecordingTime = -1;
        }
        byte[] buff = arrayBuffer.toByteArray();
        int arraySize = buff.length / 2;
        short[] shortBuff = new short[arraySize];
        _debugLog("Data - Loop: ");
        _debugLog("BuildVersion - ");
        _debugLog("Data Len - " + AbstractAnalysisThread.nowRecording + " : " + RECORDING_SIZE[nowRecording]);
        int ii = 0;
        // Bytes are read as little-endian pairs, low byte first, into signed 16-bit samples.
        for (int i = 0; i < buff.length; i += 2) {
            int upper = (buff[i] & BIT16_LOW) | ((buff[i + 1] << SHIFT_8_BIT) & BIT16_HIGH);
            shortBuff[ii++] = (short) upper;
        }
        _debugLog("_noVolume - " + _noVolume);
        _debugLog("Data Num - " + (buff.length / 2));
        // Contains at least the onset frame, because a capture only starts on a loud frame.
        _aveValNotNoVolume = AbstractAnalysisThread._getAveVal(arrayBufferNotNoVolume.toByteArray());

        // Both buffers are dropped so the next capture starts empty; startRecordingTime is already
        // back to -1.
        arrayBuffer = null;
        arrayBufferNotNoVolume = null;
        // The detector is sized to the exact sample count of this capture.
        DtmfDetector dtmfData = new DtmfDetector(arraySize);

        dtmfData.dtmfDetecting(shortBuff);

        if (dtmfData.getIndexDialButtons() > 0) {
            AnalysisValue = new String(dtmfData.getDialButtonsArray());
            _debugLog("Analyze Result : " + AnalysisValue);
            dtmfData.zerosIndexDialButtons();
        } else {
            AnalysisValue = "";
            _debugLog("Analyze Result : Error");
        }
        return true;
    }

    /**
     * Read-and-clear: a second call before the next analysed frame returns -1.
     */
    public static int getAveNoVolume() {
        int ave = _aveVal;
        _aveVal = -1;
        _debugLog("_aveVal: " + _aveVal);
        return ave;
    }

    /**
     * Read-and-clear like getAveNoVolume; the value is only refreshed when a capture completes.
     */
    public static int getAveSignalVolume() {
        int ave = _aveValNotNoVolume;
        _aveValNotNoVolume = -1;
        _debugLog("_aveValNotNoVolume: " + _aveValNotNoVolume);
        return ave;
    }

    /**
     * 測定／解析処理を開始する
     */
    public static void startAnalysis() {
        // Only sets the flag; it resets neither the mode nor the calibration, which
        // initMeasurement and the no-argument constructor handle.
        analysisFlg = true;
    }

    public static int getAudioAnalysis() {
        return audioAnalysis;
    }

    public static String getAnalysisValue() {
        return AnalysisValue;
    }

    /**
     * 解析スレッド停止処理
     */
    public static void stop_() {
        // Runs on the caller's thread, so the recorder may be released while the analysis thread
        // is inside a read; recording() catches the resulting IllegalStateException.
        _debugLog("AnalysisThread停止");
        AbstractAnalysisThread.running = false;
        releaseAudioRecorder();
    }

    /**
     * すべてのステータスを初期状態にセット可能な場合はコールする
     */
    public static void initMeasurement() {
        // Returns to mode A with no timeout, no capture in progress and the camera disarmed.
        nowRecording = A_RECORDING;
        startRecordingTime = -1;
        startCameraTime = -1;
        _cameraFl = false;
        timeout = 0;
        startTime = 0;
    }

    /**
     * レコーダー破棄
     */
    private static synchronized void releaseAudioRecorder() {
        // Static synchronized on the class, so run's finally block and stop_ cannot both release
        // the recorder; the second caller sees null.
        if (null == recorder) {
            return;
        }
        _debugLog("レコーダー停止");
        // stop is called only while the recorder is initialized and recording; release is called
        // in every case.
        if ((recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING)
                && (recorder.getState() == AudioRecord.STATE_INITIALIZED)) {
            recorder.stop();
        }
        _debugLog("レコーダー破棄");
        recorder.release();
        recorder = null;
        // Resets the priority of whichever thread calls this, which is the caller of stop_ when
        // released from there.
        android.os.Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT);
    }

    /**
     * 指定サンプルの平均値を取得
     * @return 絶対値の平均（データがnullの場合は-1）
     */
    private static int _getAveVal(byte[] a) {
        // Mean absolute sample value over the whole array, with integer truncation; for example,
        // the samples 100 and -300 give (100 + 300) / 2 = 200.
        if (a == null)
            return -1;
        int ii = 0;
        for (int i = 0; i < a.length; i += 2) {
            short val = (short) ((a[i] & BIT16_LOW) | ((a[i + 1] << SHIFT_8_BIT) & BIT16_HIGH));
            ii += (short) Math.abs(val);
        }
        return ii / (a.length / 2);
    }

    /**
     * 各モードの録音容量等を設定する
     */
    private void _setMeasurement() {

        // Each accepted code advances the mode and restarts the timeout clock; TIMEOUT,
        // BAD_SIGNAL, R, O, F and codes from other sources fall to the default reset.
        switch (audioAnalysis) {
        case Signal.A_SIGNAL:
            nowRecording = B_RECORDING;
            startRecordingTime = -1;
            startCameraTime = -1;
            _cameraFl = false;
            timeout = B_WAIT_TIME;
            startTime = System.currentTimeMillis();
            break;
        case Signal.B_SIGNAL:
            nowRecording = C_RECORDING;
            timeout = C_WAIT_TIME;
            startTime = System.currentTimeMillis();
            break;
        case Signal.C_SIGNAL:
            nowRecording = R_RECORDING;
            _cameraFl = true;
            timeout = R_WAIT_TIME;
            startTime = System.currentTimeMillis();
            // Set only once per cycle, because initMeasurement or an A result clears it back to
            // -1.
            if (startCameraTime == -1) {
                startCameraTime = (Calendar.getInstance().getTimeInMillis());
            }
            break;
        default:
            initMeasurement();
            break;
        }
    }

    /** デバッグログ表示 */
    protected static void _debugLog(String value) {
        LogUtilBase.d("AbstractAnalysisThread", value);
    }

    /**
     * int型をbyte配列に変換する
     * @param intValue 変換する値
     * @return リトルエンディアンのbyte配列
     */
    private static byte[] intToBytes(int intValue) {
        // Little-endian byte order, low byte first; for example, 0x01020304 gives {0x04, 0x03,
        // 0x02, 0x01}.
        byte[] sizeBuf = new byte[4];
        sizeBuf[0] = (byte) (intValue & GET_BIT_0);
        sizeBuf[1] = (byte) ((intValue & GET_BIT_1) >> SHIFT_8_BIT);
        sizeBuf[2] = (byte) ((intValue & GET_BIT_2) >> SHIFT_16_BIT);
        sizeBuf[3] = (byte) ((intValue & GET_BIT_3) >> SHIFT_24_BIT);
        return sizeBuf;
    }

}
