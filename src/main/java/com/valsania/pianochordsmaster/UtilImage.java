/*
 * Turns drawable resources or bitmaps into scaled bitmaps and places them in image buttons or
 * image views, sizing each view's layout parameters to the scaled bitmap. The two resize methods
 * build a scale matrix and copy the whole source bitmap through it with filtering, and res2bmp
 * decodes a resource. Each draw method chains decode, scale, set image and layout parameters. They
 * differ only in which parent layout's parameter type they build and whether a gravity is applied.
 */
package com.valsania.pianochordsmaster;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class UtilImage {
    
    /**
     * 指定されたサイズに画像を拡大縮小します
     * 
     * @param bgImage 拡大縮小したい画像
     * @param newWidth 拡大縮小後の横幅
     * @param newHeight 拡大縮小後の縦幅
     */    
    public static Bitmap
	resizeBitmapFromPixel(Bitmap bgImage, float newWidth, float newHeight) {
        
	    // 背景画像が指定されていない場合は
	    // null を返す
	    if (bgImage == null) {
	        return null;
	    }
        
	    //　背景画像の横幅と縦幅を取得
	    int origWidth = bgImage.getWidth();
	    int origHeight = bgImage.getHeight();
                
	    Matrix	_matrix = new Matrix();
            
	    // 幅と縦幅について倍率（座標点）を算出
	    float wScale = (newWidth / origWidth);
	    float hScale = (newHeight / origHeight);
	    // postScale on a fresh identity matrix leaves a pure scale, so the copy below covers the
	    // full source rectangle stretched by these factors.
	    _matrix.postScale(wScale, hScale);

	    // 新しい Bitmap（座標点後の Bitmap）の生成
	    return Bitmap.createBitmap(bgImage, 0, 0, origWidth, origHeight,
				       _matrix, true);               
	}

    /**
     * 指定された比率に画像を拡大縮小します
     */                
    public static Bitmap
	resizeBitmapFromScale(Bitmap bgImage, float wScale, float hScale) {

	    // 背景画像が指定されていない場合は null を返す
	    if (bgImage == null) {
		return null;
	    }
                
	    //　背景画像の横幅と縦幅を取得
	    int origWidth = bgImage.getWidth();
	    int origHeight = bgImage.getHeight();
                
	    Matrix	_matrix = new Matrix();
             
	    // Factors are used as given, so 2.0 and 0.5 turn a 100x100 bitmap into one about 200 wide
	    // and 50 high.
	    _matrix.postScale(wScale, hScale);
            
	    // 新しい Bitmap（座標点後の Bitmap）の生成
	    return Bitmap.createBitmap(bgImage, 0, 0, origWidth, origHeight,
				       _matrix, true);               
	}

	public static Bitmap
	res2bmp(Context context, int resId) {
		// Returns whatever BitmapFactory decodes for the resource, which is null when the resource
		// can't be decoded as an image.
		return BitmapFactory.decodeResource(context.getResources(), resId);
	}
    
	//	RelativeLayout
	public static void
	drawImageButtonR(
		Context context,
		ImageButton ib, int resId,
		float left, float top, float right, float bottom,
		float wScale, float hScale) {
		// resId must decode to a bitmap, because a null passes through resizeBitmapFromScale and
		// getWidth below then throws. The same holds for the other draw methods.
		Bitmap _bmp = res2bmp(context, resId);	// resId -> bitmap
		_bmp = resizeBitmapFromScale(_bmp, wScale, hScale);
		ib.setImageBitmap(_bmp);
		// The view is sized to the scaled bitmap, so the scale factors set both the picture and
		// the button's size. Margins are truncated to whole pixels, so 12.7 becomes 12.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(_bmp.getWidth(), _bmp.getHeight());
		lp.setMargins((int) left, (int) top, (int) right, (int) bottom);
		ib.setLayoutParams(lp);
	}

	//	LinearLayout
	public static void
	drawImageButtonL(
		Context context,
		ImageButton ib, int resId,
		float left, float top, float right, float bottom,
		float wScale, float hScale,
		int gravity) {
		Bitmap _bmp = res2bmp(context, resId);	// resId -> bitmap
		_bmp = resizeBitmapFromScale(_bmp, wScale, hScale);
		ib.setImageBitmap(_bmp);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(_bmp.getWidth(), _bmp.getHeight());
		lp.setMargins((int) left, (int) top, (int) right, (int) bottom);
		// LinearLayout takes gravity as a field of its parameters, while the FrameLayout versions
		// pass it to the constructor.
		lp.gravity = gravity;
		ib.setLayoutParams(lp);
	}

	//	FrameLayout
	public static void
	drawImageButtonF(
		Context context,
		ImageButton ib, int resId,
		float left, float top, float right, float bottom,
		float wScale, float hScale,
		int gravity) {
		Bitmap _bmp = res2bmp(context, resId);	// resId -> bitmap
		_bmp = resizeBitmapFromScale(_bmp, wScale, hScale);
		ib.setImageBitmap(_bmp);
		// Gravity goes into the constructor here and positions the button inside its FrameLayout
		// parent.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(_bmp.getWidth(), _bmp.getHeight(), gravity);
		lp.setMargins((int) left, (int) top, (int) right, (int) bottom);
		ib.setLayoutParams(lp);
	}    

	//	RelativeLayout
	public static void
	drawImageViewR(
		Context context,
		ImageView iv, int resId,
		float left, float top, float right, float bottom,
		float wScale, float hScale) {
		Bitmap _bmp = res2bmp(context, resId);	// resId -> bitmap
		_bmp = resizeBitmapFromScale(_bmp, wScale, hScale);
		iv.setImageBitmap(_bmp);
		// Same steps as drawImageButtonR, with a plain ImageView as the target.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(_bmp.getWidth(), _bmp.getHeight());
		lp.setMargins((int) left, (int) top, (int) right, (int) bottom);
		iv.setLayoutParams(lp);
	}

	//	LinearLayout
	public static void
	drawImageViewL(
		Context context,
		ImageView iv, int resId,
		float left, float top, float right, float bottom,
		float wScale, float hScale,
		int gravity) {
		Bitmap _bmp = res2bmp(context, resId);	// resId -> bitmap
		_bmp = resizeBitmapFromScale(_bmp, wScale, hScale);
		iv.setImageBitmap(_bmp);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(_bmp.getWidth(), _bmp.getHeight());
		lp.setMargins((int) left, (int) top, (int) right, (int) bottom);
		lp.gravity = gravity;
		iv.setLayoutParams(lp);
	}

	//	FrameLayout
	public static void
	drawImageViewF(
		Context context,
		ImageView iv, int resId,
		float left, float top, float right, float bottom,
		float wScale, float hScale,
		int gravity) {
		Bitmap _bmp = res2bmp(context, resId);	// resId -> bitmap
		_bmp = resizeBitmapFromScale(_bmp, wScale, hScale);
		iv.setImageBitmap(_bmp);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(_bmp.getWidth(), _bmp.getHeight(), gravity);
		lp.setMargins((int) left, (int) top, (int) right, (int) bottom);
		iv.setLayoutParams(lp);
	}    

	//	LinearLayout
	public static void
	drawImageViewFromBitmapL(
		Context context,
		ImageView iv, Bitmap bmp,
		float left, float top, float right, float bottom,
		float wScale, float hScale,
		int gravity) {
		// Takes a ready bitmap instead of a resource id. A null bmp comes back null from the
		// resize, and getWidth below then throws.
		Bitmap _bmp = resizeBitmapFromScale(bmp, wScale, hScale);
		iv.setImageBitmap(_bmp);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(_bmp.getWidth(), _bmp.getHeight());
		lp.setMargins((int) left, (int) top, (int) right, (int) bottom);
		lp.gravity = gravity;
		iv.setLayoutParams(lp);
	}	

}
