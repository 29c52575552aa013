/*
 * Draws one filled circle in the colour of its State, measured at 16 dp unless the parent's
 * measure spec says otherwise. setState stores the state and invalidates, so onDraw repaints. The
 * selected flag from View.setSelected adds an outer ring and shrinks the inner dot.
 * RoundScoreProgressView and SingleplayerScoreView set the state right after creating or binding
 * the view.
 */
package nl.velbenix.nnq.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A solid dot coloured by the result of one question; a selected dot gets a ring around it.
 */
public class ScoreDotView extends View {

    /**
     * Each state carries a fixed ARGB colour, which onDraw uses as the paint colour; a new view
     * starts as NONE.
     */
    public enum State {
        NONE(0xFFBDBDBD), RIGHT(0xFF43A047), WRONG(0xFFE53935), PASS(0xFFFB8C00), TIMEOUT(0xFF8E24AA), QUIT(Color.BLACK);

        private final int mColor;

        State(int color) {
            mColor = color;
        }
    }

    private static final float sDefaultSizeDips = 16f;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private State mState = State.NONE;

    public ScoreDotView(Context context) {
        super(context);
    }

    public ScoreDotView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScoreDotView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public State getState() {
        return mState;
    }

    public void setState(State state) {
        mState = state;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // At density 2.0 this is (int) (32 + 0.5) = 32 px; resolveSize keeps that value unless the
        // spec is EXACTLY or an AT_MOST bound below it.
        int size = (int) (sDefaultSizeDips * getResources().getDisplayMetrics().density + 0.5f);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Uses the smaller half-dimension, so the dot fits inside a non-square view.
        float radius = Math.min(cx, cy);
        mPaint.setColor(mState.mColor);
        mPaint.setStyle(Paint.Style.FILL);
        if (isSelected()) {
            // The current question: a thinner dot inside a ring of the same colour.
            float stroke = radius / 5f;
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(stroke);
            canvas.drawCircle(cx, cy, radius - stroke / 2f, mPaint);
            mPaint.setStyle(Paint.Style.FILL);
            radius -= 2f * stroke;
        }
        canvas.drawCircle(cx, cy, radius, mPaint);
    }
}
