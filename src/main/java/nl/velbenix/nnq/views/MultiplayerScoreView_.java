/*
 * Concrete subclass of MultiplayerScoreView that inflates view_multiplayer_score into itself and
 * binds the question text and both score dots. Each constructor registers the instance with its
 * own notifier. The first onFinishInflate inflates the layout and fires the notifier, which calls
 * onViewChanged to look up the fields. The build methods create an instance and call
 * onFinishInflate immediately, so a view made in code can take setContent straight away.
 */
package nl.velbenix.nnq.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import nl.velbenix.nnq.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MultiplayerScoreView_
    extends MultiplayerScoreView
    implements HasViews, OnViewChangedListener
{

    /**
     * Makes a repeated onFinishInflate skip inflation and binding and only call the superclass.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public MultiplayerScoreView_(Context context) {
        super(context);
        init_();
    }

    public MultiplayerScoreView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public MultiplayerScoreView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static MultiplayerScoreView build(Context context) {
        MultiplayerScoreView_ instance = new MultiplayerScoreView_(context);
        // Without this call, a view made in code has no children and setContent would throw on the
        // null fields.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_multiplayer_score, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Only this instance's notifier receives the registration; the previous static notifier is
        // put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static MultiplayerScoreView build(Context context, AttributeSet attrs) {
        MultiplayerScoreView_ instance = new MultiplayerScoreView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static MultiplayerScoreView build(Context context, AttributeSet attrs, int defStyle) {
        MultiplayerScoreView_ instance = new MultiplayerScoreView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Binds the fields by id after inflation. A missing id leaves its field null, and a wrong
        // view type makes its cast throw.
        mQuestionView = ((TextView) hasViews.findViewById(R.id.question));
        mScoreB = ((ScoreDotView) hasViews.findViewById(R.id.score_dot_right));
        mScoreA = ((ScoreDotView) hasViews.findViewById(R.id.score_dot_left));
    }

}
