/*
 * Shows the score header above a game: one score and avatar for a single-player game, or two
 * scores and avatars for a multiplayer game, plus a round timer and an optional back button.
 * setGame picks which container is visible from the game type and then fills it. Scores come from
 * GameScoreUtils, and avatars load from a URL, with a bundled default drawable as the fallback.
 * GameScoreHeaderView_ assigns every view field and mLoginService, so these methods need a fully
 * built view.
 */
package nl.velbenix.nnq.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;

import nl.velbenix.nnq.R;
import nl.velbenix.nnq.models.Game;
import nl.velbenix.nnq.models.GameSettings;
import nl.velbenix.nnq.models.PlayerType;
import nl.velbenix.nnq.security.LoginService;
import nl.velbenix.nnq.utils.GameScoreUtils;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_game_score_header)
public class GameScoreHeaderView extends FrameLayout {
    @Bean
    protected LoginService mLoginService;
    @ViewById(R.id.singleplayer_container)
    protected View mSingleplayerContainerView;
    @ViewById(R.id.multiplayer_container)
    protected View mMultiplayerContainerView;
    @ViewById(R.id.round_timer)
    protected RoundTimerView mRoundTimerView;
    @ViewById(R.id.score)
    protected TextView mScore;
    @ViewById(R.id.score_left)
    protected TextView mScoreLeft;
    @ViewById(R.id.score_right)
    protected TextView mScoreRight;
    @ViewById(R.id.back_button)
    protected ImageButton mBackButton;
    @ViewById(R.id.avatar)
    protected SmartImageView mAvatar;
    @ViewById(R.id.avatar_left)
    protected SmartImageView mAvatarLeft;
    @ViewById(R.id.avatar_right)
    protected SmartImageView mAvatarRight;

    public GameScoreHeaderView(Context context) {
        super(context);
    }

    public GameScoreHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GameScoreHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Exposes the timer so callers can drive it; nothing in this class starts or stops it.
     */
    public RoundTimerView getRoundTimerView() {
        return mRoundTimerView;
    }

    /**
     * Shows the button and makes a tap finish the given activity. A second call replaces the click
     * handler with one for the new activity.
     */
    public void enableBackButton(final Activity activity) {
        mBackButton.setVisibility(VISIBLE);
        mBackButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.finish();
            }
        });
    }

    /**
     * GONE also removes the button's space from the layout; the click handler set by
     * enableBackButton stays attached.
     */
    public void disableBackButton() {
        mBackButton.setVisibility(GONE);
    }

    /**
     * game must not be null. A null or unknown game.type matches neither equals call, so both
     * containers and their contents are left exactly as they were.
     */
    public void setGame(GameSettings gameSettings, Game game, PlayerType localPlayer) {
        if (Game.Type.MULTIPLAYER.equals(game.type)) {
            mMultiplayerContainerView.setVisibility(VISIBLE);
            mSingleplayerContainerView.setVisibility(GONE);
            updateViewMultiplayer(gameSettings, game, localPlayer);
        } else if (Game.Type.SINGLEPLAYER.equals(game.type)) {
            mMultiplayerContainerView.setVisibility(GONE);
            mSingleplayerContainerView.setVisibility(VISIBLE);
            updateViewSingleplayer(gameSettings, game);
        }
    }

    private void updateViewSingleplayer(GameSettings gameSettings, Game game) {
        // The last argument is the same is-local flag that updateViewMultiplayer computes; here it
        // is fixed to true for player A.
        int score = GameScoreUtils.getScore(gameSettings, game, PlayerType.A, true);
        mScore.setText(Integer.toString(score));

        // The default avatar is used when there is no player or no avatar URL. Setting it
        // explicitly also replaces any image left over from an earlier game.
        if (game.player_a != null && game.player_a.avatar != null) {
            mAvatar.setImageUrl(game.player_a.avatar);
        } else {
            mAvatar.setImageResource(R.drawable.default_avatar);
        }
    }

    private void updateViewMultiplayer(GameSettings gameSettings, Game game, PlayerType localPlayer) {
        final int score_a;
        final int score_b;

        if (Game.State.FINISHED.equals(game.state)) {
            // Each player gets a flag telling whether they are the local player. For localPlayer
            // B, A gets false and B gets true; a null localPlayer gives false to both.
            score_a = GameScoreUtils.getScore(gameSettings, game, PlayerType.A, PlayerType.A.equals(localPlayer));
            score_b = GameScoreUtils.getScore(gameSettings, game, PlayerType.B, PlayerType.B.equals(localPlayer));
        } else {
            score_a = GameScoreUtils.getScore(gameSettings, game, PlayerType.A, PlayerType.A.equals(localPlayer));
            score_b = GameScoreUtils.getScore(gameSettings, game, PlayerType.B, PlayerType.B.equals(localPlayer));
        }

        // Player A is always on the left and player B on the right, whichever player is local.
        mScoreLeft.setText(Integer.toString(score_a));
        mScoreRight.setText(Integer.toString(score_b));

        if (game.player_a != null && game.player_a.avatar != null) {
            mAvatarLeft.setImageUrl(game.player_a.avatar);
        } else {
            mAvatarLeft.setImageResource(R.drawable.default_avatar);
        }

        // Same fallback as for the left avatar, checked separately so that a missing player B does
        // not affect player A's image.
        if (game.player_b != null && game.player_b.avatar != null) {
            mAvatarRight.setImageUrl(game.player_b.avatar);
        } else {
            mAvatarRight.setImageResource(R.drawable.default_avatar);
        }
    }
}
