/*
 * A custom view that draws a charge gauge. setValue and setText store their input and call
 * invalidate. onDraw then scales the track, arc and text to the smaller side of the view, so the
 * gauge stays round in any shape.
 */
package com.obvilor.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * State-of-charge gauge: a grey 270 degree track, a coloured arc for the SOC share of it, and a
 * text centred inside.
 */
public class SocGaugeView extends View {
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int soc;
    private String text = "";

    public SocGaugeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.BLACK);
    }

    /**
     * Values outside 0-100 are clamped.
     */
    public void setValue(int soc) {
        // For example, 130 becomes 100 and -5 becomes 0, so the sweep below never passes 270
        // degrees.
        this.soc = Math.max(0, Math.min(100, soc));
        invalidate();
    }

    public void setText(String text) {
        // Null becomes empty, so drawText always gets a string.
        this.text = text == null ? "" : text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 10f;
        // A stroke is centred on its path, so the oval is inset by half the stroke; in a 200 by
        // 300 view, size is 200, stroke is 20, and the oval runs from 10,60 to 190,240.
        float left = (getWidth() - size) / 2f + stroke / 2f;
        float top = (getHeight() - size) / 2f + stroke / 2f;
        rect.set(left, top, left + size - stroke, top + size - stroke);
        arcPaint.setStrokeWidth(stroke);

        // The gap of the 270 degree track sits at the bottom, starting at 135 degrees (lower left).
        arcPaint.setColor(Color.LTGRAY);
        canvas.drawArc(rect, 135, 270, false, arcPaint);
        // Red below 20%, green otherwise.
        arcPaint.setColor(soc < 20 ? Color.RED : 0xff4caf50);
        // The sweep is the SOC share of 270 degrees; for example, 55 gives 148.5, and at 0 only
        // the grey track shows.
        if (soc > 0) canvas.drawArc(rect, 135, 270f * soc / 100f, false, arcPaint);

        textPaint.setTextSize(size / 5f);
        // Baseline shifted by half the ascent and descent so the text is vertically centred.
        float y = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(text, getWidth() / 2f, y, textPaint);
    }
}
