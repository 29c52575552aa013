/*
 * Splash screen that waits on two things at once: a fade-in of four squares and a check of any
 * stored session. It then opens either the game list or the pre-login screen. Each side records
 * its outcome in its own LoadState field and calls validateState, which acts only once neither
 * field is WAITING. Only the session outcome picks the destination: SUCCESS opens the game list,
 * anything else opens login, while the animation only holds navigation back until it has finished.
 */
package nl.velbenix.nnq.activities;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.os.Build;
import android.view.View;

import nl.obrorex.codex.error.CustomError;
import nl.obrorex.codex.rest.RestRequest;
import nl.obrorex.codex.rest.RestResponse;
import nl.obrorex.codex.security.session.Session;
import nl.obrorex.codex.views.dialogs.ErrorDialogs;
import nl.obrorex.pushnotifications.PushNotificationManager;
import nl.velbenix.nnq.R;
import nl.velbenix.nnq.activities.game.GameListActivity_;
import nl.velbenix.nnq.activities.login.PreLoginActivity_;
import nl.velbenix.nnq.rest.requests.session.ValidateSessionRequest;
import nl.velbenix.nnq.security.SessionContext;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@EActivity(R.layout.activity_launch)
public class LaunchActivity extends BaseActivity
{
	private static final Logger sLogger = LoggerFactory.getLogger(LaunchActivity.class);

	/**
	 * WAITING until a step ends, then SUCCESS or FAILURE.
	 */
	enum LoadState
	{
		WAITING,
		SUCCESS,
		FAILURE
	}

	@Bean protected SessionContext mSessionContext;
	@ViewById(R.id.square_n) protected View mSquareN;
	@ViewById(R.id.square_c) protected View mSquareC;
	@ViewById(R.id.square_r) protected View mSquareR;
	@ViewById(R.id.square_v) protected View mSquareV;

	protected LoadState mAnimationState = LoadState.WAITING;
	protected LoadState mSessionState = LoadState.WAITING;

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void startAnimations()
	{
		this.mSquareN.setAlpha(0);
		this.mSquareC.setAlpha(0);
		this.mSquareR.setAlpha(0);
		this.mSquareV.setAlpha(0);

		// Each square fades in over 200 ms. N starts at once and C, R and V start at 500, 700 and
		// 900 ms, so V ends last at about 1100 ms and its listener marks the animation done.
		final ObjectAnimator n_animator = ObjectAnimator.ofFloat(this.mSquareN, "alpha", 0, 1).setDuration(200);
		ObjectAnimator c_animator = ObjectAnimator.ofFloat(this.mSquareC, "alpha", 0, 1).setDuration(200);
		ObjectAnimator r_animator = ObjectAnimator.ofFloat(this.mSquareR, "alpha", 0, 1).setDuration(200);
		ObjectAnimator v_animator = ObjectAnimator.ofFloat(this.mSquareV, "alpha", 0, 1).setDuration(200);

		c_animator.setStartDelay(500);
		r_animator.setStartDelay(700);
		v_animator.setStartDelay(900);

		v_animator.addListener(new Animator.AnimatorListener()
		{
			@Override
			public void onAnimationStart(Animator animation) {}

			@Override
			public void onAnimationEnd(Animator animation)
			{
				mAnimationState = LoadState.SUCCESS;
				validateState();
			}

			@Override
			public void onAnimationCancel(Animator animation)
			{
				// A cancelled animation still counts as finished, so the splash is not left
				// waiting.
				mAnimationState = LoadState.FAILURE;
				validateState();
			}

			@Override
			public void onAnimationRepeat(Animator animation) {}
		});

		n_animator.start();
		c_animator.start();
		r_animator.start();
		v_animator.start();
	}

	@AfterViews
	public void onAfterViews()
	{
		if (PushNotificationManager.shared().isInitialized())
		{
			PushNotificationManager.shared().updateRegistration();
		}

		if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
		{
			this.startAnimations();
		}
		else
		{
			// Without the property animation API the animation side is marked done at once,
			// leaving the session check as the only wait.
			this.mAnimationState = LoadState.FAILURE;
		}

		Session session = this.mSessionContext.getSessionStorage().getSession();

		if (session != null)
		{
			this.validateSession(session);
		}
		else
		{
			// With no stored session there is nothing to validate, so login is chosen as soon as
			// the animation side is done.
			this.mSessionState = LoadState.FAILURE;
			this.validateState();
		}
	}

	private void validateSession(Session session)
	{
		ValidateSessionRequest request = new ValidateSessionRequest(this, session);
		request.setResultListener(new RestRequest.ResultListener()
		{
			@Override
			public void onRestRequestSuccess(RestResponse response)
			{
				sLogger.debug("session valid");
				mSessionState = LoadState.SUCCESS;
				validateState();
			}

			@Override
			public void onRestRequestFailure(RestResponse response, CustomError error)
			{
				sLogger.debug("session validation failed");

				// With no response the error text is shown and the state is set only on dismiss;
				// with a response the failure goes straight to login.
				if (response == null)
				{
					// Login opens once the error is closed, so the dialog is not torn down unread.
					ErrorDialogs.createDialog(LaunchActivity.this, "Probleem tijdens inloggen:\n" + error.getLocalizedMessage()).show().setOnDismissListener(new DialogInterface.OnDismissListener()
					{
						@Override
						public void onDismiss(DialogInterface dialog)
						{
							mSessionState = LoadState.FAILURE;
							validateState();
						}
					});
				}
				else
				{
					mSessionState = LoadState.FAILURE;
					validateState();
				}
			}
		});
		request.execute();
	}

	private void validateState()
	{
		// Whichever side finishes second triggers navigation; e.g. a session confirmed at 300 ms
		// waits for the animation end at about 1100 ms.
		if (this.mSessionState != LoadState.WAITING && this.mAnimationState != LoadState.WAITING)
		{
			if (this.mSessionState == LoadState.SUCCESS)
			{
				this.openGameList();
			}
			else
			{
				this.openLogin();
			}
		}
	}

	private void openLogin()
	{
		// Finishing removes the splash from the task, so pressing back on the next screen does not
		// return to it.
		this.finish();
		PreLoginActivity_.intent(this).start();
	}

	private void openGameList()
	{
		this.finish();
		GameListActivity_.intent(this).start();
	}

	@Override
	public String getTrackableIdentifier()
	{
		return ("splash");
	}
}
