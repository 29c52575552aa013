// Stand-in for Facebook SDK 3.x Session: signs in at once, on the main thread, to a local test account set by the static test settings below.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Session {

	/** Access token of the local test account; null makes every sign-in fail (CLOSED_LOGIN_FAILED). */
	public static volatile String sTestAccessToken = "local-facebook-token";
	/** Friends of the local test account, id to name, in the order the friends request lists them. */
	public static final Map<String, String> sTestFriends = new LinkedHashMap<String, String>();

	private static Session sActiveSession;

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private final List<String> mPermissions = new ArrayList<String>();
	private volatile SessionState mState = SessionState.CREATED;
	private volatile String mAccessToken;

	public Session(Context context) {
	}

	public static synchronized Session getActiveSession() {
		return sActiveSession;
	}

	public static synchronized void setActiveSession(Session session) {
		sActiveSession = session;
	}

	public boolean isOpened() {
		return mState.isOpened();
	}

	public boolean isClosed() {
		return mState.isClosed();
	}

	public SessionState getState() {
		return mState;
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	/** The grants are kept here, so they are always current. */
	public void refreshPermissions() {
	}

	/** The test account declines nothing. */
	public List<String> getDeclinedPermissions() {
		return new ArrayList<String>();
	}

	public synchronized boolean isPermissionGranted(String permission) {
		return mPermissions.contains(permission);
	}

	/**
	 * Signs in with no activity or user step: once the main looper runs, it reports OPENED with
	 * sTestAccessToken, or CLOSED_LOGIN_FAILED when that token is null. The Facebook SDK instead
	 * opens a login activity or dialog and waits for its result.
	 */
	public void openForRead(final OpenRequest request) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				String token = sTestAccessToken;
				if (token == null) {
					change(SessionState.CLOSED_LOGIN_FAILED, null, request, new Exception("no local test account"));
				} else {
					change(SessionState.OPENED, token, request, null);
				}
			}
		});
	}

	public void requestNewReadPermissions(NewPermissionsRequest request) {
		requestNewPermissions(request);
	}

	public void requestNewPublishPermissions(NewPermissionsRequest request) {
		requestNewPermissions(request);
	}

	/**
	 * Grants every requested permission once the main looper runs, reporting OPENED_TOKEN_UPDATED
	 * with the same token. The SDK instead asks the user through an activity, and the user may
	 * decline.
	 */
	private void requestNewPermissions(final NewPermissionsRequest request) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				change(SessionState.OPENED_TOKEN_UPDATED, mAccessToken, request, null);
			}
		});
	}

	private void change(SessionState state, String token, AuthorizationRequest request, Exception exception) {
		synchronized (this) {
			if (state.isOpened()) {
				for (String permission : request.mPermissions) {
					if (!mPermissions.contains(permission)) {
						mPermissions.add(permission);
					}
				}
			}
			mAccessToken = token;
			mState = state;
		}
		if (request.mCallback != null) {
			request.mCallback.call(this, state, exception);
		}
	}

	public synchronized void closeAndClearTokenInformation() {
		mPermissions.clear();
		mAccessToken = null;
		mState = SessionState.CLOSED;
	}

	/** The stand-in starts no sign-in activity, so no result is ever its own. */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	static class AuthorizationRequest {
		List<String> mPermissions = new ArrayList<String>();
		StatusCallback mCallback;
	}

	public static class NewPermissionsRequest extends AuthorizationRequest {
		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			mPermissions = permissions;
		}

		public NewPermissionsRequest(Activity activity, String... permissions) {
			this(activity, Arrays.asList(permissions));
		}

		public NewPermissionsRequest setCallback(StatusCallback callback) {
			mCallback = callback;
			return this;
		}
	}

	public static class OpenRequest extends AuthorizationRequest {
		public OpenRequest(Activity activity) {
		}

		public OpenRequest setPermissions(List<String> permissions) {
			mPermissions = permissions;
			return this;
		}

		public OpenRequest setPermissions(String... permissions) {
			return setPermissions(Arrays.asList(permissions));
		}

		public OpenRequest setCallback(StatusCallback callback) {
			mCallback = callback;
			return this;
		}
	}
}
