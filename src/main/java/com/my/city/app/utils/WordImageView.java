package com.my.city.app.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image-only button that carries its word: the content description, written over the image in
 * the layout's android:textColor (black if none) and made small enough to fit.
 */
public class WordImageView extends AppCompatImageView {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public WordImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.textColor});
		paint.setColor(a.getColor(0, Color.BLACK));
		a.recycle();
		paint.setTextAlign(Paint.Align.CENTER);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		CharSequence word = getContentDescription();
		if (word == null)
			return;
		float size = 12 * getResources().getDisplayMetrics().scaledDensity;
		paint.setTextSize(size);
		float width = paint.measureText(word.toString());
		if (width > getWidth() * 0.9f)
			paint.setTextSize(size * getWidth() * 0.9f / width);
		canvas.drawText(word.toString(), getWidth() / 2f, (getHeight() - paint.ascent() - paint.descent()) / 2f, paint);
	}
}
