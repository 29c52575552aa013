/*
 * Applies custom layout attributes to a TextView: a typeface loaded from the app's assets, and
 * text given as HTML. initAll runs the font step before the HTML step. Both steps read the
 * TextView styleable, recycle the TypedArray when done, and do nothing in the layout editor. A
 * font value outside the asset scheme raises IllegalArgumentException to the caller, while a
 * failed asset load only prints a stack trace.
 */
package nl.obrorex.codex.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.TextView;

import nl.obrorex.codex.R;

public class TextViewUtils
{
    public static void initAll(TextView textView, AttributeSet attrs)
    {
        initFont(textView, attrs);
        initHtml(textView, attrs);
    }
    
    public static void initFont(TextView textView, AttributeSet attrs)
    {
        if (textView.isInEditMode())
        {
            // don't bother with custom fonts in LayoutEditor
            return;
        }

        Typeface tf = createTypeface(textView.getContext(), attrs);

        // A null typeface, from a missing attribute or a failed load, keeps the view's current
        // typeface.
        if (tf != null)
        {
            textView.setTypeface(tf);
        }
    }

    public static void initHtml(TextView textView, AttributeSet attrs)
    {
        if (textView.isInEditMode())
        {
            // don't bother with custom html in LayoutEditor
            return;
        }

        TypedArray a = textView.getContext().obtainStyledAttributes(attrs, R.styleable.TextView);

        // index 1 of the TextView styleable holds the html text
        if (a.hasValue(R.styleable.TextView_html))
        {
            String htmlString = a.getString(R.styleable.TextView_html);
            // The HTML is parsed into styled spans, and setText replaces whatever text the view
            // already held.
            Spanned decodedHtmlString = Html.fromHtml(htmlString);
            textView.setText(decodedHtmlString);
        }
        a.recycle();
    }
    
    private static Typeface createTypeface(Context context, AttributeSet attributeSet) throws IllegalArgumentException
    {
        Typeface tf = null;
        TypedArray a = context.obtainStyledAttributes(attributeSet, R.styleable.TextView);

        // index 0 of the TextView styleable holds the font
        if (a.hasValue(R.styleable.TextView_font))
        {
            String font = a.getString(R.styleable.TextView_font);

            // The TypedArray is recycled before throwing, because the recycle at the end is
            // skipped on this path.
            if (!font.startsWith("file:///android_asset/"))
            {
                a.recycle();
                throw new IllegalArgumentException("currently only file:///android_asset/ is supported as font");
            }

            font = font.substring("file:///android_asset/".length());
            
            try
            {
                tf = Typeface.createFromAsset(context.getAssets(), font);
            }
            catch (Exception e)
            {
                // if something goes wrong we do not set the typeface but just continue
                e.printStackTrace();
            }
        }
        a.recycle();

        return tf;
    }
}
