/*
 * Shows one question with a score dot for each of two players, for three kinds of round play. Each
 * setContent overload sets the question text and asks the play for player A's and player B's
 * answer. It turns each answer into a ScoreDotView state through RoundUtils and applies the states
 * to the left and right dots. MultiplayerScoreView_ fills the fields after inflation, so
 * setContent must be called on an inflated view.
 */
package nl.velbenix.nnq.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import nl.velbenix.nnq.R;
import nl.velbenix.nnq.models.GameRoundAPlay;
import nl.velbenix.nnq.models.GameRoundCPlay;
import nl.velbenix.nnq.models.GameRoundDPlay;
import nl.velbenix.nnq.models.PlayerType;
import nl.velbenix.nnq.utils.RoundUtils;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_multiplayer_score)
public class MultiplayerScoreView extends RelativeLayout {
    @ViewById(R.id.question)
    protected TextView mQuestionView;
    /**
     * The left dot always shows player A and the right dot player B.
     */
    @ViewById(R.id.score_dot_left)
    protected ScoreDotView mScoreA;
    @ViewById(R.id.score_dot_right)
    protected ScoreDotView mScoreB;

    public MultiplayerScoreView(Context context) {
        super(context);
    }

    public MultiplayerScoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiplayerScoreView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setContent(String questionString, GameRoundAPlay play) {
        mQuestionView.setText(questionString);

        // The A play provides answers through getAnswer, while the C and D plays use
        // getAnswerResult. The mapping from answer to dot state is left entirely to RoundUtils.
        GameRoundAPlay.Answer answer_a = play.getAnswer(PlayerType.A);
        GameRoundAPlay.Answer answer_b = play.getAnswer(PlayerType.B);

        ScoreDotView.State state_a = RoundUtils.getScoreDotViewStateForScore(answer_a);
        ScoreDotView.State state_b = RoundUtils.getScoreDotViewStateForScore(answer_b);

        mScoreA.setState(state_a);
        mScoreB.setState(state_b);
    }

    public void setContent(String questionString, GameRoundCPlay play) {
        mQuestionView.setText(questionString);

        // Same steps as the A overload, only with the C play's answer type and getter.
        GameRoundCPlay.Answer answer_a = play.getAnswerResult(PlayerType.A);
        GameRoundCPlay.Answer answer_b = play.getAnswerResult(PlayerType.B);

        ScoreDotView.State state_a = RoundUtils.getScoreDotViewStateForScore(answer_a);
        ScoreDotView.State state_b = RoundUtils.getScoreDotViewStateForScore(answer_b);

        mScoreA.setState(state_a);
        mScoreB.setState(state_b);
    }

    public void setContent(String questionString, GameRoundDPlay play) {
        mQuestionView.setText(questionString);

        // Which overload runs is fixed at compile time by the static type of play, not by its
        // runtime class.
        GameRoundDPlay.Answer answer_a = play.getAnswerResult(PlayerType.A);
        GameRoundDPlay.Answer answer_b = play.getAnswerResult(PlayerType.B);

        ScoreDotView.State state_a = RoundUtils.getScoreDotViewStateForScore(answer_a);
        ScoreDotView.State state_b = RoundUtils.getScoreDotViewStateForScore(answer_b);

        mScoreA.setState(state_a);
        mScoreB.setState(state_b);
    }
}
