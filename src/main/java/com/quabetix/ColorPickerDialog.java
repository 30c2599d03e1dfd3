/*
 * Shows a dialog where the user chooses between a basic mode and a hue wheel, then reports a color
 * and the mode to a ColorPickedListener and dismisses. The mode flag, the preview paint and the
 * current color are static, so the dialog, its nested wheel view and every instance share them.
 * Building the wheel in onCreate is what creates centerPaint and sets currentColor. Dragging on
 * the ring recolors centerPaint, and releasing a press on the center disc, or tapping Set Color,
 * reports that paint's color.
 */
package com.quabetix;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.miritor.scratchdraw.R;

public class ColorPickerDialog extends Dialog {

	public static interface ColorPickedListener {
		void onColorSelected(int color, boolean basicMode);
	}

	static private boolean basicMode = true;
	private ColorPickedListener listener;
	/**
	 * Created by the ColorWheelView constructor; holds the preview color drawn in the center disc
	 * and reported by the Set Color button.
	 */
	private static Paint centerPaint;
	/**
	 * Set only by the ColorWheelView constructor, to the initial color, so the Close button
	 * reports the color the dialog opened with.
	 */
	private static int currentColor;
	private int initialColor;

	public ColorPickerDialog(Context context, ColorPickedListener listener,
			int defaultColor, boolean isBasicMode) {
		super(context);
		basicMode = isBasicMode;
		this.listener = listener;
		this.initialColor = defaultColor;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Wraps the caller's listener so that a pick made by releasing on the wheel's center also
		// closes the dialog.
		ColorPickedListener extendedListener = new ColorPickedListener() {
			public void onColorSelected(int color, boolean isBasicMode) {
				listener.onColorSelected(color, isBasicMode);
				dismiss();
			}
		};

		setContentView(R.layout.color_picker_layout);
		final LinearLayout parentView = findViewById(R.id.color_parent_view);
		ColorWheelView colorWheelView = new ColorWheelView(getContext(),
				extendedListener, this.initialColor, basicMode);

		parentView.addView(colorWheelView);
		parentView.setVisibility(View.GONE);

		RadioGroup radioGroup = findViewById(R.id.radioGroup1);

		Button button = findViewById(R.id.btnColorPickerClose);
		button.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onColorSelected(currentColor, basicMode);
				dismiss();
			}
		});

		final Button btnColor = findViewById(R.id.btnColorPickerSetColor);
		btnColor.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onColorSelected(centerPaint.getColor(), basicMode);
				dismiss();
			}
		});

		// In basic mode both the wheel and the Set Color button are hidden, which leaves Close as
		// the only button that reports a color.
		if (basicMode) {
			// First radio button selected
			((RadioButton) findViewById(R.id.radio0)).setChecked(true);
			parentView.setVisibility(View.GONE);
			btnColor.setVisibility(View.GONE);
		} else {
			// Second radio button selected
			((RadioButton) findViewById(R.id.radio1)).setChecked(true);
			parentView.setVisibility(View.VISIBLE);
		}

		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// This will get the radiobutton that has changed in its
						// check state
						RadioButton checkedRadioButton = findViewById(checkedId);
						switch (checkedId) {
						case R.id.radio0:
							if (checkedRadioButton.isChecked()) {
								parentView.setVisibility(View.GONE);
								basicMode = true;
								btnColor.setVisibility(View.GONE);
							}
							break;
						case R.id.radio1:
							if (checkedRadioButton.isChecked()) {
								parentView.setVisibility(View.VISIBLE);
								basicMode = false;
								btnColor.setVisibility(View.VISIBLE);
							}
							break;
						default:
							break;
						}
					}
				});

		setTitle("Pick a Color");
	}

	private static class ColorWheelView extends View {

		ColorPickedListener listener;
		private Paint wheelPaint;
		/**
		 * Ten stops spread evenly around the sweep because the positions array passed to
		 * SweepGradient is null; colorAt reads the same array, so a touched angle maps to the
		 * color drawn there.
		 */
		private final int[] hueColors;
		private boolean isCenterPressed;
		private boolean isCenterHighlighted;

		ColorWheelView(Context context, ColorPickedListener listener,
				int initialColor, boolean isBasicMode) {
			super(context);
			this.listener = listener;
			basicMode = isBasicMode;
			currentColor = initialColor;

			hueColors = new int[] { 0xFF000000, 0xFFFFFFFF, 0xFFFF0000,
					0xFFFF00FF, 0xFF0000FF, 0xFF00FFFF, 0xFF00FF00, 0xFFFFFF00,
					0xFFFF0000, 0xFF000000 };
			SweepGradient s = new SweepGradient(0, 0, hueColors, null);

			wheelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			wheelPaint.setShader(s);
			wheelPaint.setStyle(Paint.Style.STROKE);
			wheelPaint.setStrokeWidth(40f);

			centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			centerPaint.setColor(initialColor);
			centerPaint.setStrokeWidth(8f);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// With the 40px stroke, r = 110 - 20 = 90, so the ring spans radius 70 to 110 and its
			// outer edge meets the 220x220 bounds.
			float r = 110 - wheelPaint.getStrokeWidth() * 0.5f;
			canvas.translate(110, 110);
			canvas.drawOval(new RectF(-r, -r, r, r), wheelPaint);

			canvas.drawCircle(0, 0, 38, centerPaint);
			// Highlight ring while the center is pressed
			if (isCenterPressed) {

				// Saved because setAlpha changes the paint's color; setting the color back
				// afterwards restores full opacity, and the style returns to FILL for the next
				// disc.
				final int color = centerPaint.getColor();
				centerPaint.setStyle(Paint.Style.STROKE);
				if (isCenterHighlighted)
					centerPaint.setAlpha(255);
				else
					centerPaint.setAlpha(128);
				// The ring is centered on radius 38 + 8 = 46 and is opaque while the finger is
				// still over the center, half transparent once it slides off.
				canvas.drawCircle(0, 0, 38 + centerPaint.getStrokeWidth(),
						centerPaint);

				centerPaint.setStyle(Paint.Style.FILL);
				centerPaint.setColor(color);
			}

		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			setMeasuredDimension(220, 220);
		}

		private int interpolate(int c0, int c1, float p) {
			return c0 + Math.round(p * (c1 - c0));
		}

		private int colorAt(int[] palette, float position) {
			if (position <= 0)
				return palette[0];
			if (position >= 1)
				return palette[palette.length - 1];
			// Scales position onto the gaps between stops and blends the two neighbors channel by
			// channel; with ten stops, position 0.5 gives sp 4.5, so entries 4 and 5 mix half and
			// half, and channels 0 and 255 give 0 + round(127.5) = 128. The clamps above keep sl +
			// 1 inside the array.
			float sp = position * (palette.length - 1);
			int sl = (int) sp;
			float sf = sp - sl;
			int c0 = palette[sl];
			int c1 = palette[sl + 1];
			int a = interpolate(Color.alpha(c0), Color.alpha(c1), sf);
			int r = interpolate(Color.red(c0), Color.red(c1), sf);
			int g = interpolate(Color.green(c0), Color.green(c1), sf);
			int b = interpolate(Color.blue(c0), Color.blue(c1), sf);
			return Color.argb(a, r, g, b);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {

			float x = event.getX() - 110;
			float y = event.getY() - 110;
			boolean inCenter = Math.sqrt(x * x + y * y) <= 38;

			switch (event.getAction()) {
			// A press outside the center falls through and picks a color, as a move would.
			case MotionEvent.ACTION_DOWN:
				isCenterPressed = inCenter;
				if (inCenter) {
					isCenterHighlighted = true;
					invalidate();
					break;
				}
				// touch outside the center: pick a color like a move
			case MotionEvent.ACTION_MOVE:
				if (isCenterPressed) {
					if (isCenterHighlighted != inCenter) {
						isCenterHighlighted = inCenter;
						invalidate();
					}
				} else {
					// With y pointing down, atan2 grows clockwise like the sweep gradient;
					// dividing by 2π gives -0.5 to 0.5 and negatives get 1 added, so a touch
					// straight below the center gives 0.25.
					float angle = (float) Math.atan2(y, x) / 6.283185f;
					float a = angle < 0.0f ? angle + 1.0f : angle;
					centerPaint.setColor(colorAt(hueColors, a));
					invalidate();
				}
				break;
			case MotionEvent.ACTION_UP:
				// A color is reported only when the press both started and ended on the center
				// disc; a release elsewhere just clears the highlight ring.
				if (isCenterPressed) {
					if (inCenter) {
						listener.onColorSelected(centerPaint.getColor(),
								basicMode);
					}
					isCenterPressed = false;
					invalidate();
				}
				break;
			default:
				break;
			}

			return true;
		}

	}
}
