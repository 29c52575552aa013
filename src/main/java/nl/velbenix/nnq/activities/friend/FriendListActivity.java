/*
 * Shows the friend list and sends a search tap to a separate search screen started for a result.
 * When that screen returns RESULT_OK, this activity also closes with RESULT_OK so its own caller
 * can go on; any other outcome reloads the list fragment. Each activity result is first passed to
 * the active Facebook session, if there is one.
 */
package nl.velbenix.nnq.activities.friend;

import android.content.Intent;
import android.view.View;

import com.facebook.Session;

import nl.velbenix.nnq.ActivityResult;
import nl.velbenix.nnq.R;
import nl.velbenix.nnq.activities.LoginActivity;
import nl.velbenix.nnq.fragments.friend.FriendListFragment;
import nl.velbenix.nnq.views.CustomSearchView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.FragmentById;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_friend_list)
public class FriendListActivity extends LoginActivity {
	@ViewById(R.id.searchView)
	protected CustomSearchView mSearchView;

	@ViewById(R.id.searchViewButton)
	protected View mSearchViewButton;

	@FragmentById(R.id.fragment_friend_list)
	protected FriendListFragment mFriendListFragment;

	@AfterViews
	public void onAfterViews() {
		mSearchViewButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FriendSearchActivity_
						.intent(FriendListActivity.this)
						.startForResult(ActivityResult.SEARCH_FRIEND.ordinal());
			}
		});
		// The search field cannot take focus, so no text can be typed here; the button is the way
		// into searching.
		mSearchView.getEditText().setFocusable(false);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// hand over to Facebook SDK
		if(Session.getActiveSession() != null) {
			Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
		}

		// Only results of the search request are handled, matched by the same enum ordinal used
		// when starting it in onAfterViews.
		if (requestCode == ActivityResult.SEARCH_FRIEND.ordinal()) {
			if (resultCode == RESULT_OK) {
				// if user has selected someone to play with, close this activity, delegating to parent class to start a new game
				setResult(RESULT_OK);
				finish();
			} else {
				// else, reload data
				mFriendListFragment.reloadData();
			}
		}
	}
}
