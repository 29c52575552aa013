/*
 * Shows one multiple-choice answer with its label and turns a tap into a colored result plus a
 * callback. setContent fills both texts and installs a click handler. That handler first colors
 * the background right or wrong, then reports the answer's identifier to the listener. The
 * background is set to the default color in each constructor and again after the views are bound.
 */
package nl.velbenix.nnq.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import nl.velbenix.nnq.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_multiple_choice_answer)
public class MultipleChoiceAnswerView extends RelativeLayout {
    public static interface Listener {
        void onMultipleChoiceAnswerClick(int identifier);
    }

    @ViewById(R.id.identifier)
    protected TextView mIdentifierView;
    @ViewById(R.id.answer)
    protected TextView mAnswerView;

    public MultipleChoiceAnswerView(Context context) {
        super(context);
        setDefaults();
    }

    public MultipleChoiceAnswerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDefaults();
    }

    public MultipleChoiceAnswerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setDefaults();
    }

    /**
     * Runs from the constructors and again after binding; setContent does not call it, so a view
     * that is reused keeps its right or wrong color until this is called.
     */
    @AfterViews
    public void setDefaults() {
        setBackgroundResource(R.color.multiple_choice_answer_default_background);
    }

    /**
     * identifier is the value passed to the listener, while identifierString is only displayed.
     * Each call replaces the previous click handler.
     */
    public void setContent(final int identifier, String identifierString, String answer, final boolean isRightAnswer, final Listener listener) {
        mIdentifierView.setText(identifierString);
        mAnswerView.setText(answer);

        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The color is set before the listener runs, so any marking the listener does on
                // this view happens afterwards. Nothing disables the view after a tap, so each
                // further tap colors it and calls the listener again.
                MultipleChoiceAnswerView.this.markAnswer(isRightAnswer);
                listener.onMultipleChoiceAnswerClick(identifier);
            }
        });
    }

    public void markAnswer(boolean isRightAnswer) {
        // Change background color
        setBackgroundResource(isRightAnswer ? R.color.multiple_choice_answer_right_background : R.color.multiple_choice_answer_wrong_background);
    }
}
