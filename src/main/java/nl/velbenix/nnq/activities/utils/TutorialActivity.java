/*
 * Shows the tutorial image pager and a toolbar holding a spacer followed by a continue button.
 * Once the views are bound, one method places a pager built from the shared tutorial arguments
 * into the container and the other fills the toolbar. Continue closes this screen and opens the
 * game list, so the tutorial does not stay on the back stack.
 */
package nl.velbenix.nnq.activities.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import nl.obrorex.codex.fragments.ImagePagerFragment;
import nl.obrorex.codex.views.toolbar.Toolbar;
import nl.obrorex.codex.views.toolbar.items.ToolbarButton;
import nl.obrorex.codex.views.toolbar.items.ToolbarSpacer;
import nl.velbenix.nnq.R;
import nl.velbenix.nnq.activities.BaseActivity;
import nl.velbenix.nnq.activities.game.GameListActivity_;
import nl.velbenix.nnq.utils.TutorialUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_tutorial)
public class TutorialActivity extends BaseActivity {

    @ViewById(R.id.toolbar) protected Toolbar mToolBar;

    @AfterViews
    protected void initImagePager() {
        ImagePagerFragment fragment = new ImagePagerFragment();
        fragment.setArguments(TutorialUtils.getTutorialArguments());
        showFragment(fragment, R.id.container);
    }

    @AfterViews
    protected void initToolbar() {
        mToolBar.setItems(
                new ToolbarSpacer(this),
                new ToolbarButton(this, R.string.button_continue,
                                  new View.OnClickListener() {
                                      @Override
                                      public void onClick(View v) {
                                          // finish() only marks this activity to close, so the
                                          // next activity can still be started from it afterwards.
                                          finish();
                                          GameListActivity_.intent(TutorialActivity.this).start();
                                      }
                                  })
        );
    }

    @Override
    public String getTrackableIdentifier() {
        return "tutorial";
    }

    public void showFragment(Fragment fragment, int containerId) {
        FragmentTransaction fragmentTransaction = this.getSupportFragmentManager().beginTransaction();
        // replace removes any fragment already in the container, so a second call swaps the
        // content instead of stacking it; the transaction is not added to the back stack.
        fragmentTransaction.replace(containerId, fragment);
        fragmentTransaction.commit();
    }
}
