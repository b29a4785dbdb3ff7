/*
 * Shows a short Snackbar with red-coloured text from Design.AlbloRed() on the given view and
 * returns the shown instance to the caller.
 */
package DorbeVex.ui;

import DorbeVex.Design;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;

/**
 * 入力画面用Snackbarの細かい設定を提供する。
 */
public class SnackbarWarning {

    /**
     * スナックバーを生成して、指定されたテキストを含む。
     *
     * @param anchorView スナックバーを表示する画面のView
     * @param text 表示するテキスト
     * @return Snackbar
     */
    static public Snackbar showSnackbar(View anchorView, String text) {
        Snackbar sb = Snackbar.make(anchorView, text, Snackbar.LENGTH_SHORT);
        sb.setTextColor(Design.AlbloRed());
        sb.show();
        return sb;
    }
}
