/*
 * Measurement-screen SurfaceView that hands all painting to one MeasurementDraw subclass, chosen
 * by the content type. _setDraw recycles the current drawer and builds a new one from the holder
 * and surface size. It also passes in whichever error-message views, picture view or send button
 * that screen uses. It runs on each surfaceChanged, and on setContentType once a size is known.
 * The button and view setters only take effect when _setDraw next builds a drawer.
 */
package DorbeVex.view;

import DorbeVex.draw.AnalysisDraw;
import DorbeVex.draw.CameraStartDraw;
import DorbeVex.draw.ConnectDraw;
import DorbeVex.draw.DeviceStartDraw;
import DorbeVex.draw.MeasurementDraw;
import DorbeVex.draw.ResultDraw;
import DorbeVex.draw.SendMailDraw;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 測定画面用SurfaceView
 */
public class MeasurementView extends SurfaceView
        implements SurfaceHolder.Callback {

    /**
     * 描画処理用クラス：生成、再描画、破棄タイミング保持
     */
    private MeasurementDraw _draw = null;

    /**
     * コンテキスト
     */
    private Context _context = null;

    /**
     * 繋ぐView保持
     */
    private SurfaceHolder _holder = null;

    /**
     * 画面サイズX保持
     */
    private int _displayWidth = 0;

    /**
     * 画面サイズY保持
     */
    private int _displayHeight = 0;

    /**
     * 設定(contentType)値保持
     */
    private int _contentType = -1;

    /**
     * 接続画面：０
     */
    public static final int CONTENT_TYPE_CONNECT = 0;

    /**
     * 測定中：１
     */
    public static final int CONTENT_TYPE_DEVICE_START = 1;

    /**
     * カメラ起動：２
     */
    public static final int CONTENT_TYPE_CAMERA_START = 2;

    /**
     * 解析：３
     */
    public static final int CONTENT_TYPE_ANALYSIS = 3;

    /**
     * メール送信：４
     */
    public static final int CONTENT_TYPE_SENDMAIL = 4;

    /**
     * 測定結果
     */
    public static final int CONTENT_TYPE_RESULT = 5;

    /**
     * 表示内容の種別を設定する
     *
     * @param contentType CONTENT_TYPE_*の値
     */
    public void setContentType(int contentType) {
        // The stored type is read by _setDraw; the initial value -1 falls to the default branch
        // and gives ConnectDraw.
        _contentType = contentType;

        // Before the first surfaceChanged the size is 0 and no holder is known, so only the type
        // is stored and the drawer is built later in surfaceChanged.
        if ((_displayWidth != 0) && (_displayHeight != 0)) {
            _setDraw();
        }
    }

    /**
     * 測定結果送信ボタン
     */
    protected Button _sendFinishBtn = null;

    /**
     * 測定結果送信ボタンを設定する
     *
     * @param sendFinishBtn 測定結果送信ボタン
     */
    public void setSendFinishBtn(Button sendFinishBtn) {
        this._sendFinishBtn = sendFinishBtn;
    }

    /**
     * 写真
     */
    protected ImageView _pictureView = null;

    /**
     * 写真表示用Viewを設定する
     *
     * @param pictureView 写真表示用ImageView
     */
    public void setPictureView(ImageView pictureView) {
        this._pictureView = pictureView;
    }

    /**
     * エラーメッセージ表示用TextView
     */
    protected TextView[] _errMsgViewList = null;

    public void setErrMsgViewList(TextView[] errMsgViewList) {
        this._errMsgViewList = errMsgViewList;
    }

    /**
     * 画面切替用FLG
     */
    private boolean _imgSwitchFl = false;

    /**
     * コンストラクタ(レイアウトで定義)
     *
     * @param context
     */
    public MeasurementView(final Context context) {
        super(context);
        _init(context);
    }

    /**
     * コンストラクタ(レイアウトで定義)
     *
     * @param context
     * @param attrs
     */
    public MeasurementView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        _init(context);
    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
        Log.d("MeasurementView","surfaceCreated start");
    }

    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.d("MeasurementView","surfaceChanged start");
        // The holder and size are saved before _setDraw because each drawer is built from them,
        // and the first frame is drawn right away.
        _holder = holder;
        _displayWidth = width;
        _displayHeight = height;
        _setDraw();
        draw();
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
        Log.d("MeasurementView","surfaceDestroyed start");
        // The drawer is recycled and cleared, so draw() does nothing until the next surfaceChanged
        // builds a new one.
        if (_draw != null) {
            _draw.recycle();
            _draw = null;
        }
    }

    /**
     * UI処理
     */
    public void draw() {
        // Drawing needs both a drawer and a known size; otherwise the call is ignored.
        if ((_draw == null) || (_displayWidth == 0) || (_displayHeight == 0)) {
            return;
        }
        _draw.draw(_imgSwitchFl);
        // The flag alternates on each call. Since _setDraw sets it to true, a rebuilt drawer
        // receives true, false, true, and so on.
        _imgSwitchFl = !_imgSwitchFl;
    }

    /**
     * 初期化
     */
    private void _init(Context context) {
        this._context = context;
        SurfaceHolder holder = getHolder();
        holder.addCallback(this);
        holder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
    }

    /**
     * 画面毎の処理を保持したクラスを設定する
     */
    private void _setDraw() {
        // The old drawer is recycled before it is replaced, so only one drawer holds the surface
        // at a time.
        if (_draw != null) {
            _draw.recycle();
            _draw = null;
        }

        // Each screen gets only the views it uses; the camera-start screen gets none of the error
        // views, picture view or send button.
        switch (_contentType) {
            case CONTENT_TYPE_CONNECT:
                _draw = new ConnectDraw(_context, _holder, _displayWidth, _displayHeight);
                _draw.setErrMsgParam(_errMsgViewList);
                break;
            case CONTENT_TYPE_DEVICE_START:
                _draw = new DeviceStartDraw(_context, _holder, _displayWidth, _displayHeight);
                _draw.setErrMsgParam(_errMsgViewList);
                break;
            case CONTENT_TYPE_CAMERA_START:
                _draw = new CameraStartDraw(_context, _holder, _displayWidth, _displayHeight);
                break;
            case CONTENT_TYPE_ANALYSIS:
                _draw = new AnalysisDraw(_context, _holder, _displayWidth, _displayHeight);
                _draw.setPictureParam(_pictureView);
                break;
            case CONTENT_TYPE_SENDMAIL:
                _draw = new SendMailDraw(_context, _holder, _displayWidth, _displayHeight);
                _draw.setPictureParam(_pictureView);
                break;
            case CONTENT_TYPE_RESULT:
                _draw = new ResultDraw(_context, _holder, _displayWidth, _displayHeight);
                _draw.setPictureParam(_pictureView);
                _draw.setSendFinishBtnParam(_sendFinishBtn);
                _draw.setErrMsgParam(_errMsgViewList);
                break;
            // Any unknown type, including the initial -1, falls back to the connect screen.
            default:
                _draw = new ConnectDraw(_context, _holder, _displayWidth, _displayHeight);
                _draw.setErrMsgParam(_errMsgViewList);
                break;
        }
        // The alternation restarts, so every new drawer first draws with true.
        _imgSwitchFl = true;
    }
}
