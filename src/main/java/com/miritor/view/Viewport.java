package com.miritor.view;

import android.graphics.Bitmap;
import android.graphics.Rect;

/**
 * Tracks which rectangle of the bitmap is visible for a given center and scale, in bitmap
 * coordinates.
 */
public class Viewport {
    private double scale = 1.0; // how much the image is scaled in/out, 1.0 is original size
    private double bitmapHeight; // original bitmap height, without scaling
    private double bitmapWidth; // the original bitmap width, without scaling
    private double centerX; // the x location of the center of the viewport, in bitmapspace
    private double centerY; // the y location of the center of the viewport, in bitmapspace
    /**
     * Reused across updates; getRect hands out a new Rect each call.
     */
    private Rect visibleRect = new Rect();

    public Rect getRect() {
        Rect destRect = new Rect();
        destRect.left = getLeft();
        destRect.right = getRight();
        destRect.top = getTop();
        destRect.bottom = getBottom();
        return destRect;
    }

    public double getBitmapHeight() {
        return bitmapHeight;
    }

    public void setBitmapHeight (double bitmapHeight) {
        this.bitmapHeight = bitmapHeight;
    }

    public double getScale() {
        return scale;
    }

    public int getLeft() {
        return visibleRect.left;
    }

    public int getRight() {
        return visibleRect.right;
    }

    public int getTop() {
        return visibleRect.top;
    }

    public int getBottom() {
        return visibleRect.bottom;
    }

    public void setBitmap(Bitmap bitmap) {
        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();
        // A new bitmap resets the view to its center at scale 1, which covers the whole bitmap.
        setView(bitmapWidth / 2.0, bitmapHeight / 2.0, 1.0);
    }

    public void setView(double centerX, double centerY, double scale) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.scale = scale;
        // Compute first, then shift the rect back inside the bitmap.
        computeRect ();
        clampToBitmap();
    }

    private void computeRect() {
        // Width 800, scale 2, centerX 400 gives left 201 and right 600, an inclusive span of 400 =
        // width / scale.
        visibleRect.left = (int) (centerX + 1 - (bitmapWidth) / (2.0 * scale));
        visibleRect.right = (int) (centerX + (bitmapWidth) / (2.0 * scale));
        visibleRect.top = (int) (centerY + 1 - (bitmapHeight) / (2.0 * scale));
        visibleRect.bottom = (int) (centerY + (bitmapHeight) / (2.0 * scale));
    }

    private void clampToBitmap() {
        // make sure the visibleRect is all on the canvas region, shift the location of the rect to fit
        if (visibleRect.bottom >= bitmapHeight) {
            double dif = bitmapHeight - visibleRect.bottom - 1;
            visibleRect.bottom += dif;
            visibleRect.top += dif;
        }

        // When the rect is taller than the bitmap (scale < 1), top is pinned to 0 and bottom may
        // stay past the edge.
        if (visibleRect.top < 0) {
            visibleRect.bottom -= visibleRect.top;
            visibleRect.top = 0;
        }

        if (visibleRect.right >= bitmapWidth) {
            double dif = bitmapWidth - visibleRect.right - 1;
            visibleRect.right += dif;
            visibleRect.left += dif;

        }

        if (visibleRect.left < 0) {
            visibleRect.right -= visibleRect.left;
            visibleRect.left = 0;
        }
    }
}
