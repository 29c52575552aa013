/*
 * Robolectric tests of the app's push notifications: the device registration kept on the server in
 * TestApp, how it follows app start, login, the two settings toggles and logout, how tags behave
 * when a manager is initialized again, how notification sounds release their players, and what an
 * incoming message does on screen. Messages enter through push, which sends the receive broadcast
 * and then runs the service that broadcast started. The tests then read the results back from the
 * server's registration map, the notification manager's shadow and the MediaPlayer instances
 * Robolectric creates.
 */
package nl.velbenix.nnq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import nl.obrorex.pushnotifications.GcmService;
import nl.obrorex.pushnotifications.PushNotificationManager;
import nl.velbenix.nnq.activities.game.GameScoreActivity_;
import nl.velbenix.nnq.activities.login.PreLoginActivity_;
import nl.velbenix.nnq.activities.utils.SettingsActivity_;
import nl.velbenix.nnq.views.SettingItemView;

@RunWith(RobolectricTestRunner.class)
public class PushTest
{
	/**
	 * Returns the first registration in the map's iteration order, or null while the server holds
	 * none. The tests treat it as the device's only registration, so with several entries the one
	 * returned depends on the map's order.
	 */
	private static Map<String, Object> registration()
	{
		Map<String, Map<String, Object>> all = TestApp.sServer.pushRegistrations();
		return all.isEmpty() ? null : all.values().iterator().next();
	}

	/**
	 * Depth-first search for the SettingItemView whose title text equals title exactly, returning
	 * that item's toggle button, or null when no item matches. If a label changes, the search
	 * returns null and the caller's later isChecked call has nothing to work on.
	 */
	private static ToggleButton toggle(View view, String title)
	{
		if (view instanceof SettingItemView && title.equals(((TextView) view.findViewById(R.id.title)).getText().toString()))
		{
			return ((SettingItemView) view).getToggleButton();
		}
		// The instanceof test sits in the loop condition, so a leaf view ends the loop at once and
		// no cast is tried on it.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
		{
			ToggleButton found = toggle(((ViewGroup) view).getChildAt(i), title);
			if (found != null)
			{
				return found;
			}
		}
		return null;
	}

