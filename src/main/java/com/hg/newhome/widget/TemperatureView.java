/*
 * A touch-driven picker draws a ring under the user's finger and, when the finger lifts, reports
 * an integer mapped linearly from the touch x position across the screen width onto 2700..6500.
 * Touch events store the position and request redraws, onDraw paints the ring, and the listener
 * receives only the release value.
 */
package com.hg.newhome.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

public class TemperatureView extends View {

	private Paint paintPoint;
	private int width;
	private float zoom;
	/**
	 * The value -1 marks that no touch has happened yet, and onDraw draws nothing while either
	 * coordinate still holds it.
	 */
	private float x = -1, y = -1;
	private OnValueChangedListener listener;

	public TemperatureView(Context context) {
		super(context);
		init(context);
	}

	public TemperatureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public void init(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		// This is the full display width, not the view's width, so the reported values span
		// 2700..6500 only when the view fills the screen horizontally.
		width = outMetrics.widthPixels;
		zoom = outMetrics.density;

		paintPoint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paintPoint.setStyle(Paint.Style.STROKE);
		paintPoint.setColor(0xff333333);
		// The stroke is one density unit thick, and the ring radius in onDraw is ten units.
		paintPoint.setStrokeWidth(zoom);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (x == -1 || y == -1)
			return;
		canvas.drawCircle(x, y, 10 * zoom, paintPoint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		x = event.getX();
		y = event.getY();
		switch (event.getAction()) {
		// Example: with width 1080 and x 540, 540*3800/1080 gives 1900, plus 2700 gives 4600. The
		// float result is truncated by the int cast.
		case MotionEvent.ACTION_UP:
			// map the horizontal position onto the 2700..6500 range
			if (listener != null)
				listener.onValueBack((int) (x * (6500 - 2700) / width + 2700));
			break;
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// Only down and move events trigger a redraw. The ring drawn at the last move stays on
			// screen after release.
			invalidate();
			break;
		}
		// Returning true claims the gesture, so the view keeps receiving the move and up events
		// that follow a down.
		return true;
	}

	public void setOnValueChangedListener(OnValueChangedListener l) {
		this.listener = l;
	}

	public interface OnValueChangedListener {
		void onValueBack(int value);
	}

}
