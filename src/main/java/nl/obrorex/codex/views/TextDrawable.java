package nl.obrorex.codex.views;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * A basic {@link android.graphics.drawable.Drawable} that can have multiple drawable-children which will be drawn first.
 */
public class TextDrawable extends Drawable
{
    private final String mText;
    private final Paint mPaint;
    private final List<Drawable> mChildren = new ArrayList<>();

    private float mOffsetX = 0.0f;
    private float mOffsetY = 0.0f;

    /**
     * Makes a TextDrawable with an (optional) custom typeface.
     *
     * @param text the text to paint (single string)
     * @param color the color for the text (int)
     * @param typeface an optional typeface.
     * @param textSize the text size
     */
    public TextDrawable(String text, int color, Typeface typeface, float textSize)
    {
        mText = text;

        // Set our own default font.
        mPaint = new Paint();
        mPaint.setColor(color);
        mPaint.setTextSize(textSize);
        mPaint.setAntiAlias(true);
        mPaint.setFakeBoldText(true);
        // A black shadow of radius 6 is drawn under the text, centered with no offset.
        mPaint.setShadowLayer(6f, 0, 0, Color.BLACK);
        mPaint.setStyle(Paint.Style.FILL);
        // With left alignment the X offset is where the text starts, and the Y offset is the
        // baseline, not the top.
        mPaint.setTextAlign(Paint.Align.LEFT);

        if (typeface != null)
        {
            // Set custom font if one is provided (optional).
            mPaint.setTypeface(typeface);
        }
    }

    /**
     * Both offsets start at 0, which puts the baseline at the top edge so most of the text is
     * drawn above the canvas origin.
     */
    public void setTextOffset(float x, float y)
    {
        mOffsetX = x;
        mOffsetY = y;
    }

    /**
     * Adds a child drawable that is drawn before the text.
     *
     * @param drawable the drawable child
     */
    public void addChild(Drawable drawable)
    {
        // Children are drawn in the order they were added, beneath the text; their bounds are left
        // to the caller.
        mChildren.add(drawable);
    }

    public Paint getTextPaint()
    {
        // This returns the live Paint, so changes made through it affect later draws.
        return mPaint;
    }

    @Override
    public void draw(Canvas canvas)
    {
        // First draw children (such as an icon).
        for (Drawable child : mChildren)
        {
            // Each child draws with its own bounds; this drawable's bounds are not passed on.
            child.draw(canvas);
        }

        // Draw some text on the custom location we want.
        canvas.drawText(mText, mOffsetX, mOffsetY, mPaint);
    }

    @Override
    public void setAlpha(int alpha)
    {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf)
    {
        mPaint.setColorFilter(cf);
    }

    @Override
    public int getOpacity()
    {
        // The result is UNKNOWN because the children and the alpha make the opacity variable.
        return PixelFormat.UNKNOWN;
    }
}
