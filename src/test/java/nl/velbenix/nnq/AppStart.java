package nl.velbenix.nnq;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import nl.velbenix.nnq.activities.login.PreLoginActivity_;

/**
 * The start: `mvn -B test -Dtest=AppStart`. Launches the app's launcher against the stand-in game
 * server and shows each screen it reaches: its name and visible texts, and a PNG under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart
{
	@Test
	public void start() throws Exception
	{
		show(Ui.launch());
		show(Ui.waitFor(PreLoginActivity_.class));
	}

	private static void show(Activity activity) throws Exception
	{
		// Waits 300 ms so layout and posted work finish before texts and screenshot are taken.
		Ui.idle(300);
		String name = activity.getClass().getSimpleName();
		// One line per screen: "SCREEN", the class name, the visible texts and the path
		// Ui.screenshot returns.
		System.out.println("SCREEN " + name + ": " + Ui.texts(activity) + " -> " + Ui.screenshot(activity, name));
	}
}
