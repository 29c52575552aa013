/*
 * Builds a horizontal row of three TextViews in code: a name column that takes the spare width,
 * and two wrap-content score columns. setGame fills them from a Game. Each score comes from
 * RoundLocalizer per round, with an isLocal flag telling it which column belongs to this device's
 * player. The right column is hidden outside multiplayer. setGame also fixes the row's tap
 * behaviour from RoundUtils.getRoundAction and from whether the round has plays, handing the tap
 * to the Listener.
 */
package nl.velbenix.nnq.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import nl.velbenix.nnq.models.Game;
import nl.velbenix.nnq.models.GameSettings;
import nl.velbenix.nnq.models.PlayerType;
import nl.velbenix.nnq.models.RoundAction;
import nl.velbenix.nnq.utils.RoundUtils;
import nl.velbenix.nnq.utils.localization.GameLocalizer;
import nl.velbenix.nnq.utils.localization.RoundLocalizer;

/**
 * One row of the game overview: the round name with player A's score and, in a multiplayer game,
 * player B's score. A tap opens the round's explanation while the local player still has the round
 * to play, otherwise its score.
 */
public class RoundScoreRowView extends LinearLayout {

    /**
     * Which callback a tap fires is decided when setGame runs, not at tap time.
     */
    public interface Listener {
        void showRoundExplanation(Game game, Game.Round round);

        void showRoundScore(Game game, Game.Round round);
    }

    private final TextView mNameView;
    private final TextView mScoreLeftView;
    private final TextView mScoreRightView;

    public RoundScoreRowView(Context context) {
        // Delegates so both constructors build the same three children; the final child fields are
        // assigned only in the two-argument constructor.
        this(context, null);
    }

    public RoundScoreRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Width 0 with weight 1 lets the name take whatever width the two score columns leave.
        mNameView = addText(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        mScoreLeftView = addText(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mScoreRightView = addText(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    private TextView addText(LayoutParams params) {
        TextView view = new TextView(getContext());
        view.setTextAppearance(getContext(), android.R.style.TextAppearance_Medium);
        // 8 dp converted to pixels with rounding; at density 2.0 this gives 16 px padding on each
        // side.
        int padding = (int) (8 * getResources().getDisplayMetrics().density + 0.5f);
        view.setPadding(padding, padding, padding, padding);
        addView(view, params);
        return view;
    }

    public void setGame(GameSettings gameSettings, final Game game, final Game.Round round, PlayerType playerType, final Listener listener) {
        mNameView.setText(GameLocalizer.getRoundName(round));

        boolean multiplayer = Game.Type.MULTIPLAYER.equals(game.type);
        // Singleplayer games store the player as A.
        boolean local_is_a = !multiplayer || PlayerType.A.equals(playerType);
        // In a multiplayer game where the local player is B, local_is_a is false, so A's column
        // gets isLocal false and B's column gets true.
        mScoreLeftView.setText(getScore(gameSettings, game, round, PlayerType.A, local_is_a));
        mScoreRightView.setText(getScore(gameSettings, game, round, PlayerType.B, !local_is_a));
        mScoreRightView.setVisibility(multiplayer ? VISIBLE : GONE);

        // to_play is captured as final, so the click listener uses the value from this call; a
        // later change to the game only takes effect when setGame runs again.
        final boolean to_play = RoundAction.PLAY.equals(RoundUtils.getRoundAction(game, round, playerType));
        // A round without data has neither explanation to start nor score to show.
        if (!to_play && !hasRoundData(game, round)) {
            // setGame may run again on the same view, and without this reset a listener from an
            // earlier call would remain active.
            setOnClickListener(null);
            setClickable(false);
            return;
        }
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (to_play) {
                    listener.showRoundExplanation(game, round);
                } else {
                    listener.showRoundScore(game, round);
                }
            }
        });
    }

    private static String getScore(GameSettings settings, Game game, Game.Round round, PlayerType player, boolean isLocal) {
        // Any round other than A, C and D gets RoundLocalizer.sUnknown.
        switch (round) {
            case ROUND_A:
                return RoundLocalizer.getRoundAScore(settings, game.round_a, player, isLocal);
            case ROUND_C:
                return RoundLocalizer.getRoundCScore(settings, game.round_c, player, isLocal);
            case ROUND_D:
                return RoundLocalizer.getRoundDScore(settings, game.round_d, player, isLocal);
            default:
                return RoundLocalizer.sUnknown;
        }
    }

    /**
     * A round counts as having data only when both its object and its plays collection are
     * non-null. Other rounds never do, so for them the row is clickable only while to_play is
     * true.
     */
    private static boolean hasRoundData(Game game, Game.Round round) {
        switch (round) {
            case ROUND_A:
                return game.round_a != null && game.round_a.plays != null;
            case ROUND_C:
                return game.round_c != null && game.round_c.plays != null;
            case ROUND_D:
                return game.round_d != null && game.round_d.plays != null;
            default:
                return false;
        }
    }
}
