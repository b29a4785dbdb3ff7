package DorbeVex.settings;

import DorbeVex.preference.FragmentActivity;

/**
 * Each public check passes its result code from AlbloInputCheck to isCheckFormat. A code of 0
 * means the value passed, and any other code is shown in the snackbar.
 */
public class SettingInputCheck {

    /**
     * 「半角英数」のチェック
     * @param snackbar スナックバーView
     * @param isRequired 必須か
     * @param value チェック対象文字列
     * @param targetDispID 表示ID(ResourceのStringID)
     * @param formatDispID フォーマット表示ID(ResourceのStringID)
     * @return 結果
     */
    public static boolean isCheckFormatAlphaNum(FragmentActivity.SnackView snackbar, boolean isRequired, String value, int targetDispID, int formatDispID) {
        int retCheck = AlbloInputCheck.checkFormatAlphaNum(isRequired, value);
        return isCheckFormat(snackbar, retCheck, targetDispID, formatDispID);
    }

    /**
     * 「半角入力」のチェック
     * @param snackbar スナックバーView
     * @param isRequired 必須か
     * @param value チェック対象文字列
     * @param targetDispID 表示ID(ResourceのStringID)
     * @param formatDispID フォーマット表示ID(ResourceのStringID)
     * @return 結果
     */
    public static boolean isCheckFormatHalf(FragmentActivity.SnackView snackbar, boolean isRequired, String value, int targetDispID, int formatDispID) {
        int retCheck = AlbloInputCheck.checkFormatHalf(isRequired, value);
        return isCheckFormat(snackbar, retCheck, targetDispID, formatDispID);
    }

    /**
     * 「ポート番号」のチェック
     * @param snackbar スナックバーView
     * @param isRequired 必須か
     * @param value チェック対象文字列
     * @param targetDispID 表示ID(ResourceのStringID)
     * @param formatDispID フォーマット表示ID(ResourceのStringID)
     * @return 結果
     */
    public static boolean isCheckFormatPort(FragmentActivity.SnackView snackbar, boolean isRequired, String value, int targetDispID, int formatDispID) {
        int retCheck = AlbloInputCheck.checkFormatPort(isRequired, value);
        return isCheckFormat(snackbar, retCheck, targetDispID, formatDispID);
    }

    /**
     * 「半角英数のカンマ区切り」のチェック
     * @param snackbar スナックバーView
     * @param isRequired 必須か
     * @param value チェック対象文字列
     * @param targetDispID 表示ID(ResourceのStringID)
     * @param formatDispID フォーマット表示ID(ResourceのStringID)
     * @return 結果
     */
    public static boolean isCheckFormatComma(FragmentActivity.SnackView snackbar, boolean isRequired, String value, int targetDispID, int formatDispID) {
        int retCheck = AlbloInputCheck.checkFormatComma(isRequired, value);
        return isCheckFormat(snackbar, retCheck, targetDispID, formatDispID);
    }

    /**
     * 「複数選択可の必須チェック」のチェック
     * @param snackbar スナックバーView
     * @param isRequired 必須か
     * @param value チェック対象文字列
     * @param targetDispID 表示ID(ResourceのStringID)
     * @param formatDispID フォーマット表示ID(ResourceのStringID)
     * @return 結果
     */
    public static boolean isCheckEmpty(FragmentActivity.SnackView snackbar, boolean isRequired, String value, int targetDispID, int formatDispID) {
        // Only the required rule is checked here, through checkRequiredOnly. formatDispID is used
        // only to build the message.
        int retCheck = AlbloInputCheck.checkRequiredOnly(isRequired, value);
        return isCheckFormat(snackbar, retCheck, targetDispID, formatDispID);
    }

    /**
     * 書式チェック結果のスナックバー表示
     * @param snackbar スナックバーView
     * @param retVal チェック結果
     * @param targetDispID 表示ID(ResourceのStringID)
     * @param formatDispID フォーマット表示ID(ResourceのStringID)
     * @return 結果
     */
    private static boolean isCheckFormat(FragmentActivity.SnackView snackbar, int retVal, int targetDispID, int formatDispID) {
        boolean ret = false;
        // Any nonzero code counts as a failure. The code itself goes to the snackbar so it can
        // choose the message.
        if (retVal != 0) {
            ret = false;
            // With a null snackbar no message is shown, but the check still returns false.
            if (null != snackbar) {
                snackbar.show(retVal, targetDispID, formatDispID);
            }
        } else {
            ret = true;
        }
        return ret;
    }


}
