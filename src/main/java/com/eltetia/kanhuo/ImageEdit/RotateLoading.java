/*
 * Draws a 270-degree arc that moves on 10 degrees each frame while started. start() sets the flag,
 * shows the view and asks for the first draw; from then on each onDraw schedules the next one.
 * stop() ends the loop by clearing the flag, so the next onDraw returns before scheduling another
 * frame.
 */
package com.eltetia.kanhuo.ImageEdit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A spinning arc shown while a picture is being made. start() shows it and sets it turning,
 * stop() stops it and hides it.
 */
public class RotateLoading extends View {
	private static final int FRAME_DELAY = 16;
	private Paint mPaint;
	private RectF loadingRect = new RectF();
	private int topDegree = 0;
	private boolean isStart = false;

	public RotateLoading(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The stroke is 4 dp turned into pixels, so at density 2 it is 8 px wide.
		float width = 4 * getResources().getDisplayMetrics().density;
		mPaint = new Paint();
		mPaint.setColor(Color.rgb(0x33, 0x99, 0xff));
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(width);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The stroke is centred on the arc's path, so insetting the rect by half the stroke keeps
		// the whole arc inside the view. With an 8 px stroke the inset is 4 px on each side.
		float half = mPaint.getStrokeWidth() / 2;
		loadingRect.set(half, half, w - half, h - half);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!isStart) {
			return;
		}
		canvas.drawArc(loadingRect, topDegree, 270, false, mPaint);
		// Taking the angle modulo 360 keeps the start angle in 0..350: 350 plus 10 wraps to 0.
		topDegree = (topDegree + 10) % 360;
		postInvalidateDelayed(FRAME_DELAY);
	}

	public void start() {
		isStart = true;
		setVisibility(View.VISIBLE);
		invalidate();
	}

	public void stop() {
		isStart = false;
		setVisibility(View.INVISIBLE);
	}
}
