// Stand-in for com.ntt.customgaugeview's GaugeView (not served here): a dial from 0 to 5000 with a
// needle drawn at the target value, and the range's end values when asked to show them.
package com.ntt.customgaugeview.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class GaugeView extends View {

    private static final float MAX_VALUE = 5000f;
    private static final float START_ANGLE = 135f;
    private static final float SWEEP_ANGLE = 270f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean showRangeValues;
    private float targetValue;

    public GaugeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(8f);
        paint.setTextSize(24f);
    }

    public void setShowRangeValues(boolean show) {
        showRangeValues = show;
        invalidate();
    }

    public void setTargetValue(float value) {
        targetValue = Math.max(0f, Math.min(MAX_VALUE, value));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = size / 2f - paint.getStrokeWidth();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.LTGRAY);
        canvas.drawArc(new RectF(cx - radius, cy - radius, cx + radius, cy + radius), START_ANGLE,
                SWEEP_ANGLE, false, paint);
        double angle = Math.toRadians(START_ANGLE + SWEEP_ANGLE * targetValue / MAX_VALUE);
        paint.setColor(Color.RED);
        canvas.drawLine(cx, cy, cx + (float) (radius * Math.cos(angle)),
                cy + (float) (radius * Math.sin(angle)), paint);
        if (showRangeValues) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.DKGRAY);
            canvas.drawText("0", cx - radius / 2f, cy + radius * 0.8f, paint);
            canvas.drawText(String.valueOf((int) MAX_VALUE), cx + radius / 4f, cy + radius * 0.8f, paint);
        }
    }
}
