/*
 * Shows a centred image over the shared background, header and footer, choosing between two
 * versions of it on each draw call. true picks the first, false the second. The constructor sizes
 * both to fit the content band and centres the first. recycle releases both along with the base
 * bitmaps.
 */
package DorbeVex.draw;

import DorbeVex.AlbloUtil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.SurfaceHolder;

public class ConnectDraw extends MeasurementDraw{
	private Bitmap _content1 = null;
	private Bitmap _content2 = null;

	public ConnectDraw(Context context, SurfaceHolder holder, int displayWidth, int displayHeight) {
		super(context,holder,displayWidth, displayHeight);
		_content1	= AlbloUtil.getResizeBitmap(_context,ResourceMapping.connect, displayWidth, _contentHeight, AlbloUtil.RESIZE_TYPE_NORMAL);
		_content2	= AlbloUtil.getResizeBitmap(_context,ResourceMapping.connect_on, displayWidth, _contentHeight,AlbloUtil.RESIZE_TYPE_NORMAL);
		_pointX = (displayWidth - _content1.getWidth()) / 2;
		// Position comes from the first bitmap only, so the second is drawn at the same spot and
		// is expected to be the same size.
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
			// Posting in finally keeps the surface from staying locked if a draw call throws.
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
