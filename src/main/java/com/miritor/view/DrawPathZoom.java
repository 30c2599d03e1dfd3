/*
 * A custom Android View that draws with several tools onto an offscreen bitmap and lets the user
 * pan and pinch-zoom across it through a Viewport. Each touch enters onTouch. ACTION_DOWN picks
 * the paint for the current tool and starts the path. ACTION_MOVE either extends the smoothed path
 * (drawStrokeMove) or stamps brush bitmaps through drawStrokePoint, drawInterpolatedStroke and
 * drawBrushStamp. ACTION_UP pushes the old bitmap onto the undo history, copies it into a fresh
 * bitmap and commits the path. onDraw shows the bitmap through the viewport and adds a live
 * preview of the path. onSizeChanged must run, and setImageZoomObj must be called, before the
 * first touch, because they set up the canvas, paints, brush bitmaps, preferences and the overlay
 * source.
 */
package com.miritor.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.miritor.scratchdraw.AppState;
import com.miritor.scratchdraw.ArtFun;
import com.miritor.scratchdraw.R;

/**
 * Registers itself as its own touch listener, so every gesture on this view reaches onTouch.
 */
public class DrawPathZoom extends View implements View.OnTouchListener {

    /**
     * Used for every bitmap created here and for decoding the brush drawables, so the alpha
     * channel survives clearing strokes (DST_OUT) and transparent margins.
     */
    public static final Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
    private Bitmap overlayBackBitmap;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    /**
     * drawStrokePoint raises the adjusted pressure to this power. Both ends of the lerp there are
     * penSize, so the stamp size comes out as penSize for any pressure.
     */
    private float pressureExponent = 2f;
    /**
     * setPenColor sets this for each tool, but only the whiteboard paint and the blur paint
     * receive it, through setAlpha.
     */
    int alpha = 255;
    /**
     * Each Rect spans the whole matching stamp bitmap, so drawBrushStamp can use it as the source
     * rectangle. Both are filled in onSizeChanged.
     */
    private Rect fountainpenRect, fountainpen2Rect;
    private Bitmap fountainpenBitmap, fountainpen2Bitmap;
    /**
     * The airbrush stamp bitmaps and their full-size source rectangles, decoded in onSizeChanged
     * and used only by drawBrushStamp.
     */
    private Rect airbrushRect, airbrush2Rect, airbrush3Rect, airbrush4Rect;
    private Bitmap airbrushBitmap, airbrush2Bitmap, airbrush3Bitmap, airbrush4Bitmap;
    /**
     * A copy of strokePaint whose width is multiplied by the zoom. It draws the screen-space
     * preview path in onDraw.
     */
    private Paint drawPaint;

    /**
     * Holds one of thicknessLevels, set through setThickness.
     */
    int thickness = 20;
    boolean busy = false;

    // An end location of earlier stroke location
    private float prevX = 0, prevY = 0;
    // For smoothing and interpolating it stores latest path's length
    private float segmentLength = 0;
    // And of latest path's brush size
    private float prevSize = -1;
    /**
     * Copied from the current MotionEvent in onTouch. drawStrokeMove reads them to replay the
     * historical samples of every pointer, so they always describe the latest event.
     */
    private int historySize;
    private int pointerCount;

    /**
     * A reused destination square for stamps: centred on the point, with each side twice the brush
     * size.
     */
    final RectF brushRect = new RectF();
    /**
     * Smoothing / interpolation
     */
    private final RectF dirtyRect = new RectF();
    /**
     * The stroke paint for ERASE. Its colour comes from ArtFun.currentColor at sizing time and
     * from setEraserColor later.
     */
    private final Paint eraserPaint;
    /**
     * The base stroke paint for most tools. When the pen colour is TRANSPARENT, setPenColor gives
     * it DST_OUT, so its strokes clear pixels instead of adding colour.
     */
    private final Paint pencilPaint;
    /**
     * The view bounds with right and bottom at size minus one. onDraw uses this as the destination
     * when the viewport is zoomed.
     */
    public final Rect viewRect = new Rect();
    double eventX, eventY;
    /**
     * Receives the previous bitmap before each commit, and stroke records for path tools.
     */
    private DrawHistory undoHistory = new DrawHistory();
    /**
     * The raw screen position at ACTION_DOWN. The 15 px movement threshold in ACTION_MOVE is
     * measured from here.
     */
    private float downX, downY;
    /**
     * The active tool. It stays null until setControlType is called, and a null value skips the
     * drawing branches in onTouch.
     */
    private ControlType controlType;
    private EmbossMaskFilter embossFilter;
    private BlurMaskFilter blurFilter;
    private PressureCurve pressureCurve;
    /**
     * path is in screen coordinates and serves only as the live preview in onDraw. scaledPath
     * holds the same stroke in bitmap coordinates and is what ACTION_UP paints and records. Both
     * are replaced with empty paths after each commit.
     */
    private Path path, scaledPath;
    private Paint dotPaint;
    /**
     * The drawing itself. Every ACTION_UP replaces it with a copy, so the instance already pushed
     * to undoHistory is never drawn on again here.
     */
    private Bitmap canvasBitmap;

