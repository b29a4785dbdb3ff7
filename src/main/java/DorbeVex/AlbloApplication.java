/*
 * Keeps the Application instance in a static field during onCreate so getContext can return it
 * anywhere; before onCreate it returns null.
 */
package DorbeVex;

import android.app.Application;
import android.content.Context;

public class AlbloApplication extends Application {

    private static Context _albloContext = null;

    @Override
    public void onCreate() {
        super.onCreate();
        _albloContext = this;
    }

    /**
     * アプリケーションのContextとStaticでいつでも取得できるようにする処理
     * @return Context
     */
    public static Context getContext() {
        return _albloContext;
    }
}
