package nl.velbenix.nnq;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import nl.velbenix.nnq.activities.game.GameListActivity_;

@RunWith(RobolectricTestRunner.class)
public class AccountTest
{
	@Test
	public void logInByEmailOpensTheGameList()
	{
		TestApp.sServer.addUser("anna", "anna@example.com", "geheim");
		assertEquals(GameListActivity_.class, Ui.logIn("anna@example.com", "geheim").getClass());
	}
}