    /**
     * The drawing target for commits, dots and stamps. It is recreated wherever canvasBitmap is
     * replaced.
     */
    private Canvas canvas;
    private int touchX, touchY;
    /**
     * The previous screen point. It serves as the quadratic control point for path smoothing and
     * as the reference for panning.
     */
    private int lastX, lastY;
    /**
     * Maps screen coordinates to bitmap coordinates. A scale of exactly 1.0 is treated as
     * unzoomed, and screen coordinates are then used unchanged.
     */
    public Viewport viewport = new Viewport();
    private int viewWidth, viewHeight;
    /**
     * Follows the same zoom and centre as viewport, but over the overlay bitmap, so crops of that
     * bitmap match the visible area.
     */
    public Viewport overlayViewport = new Viewport();
    /**
     * The two states used by touchState and pinching.
     */
    private int LARGE = 1, SMALL = 0;
    private PointF pinchCenter = new PointF();
    /**
     * Captured at ACTION_POINTER_DOWN. applyPinchZoom scales pinchStartZoom by the ratio of the
     * current finger distance to this one.
     */
    private float pinchStartDistance;
    private double pinchStartZoom;
    /**
     * touchState LARGE means a single-finger gesture is active. pinching LARGE means a second
     * finger joined it.
     */
    private int touchState = SMALL, pinching = SMALL;
    /**
     * Set once a move passes the threshold or a pinch updates. ACTION_UP treats a release with
     * MOVED still false as a tap.
     */
    private boolean MOVED = false;
    /**
     * The last smoothed point in bitmap coordinates. It is the control point for the next quadTo
     * on scaledPath.
     */
    private int smoothX, smoothY;
    /**
     * Captured once from imageZoom.captureCanvas. Crops of it are shown in imageZoom.artImage
     * whenever the viewport changes.
     */
    private Bitmap overlayBitmap;
    private ArtFun imageZoom;
    /**
     * Makes sure the snapshot of a reloaded image is pushed to the undo history only once, whether
     * that happens at resize or at the first dot move.
     */
    int restoreCount=0;
    /**
     * TRANSPARENT makes setPenColor switch the pencil and dot paints to DST_OUT, so drawing clears
     * pixels.
     */
    int penColor = Color.TRANSPARENT;
    private int penSize = 5; // pen size
    private int canvasColor; // canvas color
    private Paint strokePaint;
    /**
     * Set to 3 after a tap is released and to 0 after any other release.
     */
    int actionState = 0;
    public boolean overlayLoaded = false;
    public boolean pencilMode = true;
    private final Paint bitmapPaint;
    private boolean erasing = false;

    /**
     * setThickness indexes this array directly, so valid options are 0 to 4; any other index
     * throws ArrayIndexOutOfBoundsException.
     */
    private static final int[] thicknessLevels = new int[]{5, 10, 15, 20, 25};//paint stroke width options

    /**
     * blurPaint and whiteboardPaint only get their style, caps and width on the first setColor
     * call.
     */
    private Paint blurPaint;
    private Paint whiteboardPaint;

    /**
     * Only allocates the paints. Their settings, the brush bitmaps and the canvas are created
     * later in onSizeChanged and setColor.
     */
    public DrawPathZoom(Context context, AttributeSet attribs) {

        super(context, attribs);

        setOnTouchListener(this);

        bitmapPaint = new Paint();
        this.blurPaint = new Paint();
        dotPaint = new Paint();
        eraserPaint = new Paint();
        pencilPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        drawPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        whiteboardPaint = new Paint();

        this.setDrawingCacheEnabled(true);

    }

    /**
     * The int field truncates the size while the stroke widths keep the exact float, doubled. For
     * example, 7.6 gives a penSize of 7 and a stroke width of 15.2. blurPaint is not changed here.
     */
    public void setPencilSize(float size){
        this.penSize = (int)size;
        this.pencilPaint.setStrokeWidth(size*2);
        this.eraserPaint.setStrokeWidth(size*2);
        this.whiteboardPaint.setStrokeWidth(size*2);
    }

    /**
     * Recycles the previous overlay before replacing it, so the caller must not keep using that
     * old bitmap. The overlay viewport copies the main viewport's bitmap height so its crops line
     * up.
     */
    public void setOverlay(Bitmap bitmap) {
        if (overlayBitmap != null)
            overlayBitmap.recycle();

        this.overlayBitmap = bitmap;

        this.overlayViewport.setBitmap(overlayBitmap);
        this.overlayViewport.setBitmapHeight(viewport.getBitmapHeight());
    }

    /**
     * Shares overlayViewport with setOverlay, so whichever of the two is called last decides which
     * bitmap the overlay viewport points at.
     */
    public void setOverlayBack(Bitmap bitmap) {
        if (overlayBackBitmap != null)
            overlayBackBitmap.recycle();

        this.overlayBackBitmap = bitmap;

        this.overlayViewport.setBitmap(overlayBackBitmap);
        this.overlayViewport.setBitmapHeight(viewport.getBitmapHeight());
    }

    public enum ControlType {DRAW, ERASE, ZOOM1X, DOTDRAW, WHITEBOARD_MARKER, FELTTIP_MARKER,FELTTIP_MARKER1,  AIRBRUSH_MARKER,  FOUNTAINPEN_MARKER, AIRBRUSH_MARKER_2,  FOUNTAINPEN_MARKER_2,AIRBRUSH_MARKER_3,AIRBRUSH_MARKER_4}

    /**
     * Returns the live bitmap. Each ACTION_UP replaces it, so a held reference ends up pointing at
     * an undo snapshot.
     */
    public Bitmap getBitmap() {
        return canvasBitmap;
    }

    /**
     * Runs on every size change. It rebuilds the pressure curve, reloads all six stamp bitmaps and
     * the saved pen size, reapplies the paint settings, and then either creates the drawing bitmap
     * or keeps the existing one.
     */
    protected void onSizeChanged(int width, int height, int oldw, int oldh) {

        super.onSizeChanged(width, height, oldw, oldh);
        //view given size
        viewWidth = width;
        viewHeight = height;

        viewRect.left = 0;
        viewRect.top = 0;
        // Right and bottom are inclusive edges, so they are width - 1 and height - 1.
        viewRect.right = width - 1;
        viewRect.bottom = height - 1;

        pressureCurve = new PressureCurve(getContext());
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = bitmapConfig;
        // Decoded as ARGB_8888 so the stamps keep their alpha edges when stretched onto the
        // canvas.
        airbrushBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.airbrush_light, options);
        airbrushRect = new Rect(0, 0, airbrushBitmap.getWidth(), airbrushBitmap.getHeight());

