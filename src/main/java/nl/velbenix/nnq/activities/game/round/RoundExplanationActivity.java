/*
 * Shows the explanation title and body for the current round under a toolbar that holds a spacer
 * and a play button. Pressing play starts the play activity that matches round A, C or D, passing
 * on the game id and the round. It then finishes this screen, so the play screen replaces it
 * instead of stacking on top. The trackable identifier is chosen per round in the same way.
 */
package nl.velbenix.nnq.activities.game.round;

import android.view.View;
import android.widget.TextView;

import java.util.Arrays;

import nl.obrorex.codex.views.toolbar.Toolbar;
import nl.obrorex.codex.views.toolbar.ToolbarItem;
import nl.obrorex.codex.views.toolbar.items.ToolbarButton;
import nl.obrorex.codex.views.toolbar.items.ToolbarSpacer;
import nl.velbenix.nnq.R;
import nl.velbenix.nnq.utils.localization.GameLocalizer;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_round_explanation)
public class RoundExplanationActivity extends RoundActivity {

    @ViewById(R.id.explanation_title)
    protected TextView mExplanationTitle;

    @ViewById(R.id.explanation_body)
    protected TextView mExplanationBody;

    @ViewById(R.id.toolbar)
    protected Toolbar mToolbar;

    @AfterViews
    protected void updateToolbar() {

        // The toolbar is made visible explicitly before its items are set.
        mToolbar.setVisibility(View.VISIBLE);
        ToolbarItem spacer = new ToolbarSpacer(this);
        ToolbarItem play_button = new ToolbarButton(this, R.string.button_play, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No case handles any other round value, so for those values the button does
                // nothing and this screen stays open.
                switch (round) {
                    case ROUND_A:
                        RoundPlayAActivity_.intent(RoundExplanationActivity.this).gameId(gameId).round(round).start();
                        // Finishing after the start keeps the explanation screen off the back
                        // stack, so leaving the play screen does not return here.
                        finish();
                        break;
                    case ROUND_C:
                        RoundPlayCActivity_.intent(RoundExplanationActivity.this).gameId(gameId).round(round).start();
                        finish();
                        break;
                    case ROUND_D:
                        RoundPlayDActivity_.intent(RoundExplanationActivity.this).gameId(gameId).round(round).start();
                        finish();
                        break;
                }
            }
        });

        // The items are placed in list order, with the spacer first and the play button after it.
        mToolbar.setItems(Arrays.asList(spacer, play_button));
    }

    @AfterViews
    protected void updateExplanation() {
        // Both values are string resource ids chosen for the round, so setText resolves them into
        // localized text.
        int title = GameLocalizer.getRoundExplanationTitle(getRound());
        int body = GameLocalizer.getRoundExplanationBody(getRound());
        mExplanationTitle.setText(title);
        mExplanationBody.setText(body);
    }

    @Override
    public String getTrackableIdentifier() {
        String s;
        // Each of rounds A, C and D gets its own explanation tracking key, and any other round
        // falls back to a key with "?" in place of the round letter.
        switch (getRound()) {
            case ROUND_A:
                s = "ronde.a.uitleg";
                break;
            case ROUND_C:
                s = "ronde.c.uitleg";
                break;
            case ROUND_D:
                s = "ronde.d.uitleg";
                break;
            default:
                s = "ronde.?.uitleg";
                break;
        }
        return s;
    }
}
