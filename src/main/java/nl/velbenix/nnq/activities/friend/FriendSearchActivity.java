/*
 * Declares the friend search screen through its layout alone and adds nothing to LoginActivity.
 */
package nl.velbenix.nnq.activities.friend;

import nl.velbenix.nnq.R;
import nl.velbenix.nnq.activities.LoginActivity;

import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_friend_search)
public class FriendSearchActivity extends LoginActivity {
}
