/*
 * Concrete subclass of GameScoreHeaderView that fills in its dependencies. During construction it
 * obtains the LoginService instance. On the first onFinishInflate it inflates
 * view_game_score_header into itself and looks up every view field by id. Construction registers
 * the view with a private notifier, and inflation fires it, which leads to onViewChanged. The
 * build factories create an instance and call onFinishInflate at once, so a view made in code is
 * complete before setGame is called.
 */
package nl.velbenix.nnq.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;

import nl.velbenix.nnq.R;
import nl.velbenix.nnq.security.LoginService_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GameScoreHeaderView_
    extends GameScoreHeaderView
    implements HasViews, OnViewChangedListener
{

    /**
     * Ensures the layout is added to this FrameLayout only once; a second inflate would add a
     * second set of child views.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public GameScoreHeaderView_(Context context) {
        super(context);
        init_();
    }

    public GameScoreHeaderView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public GameScoreHeaderView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static GameScoreHeaderView build(Context context) {
        GameScoreHeaderView_ instance = new GameScoreHeaderView_(context);
        // This call is what inflates the layout for a view created in code; without it, every view
        // field stays null and setGame would throw.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_game_score_header, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The static current notifier is replaced only for the registration and the LoginService
        // lookup, then restored, so that nested view construction is not affected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Assigned in the constructor, before inflation, so it is set even while the view fields
        // are still null.
        mLoginService = LoginService_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static GameScoreHeaderView build(Context context, AttributeSet attrs) {
        GameScoreHeaderView_ instance = new GameScoreHeaderView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static GameScoreHeaderView build(Context context, AttributeSet attrs, int defStyle) {
        GameScoreHeaderView_ instance = new GameScoreHeaderView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Binds every view field from the inflated layout. An id missing from the layout leaves
        // its field null, and a view of the wrong type makes its cast throw.
        mScoreLeft = ((TextView) hasViews.findViewById(R.id.score_left));
        mBackButton = ((ImageButton) hasViews.findViewById(R.id.back_button));
        mAvatarRight = ((SmartImageView) hasViews.findViewById(R.id.avatar_right));
        mAvatarLeft = ((SmartImageView) hasViews.findViewById(R.id.avatar_left));
        mSingleplayerContainerView = hasViews.findViewById(R.id.singleplayer_container);
        mMultiplayerContainerView = hasViews.findViewById(R.id.multiplayer_container);
        mScoreRight = ((TextView) hasViews.findViewById(R.id.score_right));
        mScore = ((TextView) hasViews.findViewById(R.id.score));
        mRoundTimerView = ((RoundTimerView) hasViews.findViewById(R.id.round_timer));
        mAvatar = ((SmartImageView) hasViews.findViewById(R.id.avatar));
    }

}
