/*
 * Concrete subclass of MultipleChoiceAnswerView that inflates view_multiple_choice_answer into
 * itself and binds the label and answer text views. Each constructor registers the instance with
 * its own notifier. The first onFinishInflate inflates the layout and fires that notifier, which
 * binds the fields and resets the background through setDefaults. The build methods create an
 * instance and call onFinishInflate immediately, so setContent can follow straight away.
 */
package nl.velbenix.nnq.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import nl.velbenix.nnq.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MultipleChoiceAnswerView_
    extends MultipleChoiceAnswerView
    implements HasViews, OnViewChangedListener
{

    /**
     * Keeps the layout from being inflated twice, which would add a second set of children.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public MultipleChoiceAnswerView_(Context context) {
        super(context);
        init_();
    }

    public MultipleChoiceAnswerView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public MultipleChoiceAnswerView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static MultipleChoiceAnswerView build(Context context) {
        MultipleChoiceAnswerView_ instance = new MultipleChoiceAnswerView_(context);
        // Without this call a view made in code has no children, and setContent would throw on the
        // null text views.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_multiple_choice_answer, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // This instance's notifier is made current only for the registration; the previous one is
        // restored so that other views' setup is unchanged.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static MultipleChoiceAnswerView build(Context context, AttributeSet attrs) {
        MultipleChoiceAnswerView_ instance = new MultipleChoiceAnswerView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static MultipleChoiceAnswerView build(Context context, AttributeSet attrs, int defStyle) {
        MultipleChoiceAnswerView_ instance = new MultipleChoiceAnswerView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mAnswerView = ((TextView) hasViews.findViewById(R.id.answer));
        mIdentifierView = ((TextView) hasViews.findViewById(R.id.identifier));
        // Calls setDefaults after binding, resetting the background once more after the
        // constructor has already set it.
        setDefaults();
    }

}
