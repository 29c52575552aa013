/*
 * Checks what the app reports to comScore by reading back the event list that the comScore stub
 * records. One test follows a new account through registration, the tutorial and the game list,
 * and checks its start, screen views and labels. The other checks that events sent interleaved
 * through two configurations each keep their own C2. Each test waits for the app's start event and
 * then empties the list.
 */
package nl.velbenix.nnq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.comscore.analytics.comScore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import nl.obrorex.comscore.data.ComScoreEventType;
import nl.obrorex.comscore.services.ComScoreService_;
import nl.velbenix.nnq.activities.game.GameListActivity_;
import nl.velbenix.nnq.activities.login.PreLoginActivity_;
import nl.velbenix.nnq.activities.login.RegisterEmailActivity_;
import nl.velbenix.nnq.activities.utils.TutorialActivity_;
import nl.velbenix.nnq.utils.ComScoreConfiguration;
import nl.velbenix.nnq.utils.ComscoreTracker;

@RunWith(RobolectricTestRunner.class)
public class TrackingTest
{
	/**
	 * Lists the names of the recorded view events in order, holding the list's lock while
	 * iterating, as a synchronized list requires while other calls may add to it.
	 */
	private static List<String> views()
	{
		List<String> names = new ArrayList<>();
		synchronized (comScore.sEvents)
		{
			for (comScore.Event event : comScore.sEvents)
			{
				if (event.type.equals("view"))
				{
					names.add(event.labels.get("name"));
				}
			}
		}
		return names;
	}

	@Test
	public void startAndEveryScreenOfANewAccountAreTracked()
	{
		// Only the app's start sends a START event.
		Ui.until(() -> comScore.sEvents.stream().anyMatch(event -> event.type.equals("start")));
		// Clearing only after the start has arrived keeps that start from landing among this
		// test's events.
		comScore.sEvents.clear();

		Ui.launch();
		Ui.waitFor(PreLoginActivity_.class);
		Ui.click(R.id.create_account);
		Ui.waitFor(RegisterEmailActivity_.class);
		Ui.type(R.id.email, "nina@example.com");
		Ui.type(R.id.nickname, "nina");
		Ui.type(R.id.password, "geheim");
		Ui.type(R.id.password2, "geheim");
		Ui.click(R.id.button_register);
		((View) Ui.find(Ui.waitFor(TutorialActivity_.class).getWindow().getDecorView(), "Doorgaan").getParent()).performClick();
		Ui.waitFor(GameListActivity_.class);
		// A screen's view event can come after the screen appears, so this waits for the game
		// list's view before asserting.
		Ui.until(() -> views().contains("nationalenieuwsquiz.app.spellijst"));

		for (String screen : Arrays.asList("splash", "hoofdmenu", "registreer.email", "login.email", "spellijst"))
		{
			assertTrue(screen, views().contains("nationalenieuwsquiz.app." + screen));
		}
		// The tutorial must be reported exactly once, so a repeated view of it fails here.
		assertEquals(1, Collections.frequency(views(), "nationalenieuwsquiz.app.tutorial"));
		comScore.Event last = comScore.sEvents.get(comScore.sEvents.size() - 1);
		assertEquals("YOUR_CUSTOMER_C2", last.customerC2);
		assertEquals("po-totaal", last.labels.get("ns_site"));
		assertEquals("nporadio1", last.labels.get("potag7"));
	}

	@Test
	public void eventsOfTwoConfigurationsSentTogetherEachKeepTheirC2()
	{
		Ui.until(() -> comScore.sEvents.stream().anyMatch(event -> event.type.equals("start")));
		comScore.sEvents.clear();
		String before = comScore.getCustomerC2();
		ComScoreConfiguration other = new ComScoreConfiguration()
		{
			@Override
			public String getCustomerC2()
			{
				return "OTHER_C2";
			}
		};
		// Sends 200 events through each configuration, alternating, for 400 in all; each event
		// must end up with the C2 of the configuration that sent it.
		for (int i = 0; i < 200; i++)
		{
			ComscoreTracker.shared().track("ours");
			ComScoreService_.getInstance_(RuntimeEnvironment.getApplication()).event(other, ComScoreEventType.VIEW).setName("other").send();
		}
		Ui.until(() -> comScore.sEvents.size() == 400);
		synchronized (comScore.sEvents)
		{
			for (comScore.Event event : comScore.sEvents)
			{
				assertEquals(event.labels.get("name").endsWith("other") ? "OTHER_C2" : "YOUR_CUSTOMER_C2", event.customerC2);
			}
		}
		// The interleaved sends must leave the global C2 as it was before them.
		assertEquals(before, comScore.getCustomerC2());
	}
}
