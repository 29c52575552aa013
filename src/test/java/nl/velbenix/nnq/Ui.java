package nl.velbenix.nnq;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity;

import nl.velbenix.nnq.activities.LaunchActivity_;

/**
 * Runs the app's screens in Robolectric as the system would: started activities are created on top,
 * finished ones are destroyed and hand their result to the one below, and the main looper runs while
 * requests answer on their own threads.
 */
public final class Ui
{
	/**
	 * Open screens, bottom to top. sRequestCodes holds each screen's request code at the same
	 * index, and -1 means the screen was started without one.
	 */
	private static final List<ActivityController<? extends Activity>> sStack = new ArrayList<>();
	private static final List<Integer> sRequestCodes = new ArrayList<>();
	/** Any activity of the app: Robolectric records every started activity in one place, read through it. */
	private static Activity sStarter;

	private Ui()
	{
	}

	/** Starts the app at the manifest's launcher. */
	public static Activity launch()
	{
		// A new start closes whatever screens a previous start left open.
		for (int i = sStack.size() - 1; i >= 0 && sStack.get(i).get().getApplication() == RuntimeEnvironment.getApplication(); i--)
		{
			(i == sStack.size() - 1 ? sStack.get(i).pause().stop() : sStack.get(i)).destroy();
		}
		// Both lists are emptied together so their indexes stay matched.
		sStack.clear();
		sRequestCodes.clear();
		Intent intent = new Intent(Intent.ACTION_MAIN).setClass(RuntimeEnvironment.getApplication(), LaunchActivity_.class);
		sStack.add(Robolectric.buildActivity(LaunchActivity_.class, intent).setup());
		// The launcher was not started for a result, so no result is ever delivered to it.
		sRequestCodes.add(-1);
		sStarter = top();
		return top();
	}

	public static Activity top()
	{
		return sStack.isEmpty() ? null : sStack.get(sStack.size() - 1).get();
	}

	/** Runs the app until the top screen is of the given class, and returns it. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T waitFor(Class<T> type)
	{
		// A finishing top is not accepted; the next step removes it.
		until(() -> type.isInstance(top()) && !top().isFinishing());
		return (T) top();
	}

	/** Runs the app, 50 ms of its clock at a time, until the condition holds (at most 20 s). */
	public static void until(BooleanSupplier condition)
	{
		// The limit is wall-clock time, since every step moves the looper's clock 50 ms however
		// fast it runs.
		long end = System.currentTimeMillis() + 20000;
		while (true)
		{
			step();
			if (condition.getAsBoolean())
			{
				return;
			}
			if (System.currentTimeMillis() > end)
			{
				throw new AssertionError("timed out; screen " + (top() == null ? "none" : top().getClass().getSimpleName() + " " + texts(top())));
			}
			try
			{
				// A short real sleep lets requests answering on their own threads finish between
				// looper steps.
				Thread.sleep(10);
			}
			catch (InterruptedException e)
			{
				throw new AssertionError(e);
			}
		}
	}

	/** Leaves the app with the top screen open, as the home button does, and comes back to it after a while. */
	public static void leaveAndReturn(long millisAway)
	{
		ActivityController<? extends Activity> top = sStack.get(sStack.size() - 1);
		// Only the top screen is paused and stopped; the same instance is restarted afterwards, so
		// the saved Bundle is never used to recreate it.
		top.pause().stop().saveInstanceState(new Bundle());
		idle(millisAway);
		top.restart().resume();
		step();
	}