        airbrush2Bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.airbrush_light2, options);
        airbrush2Rect = new Rect(0, 0, airbrush2Bitmap.getWidth(), airbrush2Bitmap.getHeight());

        airbrush3Bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.airbrush_light3, options);
        airbrush3Rect = new Rect(0, 0, airbrush3Bitmap.getWidth(), airbrush3Bitmap.getHeight());

        airbrush4Bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.airbrush_light4, options);
        airbrush4Rect = new Rect(0, 0, airbrush4Bitmap.getWidth(), airbrush4Bitmap.getHeight());

        fountainpenBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.fountainpen, options);
        fountainpenRect = new Rect(0, 0, fountainpenBitmap.getWidth(), fountainpenBitmap.getHeight());

        fountainpen2Bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.fountainpen2, options);
        fountainpen2Rect = new Rect(0, 0, fountainpen2Bitmap.getWidth(), fountainpen2Bitmap.getHeight());

        prefs = getContext().getSharedPreferences("PenEditorDialogSharePref", PenEditorDialog.prefMode);
        prefsEditor = prefs.edit();

        // A stored PenSize of 0 means no size has been saved yet, so the default penSize is
        // stored. Otherwise the saved float is truncated to an int.
        if (prefs.getFloat("PenSize", 0) == 0) {
            prefsEditor.putFloat("PenSize", penSize);
            prefsEditor.commit();
        } else {
            penSize = (int) prefs.getFloat("PenSize", 0);
        }

        eraserPaint.setColor(ArtFun.currentColor);
        eraserPaint.setAntiAlias(true);
        eraserPaint.setDither(true);
        eraserPaint.setStrokeJoin(Paint.Join.ROUND);
        eraserPaint.setStyle(Paint.Style.STROKE);
        eraserPaint.setStrokeWidth(penSize * 2);
        eraserPaint.setStrokeCap(Paint.Cap.ROUND);

        pencilPaint.setAntiAlias(true);
        pencilPaint.setDither(true);
        pencilPaint.setStrokeJoin(Paint.Join.ROUND);
        pencilPaint.setStyle(Paint.Style.STROKE);
        pencilPaint.setStrokeWidth(penSize * 2);
        pencilPaint.setStrokeCap(Paint.Cap.ROUND);

        // Paint.set copies every setting, so strokePaint and drawPaint start as duplicates of
        // pencilPaint.
        strokePaint.set(pencilPaint);
        drawPaint.set(pencilPaint);

        dotPaint.setAntiAlias(true);
        dotPaint.setDither(true);
        dotPaint.setStrokeWidth(penSize * 2);

        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setDither(true);

        // On the first sizing there is no bitmap yet. A new one is created, filled with
        // ArtFun.currentColor, and given fresh paths.
        if (canvasBitmap == null) {
            canvasBitmap = Bitmap.createBitmap(viewWidth, viewHeight, bitmapConfig);
            canvasBitmap.eraseColor(Color.TRANSPARENT);
            canvas = new Canvas(canvasBitmap);
            canvasColor = ArtFun.currentColor;
            canvas.drawColor(canvasColor);
            path = new Path();
            scaledPath = new Path();
        } else {
            // When a bitmap already exists it is kept. If an image is loaded and has not been
            // snapshotted yet, the old bitmap goes to the undo history and is copied unscaled at
            // 0,0 into a bitmap of the new size. A larger view leaves transparent margins, and a
            // smaller one crops the image.
            canvas = new Canvas();
            canvasColor = ArtFun.currentColor;
            path = new Path();
            scaledPath = new Path();
            if(restoreCount==0 && !AppState.currentImageName.isEmpty()){
                undoHistory.push(canvasBitmap);
                Bitmap old = canvasBitmap;
                canvasBitmap= Bitmap.createBitmap(viewWidth, viewHeight, bitmapConfig);
                canvas = new Canvas(canvasBitmap);
                bitmapPaint.setColor(canvasColor);
                canvas.drawBitmap(old, 0, 0, bitmapPaint);
                restoreCount++;
            }
        }


        // The viewport has to be pointed at the current bitmap, or its rectangles would not match
        // what onDraw shows.
        viewport.setBitmap(canvasBitmap);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        try {
            // At scale 1.0 the bitmap is drawn one to one. Otherwise the viewport's source
            // rectangle is stretched over viewRect. Any exception during drawing is swallowed, and
            // the rest of that frame is skipped.
            if (viewport.getScale() == 1.0)
                canvas.drawBitmap(canvasBitmap, 0, 0, null);
            else
                canvas.drawBitmap(canvasBitmap, viewport.getRect(), viewRect, null);
            // Only these five tools have a live path preview; the stamp tools paint directly into
            // canvasBitmap while moving.
            if (controlType == ControlType.DRAW || controlType == ControlType.ERASE || controlType == ControlType.WHITEBOARD_MARKER
                    || controlType == ControlType.FELTTIP_MARKER || controlType == ControlType.FELTTIP_MARKER1)
                canvas.drawPath(path, drawPaint);

        } catch (Exception e) {
        }
    }
    private Bitmap backgroundImage;


    /**
     * Before layout (width 0) the bitmap is kept as given. Afterwards it is scaled with filtering
     * to the current view size.
     */
    public void setBackgroundImage(Bitmap bi) {
        if(this.getWidth() == 0){
            backgroundImage = null;
            this.backgroundImage = bi;
        }else{
            backgroundImage = null;
            this.backgroundImage = Bitmap.createScaledBitmap(bi, this.getWidth(), this.getHeight(), true);
        }

    }

    /**
     * The first touch lazily captures the overlay from imageZoom, so setImageZoomObj must already
     * have been called. Screen coordinates are converted to bitmap coordinates only when zoomed.
     * For example, at scale 2 with a viewport left of 100, touchX 60 becomes 60/2 + 100 = 130.
     */
    public boolean onTouch(View v, MotionEvent event) throws OutOfMemoryError {
        if (!this.overlayLoaded) {
            overlayLoaded = true;
            setOverlay(imageZoom.captureCanvas());
        }

        int action = event.getAction();

        touchX = (int) event.getX();
        touchY = (int) event.getY();
        int canvasX = touchX;
        int canvasY = touchY;
        historySize = event.getHistorySize();
        pointerCount = event.getPointerCount();

        if (viewport.getScale() != 1.0) {
            canvasX = (int) toCanvasX(touchX);
            canvasY = (int) toCanvasY(touchY);
        }
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:

                downX = event.getX();
                downY = event.getY();
                lastX = touchX;
                lastY = touchY;

                if (controlType == ControlType.DRAW || controlType == ControlType.ERASE || controlType == ControlType.WHITEBOARD_MARKER
                        || controlType == ControlType.FELTTIP_MARKER || controlType == ControlType.FELTTIP_MARKER1
                        || controlType == ControlType.FOUNTAINPEN_MARKER || controlType == ControlType.AIRBRUSH_MARKER
                        || controlType == ControlType.AIRBRUSH_MARKER_2 || controlType == ControlType.AIRBRUSH_MARKER_3
                        || controlType == ControlType.AIRBRUSH_MARKER_4 || controlType == ControlType.FOUNTAINPEN_MARKER_2) {
                    // On API 23 and later, setPenColor runs first to reapply the per-tool alpha,
                    // filters and DST_OUT. DRAW, ERASE, WHITEBOARD_MARKER and FELTTIP_MARKER only
                    // moveTo. The other tools, and every tool below API 23, also add a zero-length
                    // lineTo at the start point.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        setPenColor(penColor);
                        if (controlType == ControlType.AIRBRUSH_MARKER || controlType == ControlType.FOUNTAINPEN_MARKER || controlType == ControlType.AIRBRUSH_MARKER_2 || controlType ==   ControlType.FOUNTAINPEN_MARKER_2) {
                            Log.e("DrawPathZoom", controlType.name());
                            path.moveTo(touchX, touchY);
                            path.lineTo(touchX, touchY);
                            scaledPath.moveTo(canvasX, canvasY);
                            scaledPath.lineTo(canvasX, canvasY);
                            smoothX = canvasX;
                            smoothY = canvasY;
                            lastX = touchX;
                            lastY = touchY;
                        } else if (controlType == ControlType.DRAW || controlType == ControlType.ERASE || controlType == ControlType.WHITEBOARD_MARKER
                                || controlType == ControlType.FELTTIP_MARKER) {
                            smoothX = canvasX;
                            smoothY = canvasY;
                            lastX = touchX;
                            lastY = touchY;
                            path.moveTo(touchX, touchY);
                            scaledPath.moveTo(canvasX, canvasY);
                        } else {
                            path.moveTo(touchX, touchY);
                            path.lineTo(touchX, touchY);
                            scaledPath.moveTo(canvasX, canvasY);
                            scaledPath.lineTo(canvasX, canvasY);
                            smoothX = canvasX;
                            smoothY = canvasY;
                            lastX = touchX;
                            lastY = touchY;
                        }
                    } else {
                        path.moveTo(touchX, touchY);
                        path.lineTo(touchX, touchY);
                        scaledPath.moveTo(canvasX, canvasY);
                        scaledPath.lineTo(canvasX, canvasY);
                        smoothX = canvasX;
                        smoothY = canvasY;
                        lastX = touchX;
                        lastY = touchY;
                    }
                    // strokePaint takes the tool's paint for the bitmap-space commit. drawPaint
                    // copies it with the width multiplied by the zoom, because the preview path is
                    // in screen pixels. For example, a width of 10 at zoom 2.5 previews at 25.
                    switch (controlType) {
                        case DRAW:
                            strokePaint.set(pencilPaint);
                            drawPaint.set(strokePaint);
                            drawPaint.setStrokeWidth(strokePaint.getStrokeWidth() * (float) viewport.getScale());
                            break;
                        case ERASE:
                            strokePaint.set(eraserPaint);
                            drawPaint.set(strokePaint);
                            drawPaint.setStrokeWidth(strokePaint.getStrokeWidth() * (float) viewport.getScale());
                            break;
                        case FELTTIP_MARKER:
                            strokePaint.set(pencilPaint);
                            drawPaint.set(strokePaint);
                            drawPaint.setStrokeWidth(strokePaint.getStrokeWidth() * (float) viewport.getScale());
                            break;
                        case FELTTIP_MARKER1:
                            strokePaint.set(blurPaint);
                            drawPaint.set(strokePaint);
                            drawPaint.setStrokeWidth(strokePaint.getStrokeWidth() * (float) viewport.getScale());
                            break;
                        case WHITEBOARD_MARKER:
                            strokePaint.set(whiteboardPaint);
                            drawPaint.set(strokePaint);
                            drawPaint.setStrokeWidth(strokePaint.getStrokeWidth() * (float) viewport.getScale());
                            break;
                        case AIRBRUSH_MARKER:
                        case AIRBRUSH_MARKER_2:
                        case AIRBRUSH_MARKER_3:
                        case AIRBRUSH_MARKER_4:
                            strokePaint.set(pencilPaint);
                            drawPaint.set(strokePaint);
                            drawPaint.setStrokeWidth(strokePaint.getStrokeWidth() * (float) viewport.getScale());
                            break;
                        case FOUNTAINPEN_MARKER:
                        case FOUNTAINPEN_MARKER_2:
                            strokePaint.set(pencilPaint);
                            drawPaint.set(strokePaint);
                            drawPaint.setStrokeWidth(strokePaint.getStrokeWidth() * (float) viewport.getScale());
                            break;
                    }
                }
                // Starts a single-finger gesture only when no gesture or pinch is in progress, and
                // clears MOVED so a release without moving counts as a tap.
                if (touchState == SMALL && pinching == SMALL) {
                    // default = SMALL touchState required for drag waiting

                    touchState = LARGE;
                    pinching = SMALL;
                    MOVED = false;
                }
                invalidate();
                break;

            case MotionEvent.ACTION_UP:

                // A tap is a release from a single-finger gesture that never passed the move
                // threshold. For DOTDRAW it paints one dot of radius penSize at the bitmap point.
                if ((touchState == LARGE && pinching == SMALL) && !MOVED) {
                    actionState = 3;
                    touchState = SMALL;
                    pinching = SMALL;
                    if (controlType == ControlType.DOTDRAW) {
                        canvas.drawCircle(canvasX, canvasY, penSize, dotPaint);
                    } else if(getControlType() == ControlType.FOUNTAINPEN_MARKER || getControlType() == ControlType.FOUNTAINPEN_MARKER_2
                            || getControlType() == ControlType.AIRBRUSH_MARKER|| getControlType() == ControlType.AIRBRUSH_MARKER_2
                            || getControlType() == ControlType.AIRBRUSH_MARKER_3|| getControlType() == ControlType.AIRBRUSH_MARKER_4 ){
                    }
                } else {
                    // one less pointer on screen
                    actionState = 0;
                    touchState = SMALL;
                    pinching = SMALL;
                }

                // Every tool except ZOOM1X commits. The five path tools snapshot the bitmap, copy
                // it, and paint and record scaledPath. The stamp tools and DOTDRAW only snapshot
                // and copy, because their pixels were already painted during the moves.
                if (controlType != ControlType.ZOOM1X) {
                    if (controlType == ControlType.DRAW || controlType == ControlType.ERASE || controlType == ControlType.WHITEBOARD_MARKER
                            || controlType == ControlType.FELTTIP_MARKER || controlType == ControlType.FELTTIP_MARKER1) {
                        if (controlType == ControlType.DRAW || controlType == ControlType.ERASE || controlType == ControlType.WHITEBOARD_MARKER
                                || controlType == ControlType.FELTTIP_MARKER || controlType == ControlType.FELTTIP_MARKER1) {
                            undoHistory.push(canvasBitmap);
                            Bitmap old = canvasBitmap;
                            canvasBitmap = Bitmap.createBitmap(viewWidth, viewHeight, bitmapConfig);
                            canvas = new Canvas(canvasBitmap);
                            bitmapPaint.setColor(canvasColor);
                            canvas.drawBitmap(old, 0, 0, bitmapPaint);
                            canvas.drawPath(scaledPath, strokePaint);
                            undoHistory.addStroke(scaledPath, strokePaint);
                            path = new Path();
                            scaledPath = new Path();
                        }
                    } else {
                        try {
                            undoHistory.push(canvasBitmap);
                            Bitmap old = canvasBitmap;
                            canvasBitmap = Bitmap.createBitmap(viewWidth, viewHeight, bitmapConfig);
                            canvas = new Canvas(canvasBitmap);
                            bitmapPaint.setColor(canvasColor);
                            canvas.drawBitmap(old, 0, 0, bitmapPaint);
                            path = new Path();
                            scaledPath = new Path();
                        } catch (OutOfMemoryError e) {
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                invalidate();
                // Clearing the last stamp point stops the next stroke's first stamp from
                // interpolating back to where this stroke ended.
                resetSmoothing();
                break;
            case MotionEvent.ACTION_MOVE:
                eventX = event.getX();
                eventY = event.getY();
                // The threshold uses the Manhattan distance from the down point, checked on every
                // move. For example, a down at (100,100) and a move to (108,105) give 13, below
                // 15, so nothing is drawn. Returning within 15 px later pauses drawing again.
                double deltaX = Math.abs(eventX - downX);
                double deltaY = Math.abs(eventY - downY);

                double moved = deltaX + deltaY;

                if (touchState == LARGE && pinching == SMALL && moved >= 15) {
                    System.out.println(touchState);
                    System.out.println(pinching);
                    System.out.println(moved);
                    // DOTDRAW paints a dot at every qualifying move event. Before the first dot,
                    // it snapshots a loaded image once, as onSizeChanged does.
                    if (controlType == ControlType.DOTDRAW) {
                        if(restoreCount==0 && !AppState.currentImageName.isEmpty()){
                            undoHistory.push(canvasBitmap);
                            Bitmap old = canvasBitmap;
                            canvasBitmap= Bitmap.createBitmap(viewWidth, viewHeight, bitmapConfig);
                            canvas = new Canvas(canvasBitmap);
                            bitmapPaint.setColor(canvasColor);
                            canvas.drawBitmap(old, 0, 0, bitmapPaint);
                            restoreCount++;
                        }
                        canvas.drawCircle(canvasX, canvasY, penSize, dotPaint);
                    } else {
                        drawStrokeMove(touchX, touchY, event);
                    }
                    MOVED = true;
                } else if (touchState == LARGE && pinching == LARGE && event.getPointerCount() == 2) {

                    // at least two fingers:  pinch in process

                    if (prefs.getBoolean("ZoomFlag", false))
                        applyPinchZoom(event);

                    MOVED = true;
                }
                break;

            // Records the start distance, the bitmap-space centre and the current zoom. It
            // switches to pinching only if a single-finger gesture is already active.
            case MotionEvent.ACTION_POINTER_DOWN:
                pinchStartDistance = pinchDistance(event);
                pinchMidpoint(pinchCenter, event);
                pinchStartZoom = viewport.getScale();
                if (touchState == LARGE && pinching == SMALL) {
                    touchState = LARGE;
                    pinching = LARGE;
                }
                break;

            // Lifting any finger ends the whole gesture. The remaining finger draws nothing until
            // a new ACTION_DOWN.
            case MotionEvent.ACTION_POINTER_UP:
                actionState = 0;
                touchState = SMALL;
                pinching = SMALL;
                break;
        }

        invalidate();
        return true;
    }

    /**
     * The new zoom is the start zoom times the ratio of the current to the starting finger
     * distance, clamped to the range 1 to 5. For example, from 2.0 with the distance going from
     * 200 to 300 it becomes 3.0, and from 200 to 50 it gives 0.5, which is raised to 1.0. Both
     * viewports move, and a fresh crop of the overlay is shown each time.
     */
    private void applyPinchZoom(MotionEvent event) {
        try {
            float pinchEndDistance = pinchDistance(event);
            double zoom = pinchStartZoom * (pinchEndDistance / pinchStartDistance);
            if (zoom <= 1.0) zoom = 1.0;
            else if (zoom >= 5.0) zoom = 5.0;

            viewport.setView(pinchCenter.x, pinchCenter.y, zoom);
            overlayViewport.setView(pinchCenter.x, pinchCenter.y,
                    zoom);

            Rect rect = overlayViewport.getRect();
            showBitmap(imageZoom.artImage,
                    Bitmap.createBitmap(overlayBitmap, rect.left, rect.top,
                            rect.width(), rect.height()));

        } catch (OutOfMemoryError er) {

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For path tools, a point is added only after a move of at least 5 px on either axis. The
     * segment is a quadratic curve through the last point ending at the midpoint. For example,
     * last (100,100) and new (110,104) give control (100,100) and end (105,102). scaledPath
     * repeats this in bitmap coordinates.
     */
    private void drawStrokeMove(float x, float y, MotionEvent event) {
        try {
            if (controlType == ControlType.DRAW || controlType == ControlType.ERASE || controlType == ControlType.WHITEBOARD_MARKER
                    || controlType == ControlType.FELTTIP_MARKER || controlType == ControlType.FELTTIP_MARKER1) {
                float distanceX = Math.abs(x - lastX);
                if (distanceX >= 5.0F || Math.abs(y - lastY) >= 5.0F) {

                    path.quadTo(lastX, lastY, (lastX + x) / 2,
                            (lastY + y) / 2);
                    scaledPath.quadTo(smoothX, smoothY,
                            (float) ((toCanvasX(x) + smoothX) / 2.0),
                            (float) ((toCanvasY(y) + smoothY) / 2.0));
                    lastX = (int) x;
                    lastY = (int) y;
                    smoothX = (int) toCanvasX(x);
                    smoothY = (int) toCanvasY(y);
                }
            } else if (controlType == ControlType.AIRBRUSH_MARKER || controlType == ControlType.AIRBRUSH_MARKER_2
                    || controlType == ControlType.AIRBRUSH_MARKER_3 || controlType == ControlType.AIRBRUSH_MARKER_4
                    || controlType == ControlType.FOUNTAINPEN_MARKER ||controlType == ControlType.FOUNTAINPEN_MARKER_2) {


                // For stamp tools, every historical sample of every pointer is replayed before the
                // current samples, so fast strokes keep their full resolution. The pressure passed
                // on is the pressure plus the contact size.
                for (int i = 0; i < historySize; i++) {
                    for (int p = 0; p < pointerCount; p++) {
                        final float histX = event.getHistoricalX(p, i);
                        final float histY = event.getHistoricalY(p, i);
                        final float pressure = event.getHistoricalPressure(p, i) + event
                                .getHistoricalSize(p, i);
                        drawStrokePoint(histX, histY, pressure);
                    }
                }

                for (int p = 0; p < pointerCount; p++) {
                    final float x1 = event.getX(p);
                    final float y1 = event.getY(p);
                    final float pressure = event.getPressure(p) + event.getSize(p);
                    drawStrokePoint(x1, y1, pressure);
                }

            } else {
                // Any other tool (ZOOM1X) pans, and only while zoomed. The finger's screen
                // movement is divided by the scale and the viewport centre moves the opposite way.
                // For example, 40 px to the right at scale 2 moves the centre 20 bitmap pixels to
                // the left.
                if (viewport.getScale() != 1.0) {
                    float x1 = (float) ((x - lastX) / viewport.getScale());
                    float y1 = (float) ((y - lastY) / viewport.getScale());

                    Rect rect = viewport.getRect();
                    int cx = (rect.left + rect.right) / 2;
                    int cy = (rect.top + rect.bottom) / 2;
                    viewport.setView((int) (cx - x1),
                            (int) (cy - y1),
                            viewport.getScale());

                    rect = viewport.getRect();
                    showBitmap(imageZoom.artImage,
                            Bitmap.createBitmap(overlayBitmap, rect.left, rect.top,
                                    rect.width(), rect.height()));

                    lastX = (int) x;
                    lastY = (int) y;

                }
            }
        } catch (OutOfMemoryError er) {
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showBitmap(ImageView imageView, Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }

    /**
     * Euclidean distance in screen pixels between pointers 0 and 1. For example, points at (0,0)
     * and (30,40) give 50.
     */
    private float pinchDistance(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(Double.valueOf("" + (x * x + y * y)));
    }

    /**
     * Averages the two pointers and then converts the result to bitmap coordinates, which is the
     * form setView takes as its centre.
     */
    private void pinchMidpoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set((float) toCanvasX(x / 2),
                (float) toCanvasY(y / 2));
    }

    /**
     * Screen to bitmap: divide by the scale, then add the viewport's left or top edge.
     */
    private double toCanvasX(double screenX) {
        return screenX / viewport.getScale() + viewport.getLeft();
    }

    private double toCanvasY(double screenY) {
        return screenY / viewport.getScale() + viewport.getTop();
    }

    /**
     * Does nothing before the view has a size. Otherwise it recycles the current bitmap, creates a
     * new one filled with canvasColor, empties the undo history, resets the zoom to 1, and shows a
     * crop of the overlay, capturing the overlay first if needed.
     */
    public void clearCanvas() {
        if (viewWidth == 0 || viewHeight == 0) {
            return;
        }

        if (canvasBitmap != null) {
            canvasBitmap.recycle();
        }
        canvasBitmap = Bitmap.createBitmap(viewWidth, viewHeight, bitmapConfig);
        canvas = new Canvas(canvasBitmap);
        canvas.drawColor(canvasColor);
        undoHistory.clear();
        Paint paint = new Paint(Paint.DITHER_FLAG);
        paint.setColor(canvasColor);
        paint.setAntiAlias(true);
        canvas.drawPaint(paint);
        viewport.setView(1.0, 1.0, 1.0);
        overlayViewport.setView(1.0, 1.0,
                1.0);

        if (!this.overlayLoaded) {
            overlayLoaded = true;
            setOverlay(imageZoom.captureCanvas());
        }

        Rect rect = viewport.getRect();
        showBitmap(imageZoom.artImage,
                Bitmap.createBitmap(overlayBitmap, rect.left, rect.top,
                        rect.width(), rect.height()));
        invalidate();
    }

    /**
     * Updates all four base stroke paints to twice the size. strokePaint and drawPaint pick up the
     * change at the next ACTION_DOWN, when they are copied again. Dot radius reads penSize
     * directly.
     */
    public void setPenSize(int penSize) {

        this.penSize = penSize;
        this.eraserPaint.setStrokeWidth(penSize * 2);
        this.pencilPaint.setStrokeWidth(penSize * 2);
        this.whiteboardPaint.setStrokeWidth(penSize * 2);
        this.blurPaint.setStrokeWidth(penSize*2);
    }

    public void setPenSize(float penSize, float eraserSize) {

    }

    public void setImageZoomObj(ArtFun artFun) {
        imageZoom = artFun;
    }

    /**
     * Removes DST_OUT from pencilPaint. If penColor is still TRANSPARENT, setPenColor at the next
     * ACTION_DOWN on API 23 and later applies it again.
     */
    public void setPencil() {
        pencilMode = true;
        erasing = false;
        pencilPaint.setXfermode(null);
        strokePaint.set(pencilPaint);
        drawPaint.set(strokePaint);
    }

    public void setControlType(ControlType type) {
        this.controlType = type;
    }

    public ControlType getControlType() {
        return this.controlType;
    }

    /**
     * The first call creates the emboss and blur filters and configures the whiteboard and blur
     * paints with the penSize of that moment. Later calls only set the colour.
     */
    public void setColor(int color) {
        bitmapPaint.setColor(color);
        if (embossFilter == null) {
            embossFilter = new EmbossMaskFilter(new float[]{1, 1, 1}, 0.4F, 6, 3.5F);
            whiteboardPaint.setAntiAlias(true);
            whiteboardPaint.setDither(true);
            whiteboardPaint.setStyle(Paint.Style.STROKE);
            whiteboardPaint.setStrokeJoin(Paint.Join.ROUND);
            whiteboardPaint.setStrokeCap(Paint.Cap.ROUND);
            whiteboardPaint.setStrokeWidth(this.penSize * 2);
        }
        if(blurFilter==null){
            blurFilter = new BlurMaskFilter(8, BlurMaskFilter.Blur.NORMAL);
            blurPaint.setAntiAlias(true);
            blurPaint.setDither(true);
            blurPaint.setStyle(Paint.Style.STROKE);
            blurPaint.setStrokeJoin(Paint.Join.ROUND);
            blurPaint.setStrokeCap(Paint.Cap.ROUND);
            blurPaint.setStrokeWidth(this.penSize*2);
        }

        setPenColor(color);
    }

    /**
     * Sets the per-tool alpha. The whiteboard marker gets emboss plus DST_OUT, and FELTTIP_MARKER1
     * gets the blur filter and colour. Only a TRANSPARENT colour changes pencilPaint and dotPaint.
     * A null controlType throws inside the switch, and the catch swallows it.
     */
    public void setPenColor(int color) {
        try {
            this.penColor = color;
            switch (getControlType()) {
                case WHITEBOARD_MARKER:
                    alpha = 255;
                    whiteboardPaint.setMaskFilter(embossFilter);
                    whiteboardPaint.setColor(color);
                    whiteboardPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                    whiteboardPaint.setAlpha(alpha);
                    break;
                case FELTTIP_MARKER:
                    alpha = 80;
                    break;
                case FELTTIP_MARKER1:
                    alpha = 255;
                    blurPaint.setMaskFilter(blurFilter);
                    blurPaint.setColor(color);
                    blurPaint.setAlpha(alpha);
                    break;
                case AIRBRUSH_MARKER:
                    alpha = 128;
                    break;
                case AIRBRUSH_MARKER_2:
                    alpha = 128;
                    break;
                case AIRBRUSH_MARKER_3:
                    alpha = 128;
                    break;
                case AIRBRUSH_MARKER_4:
                    alpha = 128;
                    break;
                case FOUNTAINPEN_MARKER:
                    alpha = 255;
                    break;
                case FOUNTAINPEN_MARKER_2:
                    alpha = 255;
                    break;
                default:
                    alpha = 255;
                    break;
            }

            if (color == Color.TRANSPARENT) {

                pencilPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

                pencilPaint.setColor(Color.WHITE);
                dotPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

                dotPaint.setColor(Color.WHITE);
            }

        } catch (Exception e) {
        }
    }

    /**
     * Takes screen coordinates and converts them to bitmap coordinates only when zoomed. The
     * computed size equals penSize, because both ends of the lerp are penSize.
     */
    private void drawStrokePoint(float x, float y, float pressure) {
        try {
            float brushSizeInterpolated = lerp(penSize, penSize,
                    (float) Math.pow(pressureCurve.adjustPressure(pressure), pressureExponent));
            if (viewport.getScale() != 1.0)
                drawInterpolatedStroke(canvas, (float) toCanvasX(x), (float) toCanvasY(y),
                        brushSizeInterpolated);
            else
                drawInterpolatedStroke(canvas, x, y,
                        brushSizeInterpolated);
        } catch (OutOfMemoryError er) {

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stretches the tool's stamp bitmap over a square of half-width brushSize centred on the
     * point, using strokePaint. It throws if that stamp was not decoded. DRAW, ERASE and any tool
     * not listed paint nothing, but still grow the dirty rectangle.
     */
    final void drawBrushStamp(Canvas c, float x, float y, float brushSize, RectF dirty) throws OutOfMemoryError {

        switch (getControlType()) {
            case FOUNTAINPEN_MARKER:
                brushRect.set(x - brushSize, y - brushSize, x + brushSize,
                        y + brushSize);
                if (fountainpenBitmap != null && fountainpenRect != null) {
                    c.drawBitmap(fountainpenBitmap, fountainpenRect, brushRect, strokePaint);
                } else {
                    throw new RuntimeException("Slate.drawStrokePoint: no fountainpen bitmap - frame=" + fountainpenRect);
                }

                break;
            case FOUNTAINPEN_MARKER_2:
                brushRect.set(x - brushSize, y - brushSize, x + brushSize,
                        y + brushSize);
                if (fountainpen2Bitmap != null && fountainpen2Rect != null) {
                    c.drawBitmap(fountainpen2Bitmap, fountainpen2Rect, brushRect, strokePaint);
                } else {
                    throw new RuntimeException("Slate.drawStrokePoint: no fountainpen bitmap - frame=" + fountainpen2Rect);
                }

                break;
            case AIRBRUSH_MARKER:
                brushRect.set(x - brushSize, y - brushSize, x + brushSize,
                        y + brushSize);
                if (airbrushBitmap != null && airbrushRect != null) {
                    c.drawBitmap(airbrushBitmap, airbrushRect, brushRect, strokePaint);
                } else {
                    throw new RuntimeException("Slate.drawStrokePoint: no airbrush bitmap - frame=" + airbrushRect);
                }

                break;
            case AIRBRUSH_MARKER_2:
                brushRect.set(x - brushSize, y - brushSize, x + brushSize,
                        y + brushSize);
                if (airbrush2Bitmap != null && airbrush2Rect != null) {
                    c.drawBitmap(airbrush2Bitmap, airbrush2Rect, brushRect, strokePaint);
                    Log.d("DrawPathZoom", "currentPaint : " + strokePaint.getColor());
                } else {
                    throw new RuntimeException("Slate.drawStrokePoint: no airbrush bitmap - frame=" + airbrushRect);
                }

                break;
            case AIRBRUSH_MARKER_3:
                brushRect.set(x - brushSize, y - brushSize, x + brushSize,
                        y + brushSize);
                if (airbrush3Bitmap != null && airbrush3Rect != null) {
                    c.drawBitmap(airbrush3Bitmap, airbrush3Rect, brushRect, strokePaint);
                } else {
                    throw new RuntimeException("Slate.drawStrokePoint: no airbrush bitmap - frame=" + airbrushRect);
                }

                break;
            case AIRBRUSH_MARKER_4:
                brushRect.set(x - brushSize, y - brushSize, x + brushSize,
                        y + brushSize);
                if (airbrush4Bitmap != null && airbrush4Rect != null) {
                    c.drawBitmap(airbrush4Bitmap, airbrush4Rect, brushRect, strokePaint);
                } else {
                    throw new RuntimeException("Slate.drawStrokePoint: no airbrush bitmap - frame=" + airbrushRect);
                }

                break;
            case DRAW:
                break;
            case ERASE:
                break;
        }
        dirty.union(x - brushSize, y - brushSize, x + brushSize, y + brushSize);
    }

    /**
     * The first point of a stroke (prevSize below 0) gets a single stamp. After that, stamps are
     * laid from the previous point to this one: 1 px apart for sizes up to 16, otherwise sqrt(1 +
     * 0.1 * (size - 16)^2) apart. A size of 26 gives sqrt(11), about 3.3 px. A zero-length segment
     * still stamps once at t = 0.
     */
    public RectF drawInterpolatedStroke(Canvas c, float x, float y, float brushSize) throws OutOfMemoryError {
        RectF dirty = dirtyRect;
        dirty.setEmpty();
        if (prevSize < 0) {
            drawBrushStamp(c, x, y, brushSize, dirty);
        } else {
            segmentLength = distance(prevX, prevY, x, y);
            float i = 0;

            do {
                float t = (i == 0) ? 0 : i / segmentLength;
                float interBrushSize = lerp(prevSize, brushSize, t);
                drawBrushStamp(c, lerp(prevX, x, t),
                        lerp(prevY, y, t), interBrushSize, dirty);

                if (interBrushSize <= 16) {
                    i++;
                } else {
                    i += Math.sqrt((1f + (0.1f * Math.pow((interBrushSize - 16f), 2f))));
                }
            } while (i <= segmentLength);
        }

        prevX = x;
        prevY = y;
        prevSize = brushSize;

        return dirty;
    }

    /**
     * Linear interpolation. A percent of 0 returns start and 1 returns end.
     */
    public float lerp(double start, double end, float percent) {
        return (float) (start + percent * (end - start));
    }

    final float distance(float x1, float y1, float x2, float y2) {
        final float dx = x2 - x1;
        final float dy = y2 - y1;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * A prevSize of -1 marks that no previous stamp point exists.
     */
    public void resetSmoothing() {
        prevX = 0;
        prevY = 0;
        prevSize = -1;
    }

    public void setThickness(int thicknessOption) {
        this.thickness = thicknessLevels[thicknessOption];
        bitmapPaint.setStrokeWidth(this.thickness * 2);
    }

    /**
     * After this the bitmaps are recycled and canvas is null, so drawing fails until the canvas is
     * recreated.
     */
    public void releaseResources() {
        if (canvasBitmap != null)
            canvasBitmap.recycle();

        undoHistory.clear();
        canvas = null;
        if (overlayBitmap != null)
            overlayBitmap.recycle();
    }

    /**
     * Changing the background colour clears the drawing and the undo history through clearCanvas.
     */
    public void setCanvasColor(int color) {
        this.canvasColor = color;
        clearCanvas();
    }

    public void setEraserColor(int color) {
        eraserPaint.setColor(color);
    }

    /**
     * Only swaps the reference. canvas and viewport keep pointing at the previous bitmap until
     * ACTION_UP builds a new canvas from a copy of this one.
     */
    public void setBitmap(Bitmap bitmap) {
        this.canvasBitmap = bitmap;
        invalidate();
    }
}
