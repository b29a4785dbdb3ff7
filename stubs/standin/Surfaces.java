package standin;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the display surface: under Robolectric a SurfaceView gets no SurfaceHolder
 * callbacks and lockCanvas returns null. sync() does what the system does as views show and
 * hide: a SurfaceView that has become shown gets surfaceCreated and surfaceChanged with a holder
 * whose canvas draws into a Bitmap; one that is no longer shown gets surfaceDestroyed.
 */
public final class Surfaces {

    public static final int WIDTH = 480;
    public static final int HEIGHT = 800;

    private final Map<SurfaceView, BitmapHolder> created = new HashMap<>();

    public void sync(View view) {
        if (view instanceof SurfaceView) {
            SurfaceView surfaceView = (SurfaceView) view;
            SurfaceHolder.Callback callback = (SurfaceHolder.Callback) surfaceView;
            boolean shown = surfaceView.isShown();
            if (shown && !created.containsKey(surfaceView)) {
                BitmapHolder holder = new BitmapHolder();
                created.put(surfaceView, holder);
                callback.surfaceCreated(holder);
                callback.surfaceChanged(holder, PixelFormat.RGBA_8888, WIDTH, HEIGHT);
            } else if (!shown && created.containsKey(surfaceView)) {
                callback.surfaceDestroyed(created.remove(surfaceView));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                sync(group.getChildAt(i));
            }
        }
    }

    /** The picture last posted to the surface of this view, or null. */
    public Bitmap picture(SurfaceView view) {
        BitmapHolder holder = created.get(view);
        return holder == null ? null : holder.bitmap;
    }

    static final class BitmapHolder implements SurfaceHolder {
        final Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);

        @Override public void addCallback(Callback callback) { }
        @Override public void removeCallback(Callback callback) { }
        @Override public boolean isCreating() { return false; }
        @Override public void setType(int type) { }
        @Override public void setFixedSize(int width, int height) { }
        @Override public void setSizeFromLayout() { }
        @Override public void setFormat(int format) { }
        @Override public void setKeepScreenOn(boolean screenOn) { }
        @Override public Canvas lockCanvas() { return new Canvas(bitmap); }
        @Override public Canvas lockCanvas(Rect dirty) { return lockCanvas(); }
        @Override public void unlockCanvasAndPost(Canvas canvas) { }
        @Override public Rect getSurfaceFrame() { return new Rect(0, 0, WIDTH, HEIGHT); }
        @Override public Surface getSurface() { return null; }
    }
}
