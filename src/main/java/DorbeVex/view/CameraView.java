/*
 * Runs a camera preview through the android.hardware.Camera API and saves one captured frame as a
 * JPEG. _init registers this view as its own surface callback, which ties the camera's life to the
 * surface. surfaceCreated opens the first front-facing camera (or camera 0) once CAMERA permission
 * is granted, surfaceChanged sets 640x480 sizes and starts the preview, and surfaceDestroyed
 * releases the camera. takePicture passes this object as the JPEG callback. onPictureTaken then
 * rotates, flips and halves the image, writes it to the path from setPath, shows it in the
 * optional ImageView and hides this view. Failures are recorded in flags instead of being thrown.
 */
package DorbeVex.view;

import DorbeVex.ActivityMain.GlobalValue;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;

import java.io.FileOutputStream;

/**
 * カメラクラス
 * <p>
 * プレビュー表示用に定義
 * </p>
 */
public class CameraView extends SurfaceView
        implements SurfaceHolder.Callback, Camera.PictureCallback {

    /**
     * surfaceCreatedのエラー発生フラグ
     */
    private boolean _errorOfSurfaceCreated = false;

    /**
     * カメラのアクセス許可エラー発生フラグ
     */
    public static boolean isCameraPermissionError = false;

    /**
     * onPictureTakenのエラー発生フラグ
     */
    private boolean _errorOfTakenPic = false;

    /**
     * Cameraオブジェクト
     */
    private Camera _camera = null;

    /**
     * 90°
     */
    public static final int DEG_90 = 90;

    /**
     * 180°
     */
    public static final int DEG_180 = 180;

    /**
     * 270°
     */
    public static final float DEG_270F = 270;

    /**
     * 270°
     */
    public static final int DEG_270 = 270;

    /**
     * 360°
     */
    public static final int DEG_360 = 360;

    /**
     * 0°
     */
    public static final int DEG_0 = 0;

    /**
     * 回転角
     */
    private int _rotation = 0;

    /**
     * 0.5倍
     */
    public static final float SCALE_HALF = 0.5f;

    /**
     * 保存するJpeg圧縮レベルの設定
     */
    public static final int COMPRESS_QUALITY_75 = 75;

    /**
     * 画像を保存するパスを格納
     */
    private String _path = null;

    /**
     * 指定した要素になる画像Viewを格納
     */
    private ImageView _pictureView = null;

    /**
     * 画像サイズX：640
     */
    public static final int PICTURE_SIZE_X_640 = 640;

    /**
     * 画像サイズ：480
     */
    public static final int PICTURE_SIZE_Y_480 = 480;

    /**
     * 640
     */
    public static final int PARAMETERS_SIZE_X_640 = 640;

    /**
     * 480
     */
    public static final int PARAMETERS_SIZE_Y_480 = 480;

    /**
     * コンストラクタ(レイアウトで定義)
     *
     * @param context
     */
    public CameraView(final Context context) {
        // Both constructors must call _init, or no surface event would reach this view.
        super(context);
        _init();
    }

    /**
     * コンストラクタ(レイアウトで定義)
     *
     * @param context
     * @param attrs
     */
    public CameraView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        _init();
    }

    @Override
    public final void surfaceCreated(SurfaceHolder surfaceHolder) {
        Log.d("CameraView","surfaceCreated start");
        //今の画面の向きを元に、CameraのdisplayOrientationを設定する
        try {
            WindowManager windowManager =
                    (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            // The rotation is stored first because _getCameraDisplayOrientation reads _rotation
            // when the preview angle is set below.
            setRotation(windowManager.getDefaultDisplay().getRotation());


            // Camera 0 is used when no camera faces front; the loop stops at the first
            // front-facing one.
            int cameraId = 0;

            // The flag is cleared so that a failure from an earlier surface does not carry over.
            _errorOfSurfaceCreated = false;

            int count = Camera.getNumberOfCameras();
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            for (int i = 0; i < count; i++) {
                Camera.getCameraInfo(i, cameraInfo);
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    cameraId = i;
                    break;
                }
            }

            // Without permission the camera is never opened, so _camera stays null and
            // surfaceChanged, surfaceDestroyed and takePicture do nothing. The static flag is
            // shared by all instances, and this class never clears it.
            if (PackageManager.PERMISSION_GRANTED
                    != ActivityCompat.checkSelfPermission(
                    GlobalValue.albloBaseActivityContext , Manifest.permission.CAMERA)){
                //カメラアクセスエラー許可が取れてないフラグを立てる
                isCameraPermissionError = true;
                _errorOfSurfaceCreated = true;
                return;
            }

            // An exception from opening or attaching the camera goes to the catch below, which
            // sets _errorOfSurfaceCreated.
            _camera = Camera.open(cameraId);
            _camera.setPreviewDisplay(surfaceHolder);

            //プレビュー表示画像回転
            _camera.setDisplayOrientation(_getCameraDisplayOrientation(cameraId));
        } catch (Exception e) {
            e.printStackTrace();
            _errorOfSurfaceCreated = true;
        }
    }

    /**
     * surfaceCreatedのエラー発生フラグの取得
     *
     * @return surfaceCreatedのエラー発生フラグ
     */
    public boolean is_errorOfSurfaceCreated() {
        return _errorOfSurfaceCreated;
    }

    @Override
    public final void surfaceChanged(SurfaceHolder surfaceHolder,
                                     int format, int width, int height) {
        Log.d("CameraView","surfaceChanged start");
        // The preview is stopped before the sizes change and restarted afterwards. This is also
        // the first place the preview starts, since surfaceCreated only attaches the display.
        if (_camera != null) {
            //プレビュー停止
            _camera.stopPreview();
            //プレビュー表示サイズ画像サイズ設定
            Camera.Parameters params = _camera.getParameters();

            // Both sizes are fixed at 640x480, whatever width and height the surface reports.
            params.setPictureSize(PICTURE_SIZE_X_640, PICTURE_SIZE_Y_480);
            params.setPreviewSize(PARAMETERS_SIZE_X_640, PARAMETERS_SIZE_Y_480);

            _camera.setParameters(params);
            _camera.startPreview();
        }
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        Log.d("CameraView","surfaceDestroyed start");
        // _camera is set to null after release so that later callbacks and takePicture skip the
        // released camera.
        if (_camera != null) {
            _camera.stopPreview();
            _camera.release();
            _camera = null;
        }
    }

    @Override
    public final void onPictureTaken(byte[] bytes, Camera camera) {
        Log.d("CameraView","onPictureTaken start");
        // The flag is reset on each capture, so it reflects only the latest picture.
        set_errorOfTakenPic(false);
        FileOutputStream fos = null;
        try {
            // decodeByteArray returns null for undecodable data; the resulting exception is caught
            // below and sets the error flag.
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            Matrix matrix = new Matrix();
            // The image is flipped vertically first (preScale), then rotated by 270 degrees, then
            // halved. Example: a 640x480 frame becomes 480x640 after rotation and 240x320 after
            // scaling.
            matrix.postRotate(DEG_270F);
            matrix.preScale(1.0f, -1.0f);
            matrix.postScale(SCALE_HALF, SCALE_HALF);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);

            // _path must be set before the capture; with a null path the FileOutputStream
            // constructor throws, and the error flag is set.
            fos = new FileOutputStream(_path);
            bitmap.compress(Bitmap.CompressFormat.JPEG, COMPRESS_QUALITY_75, fos);
            // The finally block closes the stream again; a second close on a FileOutputStream has
            // no effect, and that block mainly covers exceptions raised before this line.
            fos.close();

            if (_pictureView != null) {
                _pictureView.setImageBitmap(bitmap);
            }

            // The view is hidden only after a successful save, so a failed capture leaves the
            // preview visible.
            this.setVisibility(GONE);
        } catch (Exception e) {
            Log.e("CameraView", "onPictureTaken", e);
            set_errorOfTakenPic(true);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    set_errorOfTakenPic(true);
                }
            }
        }
    }

    /**
     * onPictureTakenのエラー発生フラグの取得
     *
     * @return onPictureTakenのエラー発生フラグ
     */
    public boolean is_errorOfTakenPic() {
        return _errorOfTakenPic;
    }

    /**
     * onPictureTakenのエラー発生フラグの設定
     *
     * @param errorOfTakenPic onPictureTakenのエラー発生フラグ
     */
    private void set_errorOfTakenPic(boolean errorOfTakenPic) {
        this._errorOfTakenPic = errorOfTakenPic;
    }

    /**
     * 回転角を設定する
     *
     * @param rotation Display#getRotation()の値
     */
    public void setRotation(int rotation) {
        this._rotation = rotation;
    }

    /**
     * 画像のフルパスを指定(ファイル書き込み権限含む)
     *
     * @param path 画像を保存したい場所
     */
    public void setPath(String path) {
        this._path = path;
    }

    /**
     * 画像表示用View
     *
     * @param pictureView 定義したい要素のImageView
     */
    public void setPictureView(ImageView pictureView) {
        this._pictureView = pictureView;
    }

    /**
     * カメラの映像を撮影する
     */
    public void takePicture() {
        Log.d("CameraView", "takePicture start");
        if (null == _camera) {
            return;
        }
        // Only the JPEG callback is given. The result arrives later in onPictureTaken, not during
        // this call.
        _camera.takePicture(null, null, this);

    }

    /**
     * 初期化処理
     */
    private void _init() {
        SurfaceHolder holder = getHolder();
        holder.addCallback(this);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    /**
     * @param cameraId Camera#getCameraInfo()で取得する値
     * @return setDisplayOrientationに渡すと良い値
     */
    private int _getCameraDisplayOrientation(int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees = DEG_0;
        // Surface rotation constants are mapped to degrees; any other value stays at 0.
        switch (_rotation) {
            case Surface.ROTATION_0:
                degrees = DEG_0;
                break;
            case Surface.ROTATION_90:
                degrees = DEG_90;
                break;
            case Surface.ROTATION_180:
                degrees = DEG_180;
                break;
            case Surface.ROTATION_270:
                degrees = DEG_270;
                break;
            default:
                break;
        }
        int result = 0;
        // Example: a front camera with orientation 270 on a display at ROTATION_90 gives
        // (270+90)%360 = 0, then (360-0)%360 = 0. A back camera with orientation 90 at ROTATION_0
        // gives 90.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % DEG_360;
            result = (DEG_360 - result) % DEG_360;  // compensate the mirror
        } else {  // back-facing
            result = (info.orientation - degrees + DEG_360) % DEG_360;
        }
        return result;
    }
}