	/** Delivers a GCM message as the system does: broadcast to the manifest's receiver, then the service it starts. */
	private static void push(String... extras)
	{
		Application app = RuntimeEnvironment.getApplication();
		// The category is the app's package name, which addresses the broadcast to this app's
		// receiver.
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName());
		// Extras are read as key/value pairs: push("message", "Hallo", "sound", "hint1") puts
		// message=Hallo and sound=hint1. An odd count reads past the end of the array.
		for (int i = 0; i < extras.length; i += 2)
		{
			intent.putExtra(extras[i], extras[i + 1]);
		}
		// Ordered, like the platform's delivery, so the receiver can start the service; the next
		// step takes that started-service intent from the application shadow.
		app.sendOrderedBroadcast(intent, null);
		Ui.idle(50);
		// create() followed by handleIntent() runs the service's onHandleIntent synchronously with
		// the intent the receiver started it with.
		Robolectric.buildIntentService(GcmService.class, shadowOf(app).getNextStartedService()).create().handleIntent();
		Ui.idle(50);
	}

	private static List<Notification> notifications()
	{
		// Every notification posted so far, in the order the shadow keeps them; a test reads index
		// 0 only after posting a single one.
		return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	@Test
	public void registrationFollowsStartLoginSettingsAndLogout()
	{
		// A registration exists before anyone logs in: it has no alias and receiving is enabled.
		Ui.until(() -> registration() != null);
		assertEquals("GCM", registration().get("device_type"));
		assertEquals(null, registration().get("alias"));
		assertEquals(true, registration().get("receiving_enabled"));

		int anna = TestApp.sServer.addUser("anna", "anna@example.com", "geheim");
		Activity list = Ui.logIn("anna@example.com", "geheim");
		// After login the alias becomes the user's id as a string, and the tag list must equal the
		// six tags in exactly this order.
		Ui.until(() -> String.valueOf(anna).equals(registration().get("alias")));
		assertEquals(Arrays.asList("android", "broadcast", "nudge", "update", "game", "nieuwsuitdaging"), registration().get("tags"));

		list.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
		Activity settings = Ui.waitFor(SettingsActivity_.class);
		ToggleButton receiving = toggle(settings.getWindow().getDecorView(), "Push Notificaties");
		ToggleButton news = toggle(settings.getWindow().getDecorView(), "Push Nieuwsuitdagingen");
		assertTrue(receiving.isChecked() && news.isChecked());
		// One click on each toggle turns receiving off and drops the news-challenge tag; the wait
		// covers both, since each must reach the server registration.
		receiving.performClick();
		news.performClick();
		Ui.until(() -> Boolean.FALSE.equals(registration().get("receiving_enabled")) && !((List<?>) registration().get("tags")).contains("nieuwsuitdaging"));
		// Switching receiving off leaves the alias in place.
		assertEquals(String.valueOf(anna), registration().get("alias"));
		// With receiving off, an incoming message posts no notification.
		push("message", "Stil");
		assertEquals(0, notifications().size());

		// Going home from settings returns to the list. There the logout confirmation is accepted,
		// after which the server clears the alias.
		settings.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		Ui.until(() -> Ui.top() == list);
		list.onOptionsItemSelected(new RoboMenuItem(R.id.action_logout));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Ui.waitFor(PreLoginActivity_.class);
		Ui.until(() -> registration().get("alias") == null);
	}

	@Test
	public void noTagsLeftAreStillNoTagsAfterARestart()
	{
		Ui.until(() -> registration() != null);
		// The shared manager sets the game tag and sends it, so the server list contains it before
		// it is cleared again locally without sending.
		PushNotificationManager push = PushNotificationManager.shared();
		push.setTag("game", true);
		push.updateRegistration();
		Ui.until(() -> ((List<?>) registration().get("tags")).contains("game"));
		push.setTag("game", false);
		// A second manager built from the same constants must send the now empty tag set, so the
		// server's game tag disappears.
		new PushNotificationManager().initialize(RuntimeEnvironment.getApplication(), Constants.sPushSenderId, Constants.sPushApiKey, Constants.sPushApiSecret, Constants.sPushServerUrl);
		Ui.until(() -> !((List<?>) registration().get("tags")).contains("game"));
		// An empty list is expected rather than a missing entry; the cast and size() need a list.
		assertEquals(0, ((List<?>) registration().get("tags")).size());
	}

	@Test
	public void pushSoundsReleaseTheirPlayerMutedOrPlayed()
	{
		List<MediaPlayer> players = new ArrayList<>();
		// Collects every MediaPlayer Robolectric creates, so the players the app made can be
		// counted afterwards.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
		// Volume 0 covers the muted case and volume 5 the audible one. Each gets one message with
		// a sound, so exactly two players are expected.
		for (int volume : new int[] { 0, 5 })
		{
			audio.setStreamVolume(AudioManager.STREAM_NOTIFICATION, volume, 0);
			push("message", "Hallo", "sound", "hint1");
		}
		Ui.idle(5000);
		assertEquals(2, players.size());
		for (MediaPlayer player : players)
		{
			// END is the MediaPlayer state after release(), so both the muted player and the
			// played one must have been released.
			assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		}
	}

	@Test
	public void pushShowsNotificationTellsListAndOpensOrRefreshesTheGame()
	{
		// Sets up a running game on the server: bob creates it against anna and anna accepts. The
		// game id is taken from index 0, so this must be the server's only game.
		int anna = TestApp.sServer.addUser("anna", "anna@example.com", "geheim");
		String bob = TestApp.sServer.sessionFor(TestApp.sServer.addUser("bob", "bob@example.com", "geheim"));
		TestApp.sServer.call(bob, "{\"action\":\"game.create\",\"opponent\":" + anna + "}");
		int game = TestApp.sServer.games().get(0).id;
		TestApp.sServer.call(TestApp.sServer.sessionFor(anna), "{\"action\":\"game.accept\",\"game_id\":" + game + "}");
		Activity list = Ui.logIn("anna@example.com", "geheim");
		Ui.until(() -> Ui.texts(list).contains("bob"));

		List<MediaPlayer> players = new ArrayList<>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		// The data source ShadowMediaPlayer should record for the hint1 raw resource, built in the
		// same way so it compares equal to the player's.
		DataSource hint = DataSource.toDataSource(list, Uri.parse("android.resource://nl.velbenix.nnq/raw/hint1"));
		((AudioManager) list.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_NOTIFICATION, 5, 0);
		// A nudge with a sound posts a notification carrying the text, starts the first player on
		// hint1 and puts the text on the open list; the latest alert dialog is then dismissed so
		// it does not cover the next step.
		push("message", "Hallo anna", "sound", "hint1", "extra_type", "nudge");
		assertEquals("Hallo anna", shadowOf(notifications().get(0)).getContentText());
		assertEquals(hint, shadowOf(players.get(0)).getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());
		assertTrue(Ui.texts(list).contains("Hallo anna"));
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		// A game message carrying the game id opens that game's score screen.
		push("message", "Bob speelde", "extra_type", "game", "extra_id", String.valueOf(game));
		Activity score = Ui.waitFor(GameScoreActivity_.class);
		Ui.until(() -> Ui.texts(score).contains("Spelen"));
		// Bob leaves on the server without any message, so the win text must not appear yet; it
		// appears only after the following game message for the same id.
		TestApp.sServer.call(bob, "{\"action\":\"game.leave\",\"game_id\":" + game + "}");
		Ui.idle(1000);
		assertFalse(Ui.texts(score).contains("Gefeliciteerd, je hebt gewonnen!"));
		push("message", "Bob stopte", "extra_type", "game", "extra_id", String.valueOf(game));
		Ui.until(() -> Ui.texts(score).contains("Gefeliciteerd, je hebt gewonnen!"));
	}
}
