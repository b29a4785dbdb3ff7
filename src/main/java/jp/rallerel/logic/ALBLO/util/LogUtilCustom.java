/*
 * Creates the shared logger base with debug output switched by Alblo's static _debugFl flag.
 */
package jp.rallerel.logic.ALBLO.util;

import DorbeVex.util.LogUtilBase;

import jp.rallerel.logic.ALBLO.Alblo;

public final class LogUtilCustom extends LogUtilBase {

    /**
    * コンストラクタ
    */
    public LogUtilCustom() {
        super(Alblo._debugFl);
    }
}
