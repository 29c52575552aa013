/*
 * Launches the freshly reset app and checks that its first screen is the pre-login screen, with
 * the Facebook, e-mail login and create-account choices all shown.
 */
package nl.velbenix.nnq;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import nl.velbenix.nnq.activities.login.PreLoginActivity_;

@RunWith(RobolectricTestRunner.class)
public class StartTest
{
	@Test
	public void startWithoutSessionShowsTheThreeLoginChoices()
	{
		Ui.launch();
		Activity screen = Ui.waitFor(PreLoginActivity_.class);
		assertTrue(screen.findViewById(R.id.login_facebook).isShown());
		assertTrue(screen.findViewById(R.id.login_email).isShown());
		assertTrue(screen.findViewById(R.id.create_account).isShown());
	}
}
