/*
 * Draws an HSV color chooser: a hue and saturation wheel in the center, a left half ring filled
 * with the current color, and a right half ring for brightness that shades from black at the top
 * to the full-value hue at the bottom. onSizeChanged derives every radius, path and the wheel
 * bitmap from the width, and it must run before onDraw, which reads them. Touches write into the
 * shared hsv array and invalidate, and onDraw turns hsv back into the selector dot, the value line
 * and its triangle marker.
 */
package com.miritor.colorpicker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ColorPicker extends View {

    private Paint huePaint;
    private Paint centerPaint;
    private Paint saturationPaint;
    private Paint indicatorPaint;
    private Paint selectorPaint;
    private Paint trianglePaint;

    private Bitmap wheelBitmap;
    private int wheelRadius;
    private int wheelInset;
    private int ringWidth;

    private int innerRadius;
    private int outerRadius;
    private int margin;
    private int triangleSize;
    private Path ringPath;
    private Path saturationPath;
    private Path trianglePath;
    private RectF outerRect;
    private RectF innerRect;
    private RectF selectorRect;
    private Matrix rotationMatrix;

    private final int minSize = 2, maxSize = 5;
    private final int defaultSize = 10, padding = 4;

    /**
     * Set by the owner when the color came from somewhere other than the wheel; any touch on this
     * view clears it.
     */
    private boolean colorSelectorOption = false;
    /**
     * Holds hue in degrees and saturation and value in 0 to 1; it starts as white (saturation 0,
     * value 1).
     */
    private float hsv[] = new float[]{0f, 0f, 1f};

    public ColorPicker(Context context) {
        super(context);
        initPaints(context);
    }

    public ColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    public ColorPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints(context);
    }

    private void initPaints(Context context) {
        selectorPaint = new Paint();
        selectorPaint.setStyle(Paint.Style.STROKE);
        selectorPaint.setStrokeWidth(2f);
        selectorPaint.setARGB(0x80, 0x00, 0x00, 0x00);

        indicatorPaint = new Paint();
        indicatorPaint.setStyle(Paint.Style.STROKE);
        indicatorPaint.setStrokeWidth(2f);

        trianglePaint = new Paint();

        huePaint = new Paint();
        huePaint.setAntiAlias(true);
        huePaint.setDither(true);
        saturationPaint = new Paint();
        saturationPaint.setAntiAlias(true);
        saturationPaint.setDither(true);

        centerPaint = new Paint();
        centerPaint.setAntiAlias(true);

        ringPath = new Path();
        saturationPath = new Path();
        trianglePath = new Path();

        outerRect = new RectF();
        innerRect = new RectF();
        selectorRect = new RectF();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both mode flags are ignored, so the view takes the smaller offered size for both sides;
        // for example, 600 by 400 gives 400 by 400.
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int minSize = Math.min(widthSize, heightSize);
        setMeasuredDimension(minSize, minSize);
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        int centerX = getWidth() / 2;
        int centerY = getHeight() / 2;

        //draws hue wheel
        canvas.drawBitmap(wheelBitmap, centerX - wheelRadius, centerY - wheelRadius, null);

        //draw selected color on the left half ring
        centerPaint.setColor(Color.HSVToColor(hsv));
        canvas.drawPath(ringPath, centerPaint);

        // Value is forced to 1, so the bottom end of the brightness ring shows the current hue and
        // saturation at full brightness whatever the current value.
        float[] hsva = {hsv[0], hsv[1], 1f};

        //updating shader
        SweepGradient sg = new SweepGradient(centerX, centerY, new int[]{0xFF000000, Color.HSVToColor(hsva), 0xFFFFFFFF}, null);
        // A SweepGradient starts at 3 o'clock; rotating it 270 degrees moves the start to the top,
        // so black sits at the top of the right half and the full-value color at the bottom.
        sg.setLocalMatrix(rotationMatrix);

        //draw brightness ring
        saturationPaint.setShader(sg);
        canvas.drawPath(saturationPath, saturationPaint);

        // Draw selector
        double angle = (float) Math.toRadians(hsv[0]);
        // This is the inverse of the touch mapping: hue 180 gives -cos = 1 and lands on the right,
        // and hue 0 lands on the left, at saturation times wheelRadius from the center.
        int selectorPosX = (int) (-Math.cos(angle) * hsv[1] * wheelRadius) + centerX;
        int selectorPosY = (int) (-Math.sin(angle) * hsv[1] * wheelRadius) + centerY;
        float selectorSize = wheelRadius * 0.075f;
        float selectorHalfSize = selectorSize / 2f;
        float selectorLeft = (int) (selectorPosX - selectorHalfSize);
        float selectorTop = (int) (selectorPosY - selectorHalfSize);
        selectorRect.set(selectorLeft, selectorTop, selectorLeft + selectorSize, selectorTop + selectorSize);
        canvas.drawOval(selectorRect, selectorPaint);

        // Draw value indicator
        indicatorPaint.setColor(Color.HSVToColor(new float[]{0f, 0f, 1f - hsv[2]}));

        // Value maps to the angle (v - 0.5) times pi: 0 points up, 0.5 points right and 1 points
        // down, matching the gradient. The line uses the inverted gray 1 - v so it stays visible
        // over the ring.
        double valueAngle = (hsv[2] - 0.5f) * Math.PI;
        float cosValueAngle = (float) Math.cos(valueAngle);
        float sinValueAngle = (float) Math.sin(valueAngle);

        canvas.drawLine(centerX + innerRadius * cosValueAngle, centerY + innerRadius * sinValueAngle, centerX + outerRadius * cosValueAngle, centerY + outerRadius * sinValueAngle, indicatorPaint);

        // triangleSize is 4% of the width in integer math, so views narrower than 25 pixels get 0
        // and draw no marker.
        if (triangleSize > 0) {
            drawTriangle(canvas);
        }

    }

    /**
     * Builds a thin triangle whose tip touches the outer ring edge at the value angle and whose
     * base lies triangleSize further out, then fills it with the current color and outlines it in
     * black.
     */
    private void drawTriangle(Canvas canvas) {
        int centerX = getWidth() / 2;
        int centerY = getHeight() / 2;

        double valueAngle = (hsv[2] - 0.5f) * Math.PI;
        // half of the marker's opening angle, in radians
        double angle = 0.032724923474893676;

        double valueAngle1 = valueAngle + angle;
        double valueAngle2 = valueAngle - angle;

        double x1 = Math.cos(valueAngle) * outerRadius;
        double y1 = Math.sin(valueAngle) * outerRadius;
        double x2 = Math.cos(valueAngle1) * (outerRadius + triangleSize);
        double y2 = Math.sin(valueAngle1) * (outerRadius + triangleSize);
        double x3 = Math.cos(valueAngle2) * (outerRadius + triangleSize);
        double y3 = Math.sin(valueAngle2) * (outerRadius + triangleSize);

        trianglePath.reset();
        trianglePath.moveTo(centerX + (float) x1, centerY + (float) y1);
        trianglePath.lineTo(centerX + (float) x2, centerY + (float) y2);
        trianglePath.lineTo(centerX + (float) x3, centerY + (float) y3);
        trianglePath.lineTo(centerX + (float) x1, centerY + (float) y1);

        trianglePaint.setColor(Color.HSVToColor(hsv));
        trianglePaint.setStyle(Paint.Style.FILL);
        canvas.drawPath(trianglePath, trianglePaint);

        trianglePaint.setStyle(Paint.Style.STROKE);
        trianglePaint.setStrokeJoin(Paint.Join.ROUND);
        trianglePaint.setColor(0xFF000000);
        canvas.drawPath(trianglePath, trianglePaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // All sizes scale with the width. For w = 500 the margin is 10, triangleSize 20, ringWidth
        // 50 and wheelInset 25, giving outerRadius 220, innerRadius 170 and wheelRadius 145. The
        // height only sets the vertical center; onMeasure keeps the view square.
        int chooserRadius = (w / 2);

        int centerX = ((w / 2));
        int centerY = ((h / 2));

        wheelInset = (5 * w) / 100;
        margin = (2 * w) / 100;
        triangleSize = (4 * w) / 100;
        ringWidth = (10 * w) / 100;

        outerRadius = (chooserRadius - margin - triangleSize);
        innerRadius = (outerRadius - ringWidth);
        wheelRadius = (innerRadius - wheelInset);

        outerRect.set(centerX - outerRadius, centerY - outerRadius, centerX + outerRadius, centerY + outerRadius);
        innerRect.set(centerX - innerRadius, centerY - innerRadius, centerX + innerRadius, centerY + innerRadius);

        wheelBitmap = createWheelBitmap(wheelRadius * 2, wheelRadius * 2);

        rotationMatrix = new Matrix();
        rotationMatrix.preRotate(270, centerX, centerY);

        // Arc angles run clockwise from 3 o'clock: going from 270 (the top) by -180 on the outer
        // edge and back by +180 on the inner edge closes the left half ring. The saturation path
        // uses the opposite sweeps for the right half.
        ringPath.reset();
        ringPath.arcTo(outerRect, 270, -180);
        ringPath.arcTo(innerRect, 90, +180);

        saturationPath.reset();
        saturationPath.arcTo(outerRect, 270, +180);
        saturationPath.arcTo(innerRect, 90, -180);
    }

    private Bitmap createWheelBitmap(int width, int height) {
        Bitmap colorWheelBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // 13 stops lie 30 degrees apart, starting at hue 180 at 3 o'clock so the wheel agrees with
        // the touch formula; the last stop repeats the first, so the sweep closes without a seam.
        int colorCount = 13;
        int colorAngleStep = 360 / (colorCount - 1);
        int colors[] = new int[colorCount];
        float hsv[] = new float[]{0f, 1f, 1f};
        for (int i = 0; i < colors.length; i++) {
            hsv[0] = (i * colorAngleStep + 180) % 360;
            colors[i] = Color.HSVToColor(hsv);
        }
        colors[colorCount - 1] = colors[0];

        SweepGradient sweepGradient = new SweepGradient(width / 2, height / 2, colors, null);
        // A white center fading to transparent at wheelRadius, drawn over the hues, makes
        // saturation rise from 0 at the center to 1 at the rim.
        RadialGradient radialGradient = new RadialGradient(width / 2, height / 2, wheelRadius, 0xFFFFFFFF, 0x00FFFFFF, Shader.TileMode.CLAMP);
        ComposeShader composeShader = new ComposeShader(sweepGradient, radialGradient, PorterDuff.Mode.SRC_OVER);

        huePaint.setShader(composeShader);

        Canvas canvas = new Canvas(colorWheelBitmap);
        canvas.drawCircle(width / 2, height / 2, wheelRadius, huePaint);

        return colorWheelBitmap;
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Only down and move are handled, and they return true so the view keeps receiving the
        // drag; other actions go to View.
        int action = motionEvent.getAction();
        setColorSelectorOption(false);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                int x = (int) motionEvent.getX();
                int y = (int) motionEvent.getY();
                int cx = x - getWidth() / 2;
                int cy = y - getHeight() / 2;
                double d = Math.sqrt(cx * cx + cy * cy);
                // Inside the wheel, the angle sets hue (atan2 plus 180, so 0 to 360, with 3
                // o'clock giving 180) and the distance over wheelRadius sets saturation.
                if (d <= wheelRadius) {
                    hsv[0] = (float) (Math.toDegrees(Math.atan2(cy, cx)) + 180f);
                    hsv[1] = Math.max(0f, Math.min(1f, (float) (d / wheelRadius)));
                    invalidate();
                } else if (x >= getWidth() / 2 && d >= innerRadius) {
                    hsv[2] = (float) Math.max(0f, Math.min(1f, Math.atan2(cy, cx) / Math.PI + 0.5f));
                    invalidate();
                }
                break;
            default:
                return super.onTouchEvent(motionEvent);
        }
        return true;
    }

    /**
     * Overwrites hsv in place without invalidating; callers redraw when needed.
     */
    public void setColor(int color) {
        Color.colorToHSV(color, hsv);
    }

    public int getColor() {
        return Color.HSVToColor(hsv);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putFloatArray("color", hsv);
        bundle.putParcelable("super", super.onSaveInstanceState());
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            hsv = bundle.getFloatArray("color");
            super.onRestoreInstanceState(bundle.getParcelable("super"));
        } else {
            super.onRestoreInstanceState(state);
        }

    }

    public boolean getColorSelectorOption() {
        return colorSelectorOption;
    }

    public void setColorSelectorOption(boolean option) {
        colorSelectorOption = option;
    }
}
