package nl.velbenix.nnq;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.lang.reflect.Field;

import org.robolectric.shadows.ShadowMediaPlayer;

import standin.GameServer;

/**
 * The app as the tests run it: a fresh stand-in game server for each test, the app's server settings
 * pointed at it, and the app's singletons cleared, since Robolectric keeps static state between tests.
 */
public class TestApp extends NnqApplication
{
	/**
	 * Static so that the next test's onCreate can stop the server this test started before
	 * starting its own.
	 */
	public static GameServer sServer;

	@Override
	public void onCreate()
	{
		if (sServer != null)
		{
			sServer.stop();
		}
		sServer = GameServer.start();
		Constants.sServerUrl = sServer.url();
		Constants.sServerUrlBase = sServer.baseUrl();
		Constants.sPushServerUrl = sServer.pushUrl();
		// OpenHelperManager keeps its helper and count statically; both are reset so this test's
		// application gets a new helper rather than the previous one.
		clear(OpenHelperManager.class, "helper");
		clear(OpenHelperManager.class, "instanceCount");
		for (String bean : new String[] { "nl.velbenix.nnq.security.SessionContext_", "nl.velbenix.nnq.security.SessionStorageImpl_",
				"nl.velbenix.nnq.utils.GameSettingsService_", "nl.obrorex.codex.audio.MediaPlayerService_", "nl.obrorex.comscore.services.ComScoreService_" })
		{
			// Each of these keeps its singleton in a static instance_ field; resetting it keeps
			// objects tied to the previous test's application from surviving.
			clear(bean, "instance_");
		}
		clear("nl.velbenix.nnq.utils.ComscoreTracker", "sTracker");
		clear("nl.obrorex.pushnotifications.PushNotificationManager", "sPushClient");
		com.facebook.Session.setActiveSession(null);
		com.facebook.Session.sTestAccessToken = "local-facebook-token";
		com.facebook.Session.sTestFriends.clear();
		// Robolectric plays no media; every sound counts as a short, playable one.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		// Runs last, so the app starts against the new server URLs and the emptied singletons.
		super.onCreate();
	}

	private static void clear(String className, String fieldName)
	{
		try
		{
			clear(Class.forName(className), fieldName);
		}
		catch (ClassNotFoundException e)
		{
			throw new IllegalStateException(e);
		}
	}

	private static void clear(Class<?> type, String fieldName)
	{
		try
		{
			Field field = type.getDeclaredField(fieldName);
			field.setAccessible(true);
			// int fields go back to 0, since null cannot be set on a primitive; all other fields
			// go to null.
			field.set(null, field.getType() == int.class ? (Object) 0 : null);
		}
		catch (ReflectiveOperationException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
