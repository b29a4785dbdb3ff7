/*
 * Paints a screen whose centred image toggles between two bitmaps over the shared background,
 * header and footer. draw(true) shows the first image and draw(false) shows the second, so
 * repeated calls with alternating values make it blink. Both bitmaps must be loaded or nothing
 * extra is drawn.
 */
package DorbeVex.draw;

import DorbeVex.AlbloUtil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.SurfaceHolder;

public class CameraStartDraw extends MeasurementDraw{
	private Bitmap _content1 = null;
	private Bitmap _content2 = null;

	public CameraStartDraw(Context context, SurfaceHolder holder, int displayWidth, int displayHeight) {
		super(context,holder,displayWidth, displayHeight);
		_content1	= AlbloUtil.getResizeBitmap(_context, ResourceMapping.camera_start, displayWidth, _contentHeight, AlbloUtil.RESIZE_TYPE_NORMAL);
		_content2	= AlbloUtil.getResizeBitmap(_context, ResourceMapping.camera_start_on, displayWidth, _contentHeight,AlbloUtil.RESIZE_TYPE_NORMAL);
		_pointX = (displayWidth - _content1.getWidth()) / 2;
		// The band height is computed inline here; it equals _contentHeight whenever the header
		// and footer both loaded, so placement matches the sibling screens.
		_pointY = _header.getHeight() + (displayHeight - _header.getHeight()  - _footer.getHeight() - _content1.getHeight()) / 2;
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

			// Both bitmaps are checked because either one may be shown depending on setColor.
			if(_content1!=null && _content2!=null){
				if(setColor){
					c.drawBitmap(_content1, _pointX,_pointY, paint);
				}else{
					c.drawBitmap(_content2, _pointX,_pointY, paint);
				}
			}
		}finally{
			if(c!=null){
				_holder.unlockCanvasAndPost(c);
			}
		}

	}

	@Override
	public void recycle(){
		recycleBase();

		if(_content1!=null){
			_content1.recycle();
			_content1 = null;
		}

		if(_content2!=null){
			_content2.recycle();
			_content2 = null;
		}
	}


}
