package DorbeVex;

/**
 * カメラ制御リスナーインターフェース。
 * 受信処理でカメラ機能を呼び出す際に使用する。
 */
public interface OnExecuteCameraListener {
    /** カメラ起動処理 */
    void onExecuteCamera();
}
