package com.hg.newhome.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A colour wheel. Where a touch ends, its angle round the centre is the hue (0 to 360
 * degrees, red at the right, turning clockwise) and its distance from the centre the saturation
 * (0 at the centre to 1 at the rim).
 */
public class ColorPickerView extends View {

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnColorChangedListener listener;

	public ColorPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private float radius() {
		return Math.min(getWidth(), getHeight()) / 2f;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Red at both ends closes the wheel without a seam at 0/360 degrees.
		int[] hues = {Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED};
		// The sweep starts at the right and turns clockwise on screen, matching the angle computed
		// in onTouchEvent.
		Shader sweep = new SweepGradient(w / 2f, h / 2f, hues, null);
		// RadialGradient needs a positive radius, and before layout w or h can be 0.
		Shader white = new RadialGradient(w / 2f, h / 2f, Math.max(radius(), 1), Color.WHITE, 0x00ffffff, Shader.TileMode.CLAMP);
		// White at the centre fades to clear at the rim over the hues: white at saturation 0, the
		// pure hue at 1.
		paint.setShader(new ComposeShader(sweep, white, PorterDuff.Mode.SRC_OVER));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius(), paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && listener != null) {
			float dx = event.getX() - getWidth() / 2f;
			float dy = event.getY() - getHeight() / 2f;
			// atan2 gives -180 to 180. With y growing downward, positive angles turn clockwise.
			double hue = Math.toDegrees(Math.atan2(dy, dx));
			if (hue < 0) {
				// E.g. straight up gives -90, which becomes 270.
				hue += 360;
			}
			// A touch outside the rim still gives saturation 1.
			double sat = Math.min(1, Math.hypot(dx, dy) / radius());
			listener.onColorBack(hue, sat);
		}
		// Every event is consumed, so the ACTION_DOWN is taken and the ACTION_UP reaches this
		// view.
		return true;
	}

	public void setOnColorChangedListener(OnColorChangedListener l) {
		this.listener = l;
	}

	public interface OnColorChangedListener {
		/** h: hue in degrees (0 to 360), s: saturation (0 to 1). */
		void onColorBack(double h, double s);
	}
}
