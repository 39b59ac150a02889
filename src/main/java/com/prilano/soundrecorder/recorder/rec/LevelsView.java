/*
 * Each setter stores its value and calls invalidate, so onDraw repaints the bars and, in manual
 * mode, the skip line from the latest state. Dragging in manual mode moves skipLevel, holds frozen
 * true until the gesture ends, and passes each new level to the recorder when one has been set.
 */
package com.prilano.soundrecorder.recorder.rec;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import recorder2.ProRecorder;

/**
 * Level meter: one bar per channel value (0 to 1). In manual mode the user drags the skip level,
 * which becomes the recorder's threshold.
 */
public class LevelsView extends View {

	private float[] values = new float[0];
	private boolean paused;
	private boolean stopped = true;
	private boolean manualMode;
	private boolean frozen;
	private float skipLevel = 0.5f;
	private ProRecorder recorder;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LevelsView(Context context) {
		super(context);
	}

	public LevelsView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setChannelValues(float[] channelValues) {
		// The array is cloned, so a caller that reuses its own array cannot change what is drawn
		// before its next call.
		values = channelValues.clone();
		invalidate();
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
		invalidate();
	}

	public void setStopped(boolean stopped) {
		this.stopped = stopped;
		invalidate();
	}

	public void setManualMode(boolean manualMode) {
		this.manualMode = manualMode;
		invalidate();
	}

	/** true while the user drags the skip level */
	public boolean isFrozen() {
		return frozen;
	}

	public float getSkipLevel() {
		return skipLevel;
	}

	public void setRecorder(ProRecorder recorder) {
		this.recorder = recorder;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth(), h = getHeight();
		if (values.length == 0 || w == 0 || h == 0)
			return;
		float barWidth = w / (float) values.length;
		// Stopped wins over paused: light grey when stopped, grey when only paused, red while
		// recording.
		paint.setColor(stopped ? Color.LTGRAY : paused ? Color.GRAY : Color.rgb(0xE5, 0x39, 0x35));
		for (int i = 0; i < values.length; i++) {
			// Values are clamped to 0..1. With h = 200, a value of 0.25 gives a bar from y = 150
			// to the bottom, and each bar is inset by a tenth of its slot on both sides.
			float v = Math.max(0f, Math.min(1f, values[i]));
			canvas.drawRect(i * barWidth + barWidth * 0.1f, h - v * h, (i + 1) * barWidth - barWidth * 0.1f, h, paint);
		}
		if (manualMode) {
			paint.setColor(frozen ? Color.BLUE : Color.DKGRAY);
			float y = h - skipLevel * h;
			canvas.drawRect(0, y - 2, w, y + 2, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!manualMode || getHeight() == 0)
			return super.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			frozen = true;
			// The top of the view is level 1 and the bottom is 0. On a 200 px view a touch at y =
			// 50 gives 0.75, and touches outside the view clamp to 1 or 0.
			skipLevel = Math.max(0f, Math.min(1f, 1f - event.getY() / getHeight()));
			if (recorder != null)
				recorder.setThreshold(skipLevel);
			break;
		default:
			frozen = false;
			break;
		}
		invalidate();
		// Returning true on ACTION_DOWN is what makes the view receive the move events that
		// follow.
		return true;
	}
}
