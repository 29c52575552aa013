/*
 * One overview row, inflated from view_singleplayer_score, that pairs a question's text with a
 * ScoreDotView. The three setContent overloads differ only in the play type they accept. Each
 * reads player A's result and maps it through RoundUtils.getScoreDotViewStateForScore, not the
 * getScoreDotViewStateForPlaying mapping used during play.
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

/**
 * Shows one question with the result dot of the single player, who is stored as player A.
 */
@EViewGroup(R.layout.view_singleplayer_score)
public class SingleplayerScoreView extends RelativeLayout {
    @ViewById(R.id.question)
    protected TextView mQuestionView;
    @ViewById(R.id.score_dot)
    protected ScoreDotView mScore;

    public SingleplayerScoreView(Context context) {
        super(context);
    }

    public SingleplayerScoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setContent(String questionString, GameRoundAPlay play) {
        mQuestionView.setText(questionString);
        // Player A is fixed here. Round A plays expose getAnswer, while rounds C and D expose
        // getAnswerResult; all three feed the same state mapping.
        mScore.setState(RoundUtils.getScoreDotViewStateForScore(play.getAnswer(PlayerType.A)));
    }

    public void setContent(String questionString, GameRoundCPlay play) {
        mQuestionView.setText(questionString);
        mScore.setState(RoundUtils.getScoreDotViewStateForScore(play.getAnswerResult(PlayerType.A)));
    }

    public void setContent(String questionString, GameRoundDPlay play) {
        mQuestionView.setText(questionString);
        mScore.setState(RoundUtils.getScoreDotViewStateForScore(play.getAnswerResult(PlayerType.A)));
    }
}
