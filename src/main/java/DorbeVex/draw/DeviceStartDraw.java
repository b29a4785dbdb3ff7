/*
 * Paints a two-state centred image over the shared background, header and footer, following the
 * same layout as the other toggling screens. The setColor flag picks which of the two loaded
 * bitmaps appears. The constructor centres both on the first bitmap's size. recycle frees both
 * bitmaps and the base ones, after which draw paints no image.
 */
package DorbeVex.draw;

import DorbeVex.AlbloUtil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.SurfaceHolder;

public class DeviceStartDraw extends MeasurementDraw{
	private Bitmap _content1 = null;
	private Bitmap _content2 = null;

	public DeviceStartDraw(Context context, SurfaceHolder holder, int displayWidth, int displayHeight) {
		super(context,holder,displayWidth, displayHeight);
		_content1	= AlbloUtil.getResizeBitmap(_context, ResourceMapping.device_start, displayWidth, _contentHeight, AlbloUtil.RESIZE_TYPE_NORMAL);
		_content2	= AlbloUtil.getResizeBitmap(_context, ResourceMapping.device_start_on, displayWidth, _contentHeight,AlbloUtil.RESIZE_TYPE_NORMAL);
		_pointX = (displayWidth - _content1.getWidth()) / 2;
		// Example: display width 1080 and image width 880 give _pointX = 100; the second image
		// shares this position.
		_pointY = _header.getHeight() + (_contentHeight - _content1.getHeight()) / 2;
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

			if(_content1!=null && _content2!=null){
				if(setColor){
					c.drawBitmap(_content1, _pointX,_pointY, paint);
				}else{
					c.drawBitmap(_content2, _pointX,_pointY, paint);
				}
			}
		}finally{
			// unlockCanvasAndPost is reached only after a successful lockCanvas, and always runs
			// then, even on an exception.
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
