/*
 * Paints only the shared background, header and footer, with no centred image, so setColor has no
 * effect. recycle frees just the base bitmaps.
 */
package DorbeVex.draw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.SurfaceHolder;

public class ResultDraw  extends MeasurementDraw{
	public ResultDraw(Context context, SurfaceHolder holder, int displayWidth, int displayHeight) {
		super(context,holder,displayWidth, displayHeight);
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
		}finally{
			// Releasing in finally keeps the surface from staying locked if drawBase throws.
			if(c!=null){
				_holder.unlockCanvasAndPost(c);
			}
		}
	}

	@Override
	public void recycle(){
		recycleBase();
	}

}
