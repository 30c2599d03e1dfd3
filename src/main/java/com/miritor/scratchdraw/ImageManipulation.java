package com.miritor.scratchdraw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.Vector;

// Scratch view: touch strokes clear a black layer drawn over the
// background image; with the eraser on, strokes paint the layer back.
public class ImageManipulation extends ImageView {
    
	private final Bitmap.Config bitmapConfig;
	Bitmap backgroundBitmap; //bitmap with original image on screen	
	Bitmap drawnBitmap = null; // new bitmap we'll draw on
	
	private float lastX, lastY;
	private RectF dirtyRect = new RectF();
	private Rect invalidRect = new Rect();
	
	Paint paint;
	Canvas drawCanvas; 
	boolean pendingBackground = false;
	
	private static final int[] THICKNESS_LEVELS = {5, 10, 15, 20, 25};
	int thickness = 20;
	Vector<Float> xPoints = new Vector<Float>();
	Vector<Float> yPoints = new Vector<Float>();
	int drawColor = Color.BLACK;
	boolean eraserOn = false;
	private boolean moved = false;
	Path path = new Path();

	public ImageManipulation(Context context)
	{
		super(context);
		bitmapConfig = Bitmap.Config.ARGB_4444;
	}
	
	public ImageManipulation(Context context, AttributeSet attributeSet)
	{		
		super(context, attributeSet);
		bitmapConfig = Bitmap.Config.ARGB_4444;
	}

	private void startStroke(float x, float y) {
		path.reset();
		path.moveTo(x, y);
		lastX = x;
		lastY = y;
		updateDirtyRect();
		moved = false;
	}

	private void continueStroke(float x, float y) {
		float dx = Math.abs(x - lastX);
		float dy = Math.abs(y - lastY);
		if (dx >= 4 || dy >= 4) {
			moved = true;
			path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
			updateDirtyRect();
			lastX = x;
			lastY = y;
		}
	}

	private void endStroke() {
		path.lineTo(lastX, lastY);
		updateDirtyRect();
		if (!eraserOn)
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
		if (moved)
			drawCanvas.drawPath(path, paint);
		else
			drawCanvas.drawPoint(lastX, lastY, paint);
		paint.setXfermode(null);
		path.reset();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				ensureBitmap();	// Ensure there's a bitmap to draw into
				paint.setColor(drawColor);
				startStroke(x, y);
				break;
			case MotionEvent.ACTION_MOVE:
				continueStroke(x, y);
				break;
			case MotionEvent.ACTION_UP:
				endStroke();
				break;
		}
		// Finally, trigger a repaint of the dirty area
		roundToRect(dirtyRect, invalidRect);
		invalidate(invalidRect);
		return true;
	}

	private void updateDirtyRect() {
		path.computeBounds(dirtyRect, true);
		// round-out to as we'll use a thick stroke width for drawing
		float r = paint.getStrokeWidth() / 2;
		inflateRect(dirtyRect, r);
	}

	private static void inflateRect(RectF r, float inflate) {
		r.left -= inflate;
		r.top -= inflate;
		r.right += inflate;
		r.bottom += inflate;
	}

	private static void roundToRect(RectF f, Rect r) {
		r.left = Math.round(f.left);
		r.top = Math.round(f.top);
		r.right = Math.round(f.right);
		r.bottom = Math.round(f.bottom);
	}

	// Draws the background image on screen.  If there is a drawn bitmap, it
    // displays that also
    @Override
    protected void onDraw(Canvas canvas) {
		ensureBitmap();
		if (drawnBitmap == null) return;
		if (!eraserOn)
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
		drawCanvas.drawPath(path, paint);
		paint.setXfermode(null);
		canvas.drawBitmap(backgroundBitmap, 0, 0, paint);
		canvas.drawBitmap(drawnBitmap, 0, 0, paint);
    }

	public void setBackgroundImage(Bitmap bitmap, boolean clearDrawing) //can add option to keep drawing or not
	{				
		if (getWidth() == 0) //view width not known yet
		{
			backgroundBitmap = bitmap;
			pendingBackground = true;
		}
		else
			backgroundBitmap = Bitmap.createScaledBitmap(bitmap, getWidth(), getHeight(), true);
		
		if (clearDrawing)
			drawnBitmap = null;
	}
	
	private void ensureBitmap() //to create the drawn bitmap
	{			
		if (drawnBitmap == null)
		{
			if (pendingBackground) //get bitmap after view size known
			{								
				setBackgroundImage(backgroundBitmap, false);
				pendingBackground = false;				
			}

			paint = new Paint();
			paint.setAntiAlias(true);
			paint.setDither(true);
			paint.setColor(drawColor);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeJoin(Paint.Join.ROUND);
			paint.setStrokeCap(Paint.Cap.ROUND);  	
			paint.setStrokeWidth(thickness * 2);
			paint.setFilterBitmap(true);
			
			drawnBitmap = Bitmap.createBitmap(getWidth(), getHeight(), bitmapConfig);	
			drawCanvas = new Canvas(drawnBitmap);
			drawCanvas.drawColor(Color.BLACK);
		}
	}
	
	public void setThickness(int i)
	{
		thickness = THICKNESS_LEVELS[i];
		paint.setStrokeWidth(thickness * 2);
	}
	
	public void setIsEraserOn(boolean isEraserOn) {
		eraserOn = isEraserOn;
	}
	
	public Bitmap getDrawnImage() //returns background image and drawn bitmap together
	{
		Bitmap newBitmap = Bitmap.createBitmap(backgroundBitmap.getWidth(),
				backgroundBitmap.getHeight(), bitmapConfig);	 

        Canvas combinedCanvas = new Canvas(newBitmap);	    
        combinedCanvas.drawColor(drawColor);	
        Paint localPaint = new Paint();
    
	    //draw background image, then drawn bitmap on top
	    combinedCanvas.drawBitmap(backgroundBitmap, 0, 0, localPaint);
	    combinedCanvas.drawBitmap(drawnBitmap, 0, 0, localPaint);
	    
	    return newBitmap;
	}
	
	public void setDrawColor(int color)
	{
		drawColor = color;
	}
	
	public int getDrawColor()
	{
		return drawColor;
	}

}
