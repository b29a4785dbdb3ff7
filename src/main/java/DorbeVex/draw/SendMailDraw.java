/*
 * Paints a screen with one centred image over the shared background, header and footer. The image
 * appears only when draw receives true, so alternating calls make it blink. The constructor loads
 * the image and centres it. recycle frees it together with the base bitmaps.
 */
package DorbeVex.draw;

import DorbeVex.AlbloUtil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.SurfaceHolder;

public class SendMailDraw  extends MeasurementDraw{
	private Bitmap _content = null;

	public SendMailDraw(Context context, SurfaceHolder holder, int displayWidth, int displayHeight) {
		super(context,holder,displayWidth, displayHeight);
		_content	= AlbloUtil.getResizeBitmap(_context, ResourceMapping.send_mail, displayWidth, _contentHeight, AlbloUtil.RESIZE_TYPE_NORMAL);
		_pointX = (displayWidth - _content.getWidth()) / 2;
		// Example: a 150 px header, a 900 px band and a 300 px image give _pointY = 150 + 300 =
		// 450.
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
