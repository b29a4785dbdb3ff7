/*
 * Base for full-screen painters on a SurfaceHolder. The constructor loads a background scaled to
 * the whole display and a header and footer scaled to its width, then derives _contentHeight as
 * the band between them. Subclasses place their own bitmaps in that band, call drawBase at the
 * start of draw and recycleBase from recycle. The set*Param methods size and place ordinary views
 * to match the same layout.
 */
package DorbeVex.draw;

import DorbeVex.AlbloUtil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.SurfaceHolder;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public abstract class MeasurementDraw {
	protected Context _context = null;
	protected SurfaceHolder _holder = null;

	protected int _pointX = 0;
	protected int _pointY = 0;

	protected int _displayWidth = 0;
	protected int _displayHeight = 0;
	/**
	 * Stays 0 if either the header or the footer failed to load.
	 */
	protected int _contentHeight = 0;

	protected Bitmap _back_main = null;
	protected Bitmap _header = null;
	protected Bitmap _footer = null;

	public abstract void draw(boolean setColor);
	public abstract void recycle();

	public MeasurementDraw(Context context, SurfaceHolder holder, int displayWidth, int displayHeight) {
		_context = context;
		_holder = holder;
		_displayWidth = displayWidth;
		_displayHeight = displayHeight;
		// _init finishes before a subclass constructor body runs, so subclasses can read _header,
		// _footer and _contentHeight there.
		_init();
	}

	private void _init(){
		_back_main	= AlbloUtil.getResizeBitmap(_context, ResourceMapping.back_main, _displayWidth, _displayHeight, AlbloUtil.RESIZE_TYPE_FULL);
		_header	= AlbloUtil.getResizeBitmap(_context, ResourceMapping.header, _displayWidth, _displayHeight, AlbloUtil.RESIZE_TYPE_WIDTH);
		_footer	= AlbloUtil.getResizeBitmap(_context, ResourceMapping.footer, _displayWidth, _displayHeight, AlbloUtil.RESIZE_TYPE_WIDTH);

		if(_header!=null && _footer!=null){
			this._contentHeight = _displayHeight - _header.getHeight() - _footer.getHeight();
		}
	}

	//背景、ヘッダ部、フッタ部の描写を行う
	protected void drawBase(Canvas c,Paint paint){
		if(_back_main!=null){
			c.drawBitmap(_back_main, 0,0, paint);
		}

		if(_header!=null){
			c.drawBitmap(_header, 0,0, paint);
		}

		if(_footer!=null){

			// The footer is bottom-aligned: a 1280 px display and a 120 px footer put it at y =
			// 1160.
			c.drawBitmap(_footer, 0,_displayHeight - _footer.getHeight(), paint);
		}

	}

	//描写に使われているBitmapを削除する
	protected void recycleBase(){

		if(_back_main!=null){
			_back_main.recycle();
			_back_main = null;
		}

		if(_header!=null){
			_header.recycle();
			_header = null;
		}

		if(_footer!=null){
			_footer.recycle();
			_footer = null;
		}
	}

	//画像表示用のImageViewの配置をセットする
	public void setPictureParam(ImageView iv){
		// Division happens before the multiply: a width of 1080 gives 1080 / 5 * 4 = 864 and a
		// left margin of 108.
		int scaledWidth = _displayWidth / 5 * 4;
		int scaledHeight = _contentHeight / 3 * 2;

		MarginLayoutParams marginLayoutParams = (MarginLayoutParams) iv.getLayoutParams() ;
		marginLayoutParams.leftMargin = (_displayWidth - scaledWidth) / 2;
		marginLayoutParams.topMargin =  _header.getHeight();
		marginLayoutParams.width  = scaledWidth;
		marginLayoutParams.height = scaledHeight;
	}

	//送信終了ボタン用のButtonの配置をセットする
	public void setSendFinishBtnParam(Button button){
		// The bitmap is loaded only to learn its scaled size and is recycled right after.
		Bitmap bi = AlbloUtil.getResizeBitmap(_context, ResourceMapping.finish_on, _displayWidth / 5 * 4, _contentHeight, AlbloUtil.RESIZE_TYPE_WIDTH);

		int scaledWidth = bi.getWidth();
		int scaledHeight = bi.getHeight();

		MarginLayoutParams marginLayoutParams = (MarginLayoutParams) button.getLayoutParams() ;
		marginLayoutParams.leftMargin = (_displayWidth - scaledWidth) / 2;
		marginLayoutParams.width  = scaledWidth;
		marginLayoutParams.height = scaledHeight;

		bi.recycle();
	}

	//汎用のエラーメッセージのセット
	public void setErrMsgParam(TextView[] msgs){
		if(_footer==null){
			return;
		}

		if(msgs==null){
			return;
		}
		int scaledHeight = 0;
		for(TextView tv:msgs){
			int textSize = (int)tv.getTextSize();
			MarginLayoutParams marginLayoutParams = (MarginLayoutParams) tv.getLayoutParams() ;
			// Messages stack upward from the footer, the first directly above it. With height
			// 1280, footer 120 and 40 px text, the tops are 1120 and then 1080.
			marginLayoutParams.topMargin = _displayHeight - _footer.getHeight()  - textSize - scaledHeight;
			scaledHeight += textSize;
		}
	}

}
