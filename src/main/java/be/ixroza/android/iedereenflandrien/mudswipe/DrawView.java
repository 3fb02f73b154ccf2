/*
 * Scratch-off view: a question picture from external storage lies under a mud image, and touching
 * the view wipes the mud away where the finger goes. Both bitmaps are scaled to the size given to
 * the constructor. onTouchEvent stores the latest touch point and invalidates, and onDraw stamps a
 * blurred clear circle at that point into the mud bitmap before drawing the picture and then the
 * mud. Wiping is permanent because the circle is drawn into the overlay bitmap itself, not onto
 * the screen canvas.
 */
package be.ixroza.android.iedereenflandrien.mudswipe;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;

import be.ixroza.android.iedereenflandrien.R;
import be.ixroza.android.iedereenflandrien.json.beans.responsegeneric.Questions;

import java.io.File;

@SuppressLint("ViewConstructor")
public class DrawView extends View {

	private static final int BLUR_SIZE = 13;
	private static final int CIRCLE_SIZE = 8;
	
	private Bitmap overlay;
	private Bitmap bgr;
	private Canvas overlayCanvas; 
	private Paint paint = new Paint();
	
	/**
	 * Starting off-screen keeps the first onDraw, before any touch, from clearing anything. A
	 * radius 8 circle blurred by 13 reaches at most -100+8+13 = -79, which is still outside the
	 * bitmap.
	 */
	private int x = -100;
	private int y = -100;
	
	public DrawView(Context context, int widthPixels, int heightPixels, Questions question) {
		super(context);

		String path = Environment.getExternalStorageDirectory() + File.separator + "ronde100" + File.separator + "question-" +question.getId() + ".jpg";
	    BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inPurgeable = true;
		Bitmap b = BitmapFactory.decodeFile(path, options);
		// a file that can't be read yet (say, still being written) leaves a blank image under the mud
		if (b == null) b = Bitmap.createBitmap(widthPixels, heightPixels, Bitmap.Config.ARGB_8888);
		bgr = getResizedBitmap(b, widthPixels, heightPixels);
		// The decoded resource is copied into a mutable ARGB_8888 bitmap. A Canvas can draw into
		// it, and its alpha channel lets cleared pixels show the picture underneath.
		overlay = getResizedBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.mud, options).copy(Bitmap.Config.ARGB_8888, true), widthPixels, heightPixels);
		overlayCanvas = new Canvas(overlay);
		
        // transparent blurred brush that erases the mud layer where it draws
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // SRC_OUT keeps the source only where the destination is empty. With a fully transparent
        // source colour, every covered mud pixel becomes transparent, and the blur mask softens
        // the edge of each hole.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        paint.setColor(0x00000000); 
        paint.setMaskFilter(new BlurMaskFilter(BLUR_SIZE, BlurMaskFilter.Blur.NORMAL));
	}

	public Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {
	    // Scaling ignores aspect ratio, and filter false uses nearest-neighbour sampling, which is
	    // faster but blockier.
	    return Bitmap.createScaledBitmap(bm, newWidth, newHeight, false);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas); 
		canvas.drawBitmap(bgr, 0, 0, null);
		// Every draw stamps again at the last point, so a redraw without a new touch clears the
		// same spot once more with no visible change.
		overlayCanvas.drawCircle(x, y, CIRCLE_SIZE, paint);
	    canvas.drawBitmap(overlay, 0, 0, null);
		
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
	    // Only down and move update the point. Other actions are just consumed, and returning true
	    // after ACTION_DOWN keeps the following move events coming to this view.
	    switch (event.getAction()) { 
		case MotionEvent.ACTION_DOWN: 
		case MotionEvent.ACTION_MOVE: 
			x = (int) event.getX();
			y = (int) event.getY();
			invalidate();
			break;
		}       
		return true;
	}
}
