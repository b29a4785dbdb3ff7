package jp.rallerel.logic.ALBLO.settings;

import DorbeVex.settings.AlbloConfig;

import jp.rallerel.logic.ALBLO.Alblo;

/**
 * Only the package name is stored, not the class name, e.g. "jp.rallerel.logic.ALBLO".
 */
public final class AlbloConfigCustom extends AlbloConfig {

	/**
	 * コンストラクタ
	 */
	public AlbloConfigCustom(){

		//AlBLOクラス名の読み込み
		albloClassName = Alblo.class.getPackage().getName();
	}
}
