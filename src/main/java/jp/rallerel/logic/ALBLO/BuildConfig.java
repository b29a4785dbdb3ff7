package jp.rallerel.logic.ALBLO;

/**
 * 自動生成されたファイルです。 変更は無効です。 Automatically generated file. Don't change the file.
 */
public final class BuildConfig {
    public final static boolean DEBUG = false;
    public final static String APPLICATION_ID = "jp.rallerel.logic.ALBLO";
    public final static String BUILD_TYPE = "release";
    public final static int VERSION_CODE = 22;
    public final static String VERSION_NAME = "1.2.1.8";
}
