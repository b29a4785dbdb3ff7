/*
 * Paints a screen with one waiting image centred between the shared header and footer, over the
 * background drawn by the base class. The constructor loads the image and fixes its position once.
 * draw shows the image only when passed true. After recycle, draw still runs but paints nothing.
 */
package DorbeVex.draw;

import DorbeVex.AlbloUtil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.SurfaceHolder;

public class AnalysisDraw  extends MeasurementDraw{
	private Bitmap _content = null;

	public AnalysisDraw(Context context, SurfaceHolder holder, int displayWidth, int displayHeight) {
		super(context,holder,displayWidth, displayHeight);
		_content	= AlbloUtil.getResizeBitmap(_context, ResourceMapping.analyze_wait, displayWidth, _contentHeight, AlbloUtil.RESIZE_TYPE_NORMAL);
		_pointX = (displayWidth - _content.getWidth()) / 2;
		// Centres the image in the band between header and footer: with a 100 px header, a 600 px
		// band and a 200 px image, _pointY = 100 + (600 - 200) / 2 = 300.
		_pointY = _header.getHeight() + (_contentHeight - _content.getHeight()) / 2;
	}

	@Override
	public void draw(boolean setColor) {
		if(_holder==null){
			return;
		}

		Canvas c = null;
		try{
			c = _holder.lockCanvas();
			if(c==null){
				return;
			}

			Paint paint = new Paint();
			paint.setAntiAlias(true);

			//背景をセット
			drawBase(c,paint);

			if(_content!=null && setColor){
				c.drawBitmap(_content, _pointX,_pointY, paint);
			}
		}finally{
			// The lock is released in finally so the surface is posted even if drawing throws; it
			// is skipped when lockCanvas returned null.
			if(c!=null){
				_holder.unlockCanvasAndPost(c);
			}
		}

	}

	@Override
	public void recycle(){
		recycleBase();

		if(_content!=null){
			_content.recycle();
			_content = null;
		}
	}

}
