package nl.velbenix.nnq.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Shows the whole seconds left in a round. Hidden until the round timer first makes it visible.
 */
public class RoundTimerView extends TextView {

    /**
     * Every constructor hides the view, so it stays hidden whether it is built in code or from
     * XML.
     */
    public RoundTimerView(Context context) {
        super(context);
        setVisibility(INVISIBLE);
    }

    public RoundTimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(INVISIBLE);
    }

    public RoundTimerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setVisibility(INVISIBLE);
    }

    /**
     * Rounded up, so 200 ms left still shows "1" and only the end shows "0".
     */
    public void setTime(long millisLeft) {
        // Ceiling division: 1001 ms gives 2 and 1000 ms gives 1. Both 0 and -500 give 0.
        setText(Long.toString((millisLeft + 999L) / 1000L));
    }
}
