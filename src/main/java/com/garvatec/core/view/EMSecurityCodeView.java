/*
 * Shows a random five-character code, drawn as rotated coloured letters with noise lines, and
 * checks typed input against it. The code is picked once in the constructor and lasts as long as
 * the view.
 */
package com.garvatec.core.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

/**
 * Draws a random security code (a captcha) that the user has to type back. Look-alike characters
 * (0/O, 1/I) are left out.
 */
public class EMSecurityCodeView extends View {

	/**
	 * There are 32 characters, so a five-character code has 32^5 (about 33.5 million) possible
	 * values.
	 */
	private static final String CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
	private static final int CODE_LENGTH = 5;

	private final Random random = new Random();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final String code;

	public EMSecurityCodeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < CODE_LENGTH; i++) {
			sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
		}
		code = sb.toString();
		// The size is 28 scaled by screen density, so 56 pixels on a density-2 screen.
		paint.setTextSize(28 * getResources().getDisplayMetrics().density);
		paint.setFakeBoldText(true);
	}

	/**
	 * True when the typed text equals the shown code, ignoring case and surrounding spaces.
	 */
	public boolean match(String aCode) {
		return aCode != null && code.equalsIgnoreCase(aCode.trim());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The view is one text size wide per character and two text sizes high: 56-pixel text
		// gives 280 by 112 pixels before padding.
		int width = (int) (paint.getTextSize() * CODE_LENGTH) + getPaddingLeft() + getPaddingRight();
		int height = (int) (paint.getTextSize() * 2) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(Color.LTGRAY);
		float step = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) CODE_LENGTH;
		float baseline = (getHeight() + paint.getTextSize()) / 2;
		// The random jitter is fixed per draw by seeding with the code, so the image does not
		// change on every redraw.
		Random jitter = new Random(code.hashCode());
		for (int i = 0; i < CODE_LENGTH; i++) {
			// Each colour channel stays below 128, so every letter is dark against the light grey
			// background.
			paint.setColor(Color.rgb(jitter.nextInt(128), jitter.nextInt(128), jitter.nextInt(128)));
			float x = getPaddingLeft() + i * step + step / 4;
			// Moves each letter up or down by at most a sixth of the text size; the next line
			// tilts it up to 20 degrees either way.
			float y = baseline + (jitter.nextFloat() - 0.5f) * paint.getTextSize() / 3;
			float angle = (jitter.nextFloat() - 0.5f) * 40;
			// save and restore keep each rotation to its own letter.
			canvas.save();
			canvas.rotate(angle, x, y);
			canvas.drawText(String.valueOf(code.charAt(i)), x, y, paint);
			canvas.restore();
		}
		paint.setColor(Color.DKGRAY);
		for (int i = 0; i < 4; i++) {
			// The lines use the same seeded Random, so they also stay put between redraws;
			// Math.max(1, ...) avoids nextInt(0), which throws while the size is still zero.
			canvas.drawLine(jitter.nextInt(Math.max(1, getWidth())), jitter.nextInt(Math.max(1, getHeight())),
					jitter.nextInt(Math.max(1, getWidth())), jitter.nextInt(Math.max(1, getHeight())), paint);
		}
	}
}
