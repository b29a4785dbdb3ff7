/*
 * Draws a guide image, scaled to the view's size, over a transparent background. onSizeChanged
 * rebuilds the bitmap from ResourceMapping.face_guide through AlbloUtil.getResizeBitmap, and
 * onDraw paints it at the top-left corner.
 */
package DorbeVex.view;

import DorbeVex.AlbloUtil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * 顔のガイド線表示View
 */
public class FaceGuideView extends View {
    /**
     * コンテキスト
     */
    private final Context _context;

    /**
     * ガイド線の画像
     */
    private static Bitmap _face_guide;

    /**
     * コンストラクタ
     * @param context コンテキスト
     */
    public FaceGuideView(Context context) {
        super(context);
        _context = context;
        setFocusable(true);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The bitmap is kept in a static field, so all instances share the one built for the most
        // recent size.
        _face_guide = AlbloUtil.getResizeBitmap(_context,
                ResourceMapping.face_guide,
                w, h,
                AlbloUtil.RESIZE_TYPE_WIDTH);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.TRANSPARENT);

        Paint p = new Paint();
        p.setAntiAlias(true);
        canvas.drawBitmap(_face_guide, 0, 0, p);
    }
}