	/** Advances the app's clock. */
	public static void idle(long millis)
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		step();
	}

	private static void step()
	{
		// Each step runs 50 ms of the main looper first; this is what moves the app's clock during
		// until.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		ShadowActivity.IntentForResult started;
		// Starts are taken one at a time, and each new screen is set up before the next start is
		// read, so screens stack in start order.
		while (sStarter != null && (started = shadowOf(sStarter).getNextStartedActivityForResult()) != null)
		{
			Intent intent = started.intent;
			Activity below = top();
			// A screen that is already finishing is not stopped here; the loop below pauses, stops
			// and destroys it.
			if (below != null && !below.isFinishing())
			{
				sStack.get(sStack.size() - 1).pause().stop();
			}
			try
			{
				// Only explicit intents can be followed, because the class is taken from the
				// intent's component.
				Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
				sStack.add(Robolectric.buildActivity(type, intent).setup());
				sRequestCodes.add(started.requestCode);
			}
			catch (ClassNotFoundException e)
			{
				throw new AssertionError(e);
			}
			// Lets the new screen's posted work run before the next start is read.
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The walk goes top down, so removing the entry at i leaves the indexes still to visit
		// unchanged.
		for (int i = sStack.size() - 1; i >= 0; i--)
		{
			ActivityController<? extends Activity> controller = sStack.get(i);
			if (controller.get().isFinishing())
			{
				boolean wasTop = i == sStack.size() - 1;
				sStack.remove(i);
				// Removed at the same index as the controller, keeping the two lists aligned.
				int requestCode = sRequestCodes.remove(i);
				controller.pause().stop().destroy();
				if (wasTop && i > 0)
				{
					ActivityController<? extends Activity> parent = sStack.get(i - 1);
					if (!parent.get().isFinishing())
					{
						// The parent was stopped when this screen started. It is restarted before
						// it gets the result and resumed after it.
						parent.restart();
						// A code of -1 marks a plain start, so no result is delivered for it.
						if (requestCode >= 0)
						{
							shadowOf(parent.get()).receiveResult(controller.getIntent(), shadowOf(controller.get()).getResultCode(), shadowOf(controller.get()).getResultIntent());
						}
						parent.resume();
					}
				}
				shadowOf(Looper.getMainLooper()).idle();
			}
		}
	}

	/** The texts a person sees on the screen, top to bottom, open dialogs last. */
	public static List<String> texts(Activity activity)
	{
		List<String> texts = new ArrayList<>();
		collect(activity.getWindow().getDecorView(), texts);
		for (Dialog dialog : ShadowDialog.getShownDialogs())
		{
			if (dialog.isShowing())
			{
				collect(dialog.getWindow().getDecorView(), texts);
			}
		}
		return texts;
	}

	static void collect(View view, List<String> texts)
	{
		// A hidden view and everything under it are skipped.
		if (!view.isShown())
		{
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
		{
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	/** The shown view in this view's tree that has exactly this text, or null. */
	public static View find(View view, String text)
	{
		if (!view.isShown())
		{
			return null;
		}
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
		{
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
		{
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null)
			{
				return found;
			}
		}
		return null;
	}

	/** Writes what the screen shows to target/screens/NAME.png. */
	public static File screenshot(Activity activity, String name) throws Exception
	{
		View root = activity.getWindow().getDecorView();
		// Each side is at least 1, because a bitmap cannot be created with a zero width or height.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the directory the tests run in.
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file))
		{
			// PNG is lossless, so the quality of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** Starts the app and logs in by e-mail as an account the stand-in server holds; returns the game list. */
	public static Activity logIn(String email, String password)
	{
		launch();
		waitFor(nl.velbenix.nnq.activities.login.PreLoginActivity_.class);
		click(R.id.login_email);
		waitFor(nl.velbenix.nnq.activities.login.EmailLoginActivity_.class);
		type(R.id.email, email);
		type(R.id.password, password);
		click(R.id.loginButton);
		return waitFor(nl.velbenix.nnq.activities.game.GameListActivity_.class);
	}

	/** Types text into a field of the top screen. */
	public static void type(int id, String text)
	{
		((TextView) top().findViewById(id)).setText(text);
	}

	/** Taps a view of the top screen by its id. */
	public static void click(int id)
	{
		View view = top().findViewById(id);
		if (view == null)
		{
			// Fails here with the screen's name rather than with a NullPointerException on a
			// missing id.
			throw new AssertionError("no view " + id + " on " + top().getClass().getSimpleName());
		}
		view.performClick();
		// One step runs what the click posted and stacks or removes any screens it started or
		// finished.
		step();
	}
}
