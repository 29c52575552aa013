/*
 * Rebuilds a centred row of ScoreDotView children from a round's plays, one dot per play in the
 * collection's iteration order. Each dot's state comes from
 * RoundUtils.getScoreDotViewStateForPlaying applied to the given player's answer. Both setters
 * first remove every child, so calling one again replaces the row instead of appending to it. Only
 * the D-round setter marks one dot as the current question.
 */
package nl.velbenix.nnq.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.j256.ormlite.dao.ForeignCollection;

import nl.velbenix.nnq.models.GameRoundAPlay;
import nl.velbenix.nnq.models.GameRoundDPlay;
import nl.velbenix.nnq.models.PlayerType;
import nl.velbenix.nnq.utils.RoundUtils;

/**
 * A row of dots, one per question of the round, showing the player's results so far.
 */
public class RoundScoreProgressView extends LinearLayout {

    public RoundScoreProgressView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public RoundScoreProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    /**
     * Round A has no current-question marker, so every dot here is added unselected.
     */
    public void setRoundA(ForeignCollection<GameRoundAPlay> plays, PlayerType playerType) {
        removeAllViews();
        for (GameRoundAPlay play : plays) {
            addDot(RoundUtils.getScoreDotViewStateForPlaying(play.getAnswer(playerType)), false);
        }
    }

    /**
     * The dot at index current (in iteration order) is marked as the question being played.
     */
    public void setRoundD(ForeignCollection<GameRoundDPlay> plays, PlayerType playerType, int current) {
        // The post-increment compares before counting up: with current = 2 the third play's dot is
        // selected, and a current outside 0..size-1 selects none.
        removeAllViews();
        int index = 0;
        for (GameRoundDPlay play : plays) {
            addDot(RoundUtils.getScoreDotViewStateForPlaying(play.getAnswerResult(playerType)), index++ == current);
        }
    }

    private void addDot(ScoreDotView.State state, boolean current) {
        ScoreDotView dot = new ScoreDotView(getContext());
        dot.setState(state);
        dot.setSelected(current);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Converts 2 dp to pixels, rounding to nearest: at density 1.5 this is (int) (3.0 + 0.5) =
        // 3 px on every side.
        int margin = (int) (2 * getResources().getDisplayMetrics().density + 0.5f);
        params.setMargins(margin, margin, margin, margin);
        addView(dot, params);
    }
}
