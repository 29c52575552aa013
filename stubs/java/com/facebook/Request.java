// Stand-in for Facebook SDK 3.x Request: the "my friends" Graph request, answered from the local test account's friends (Session.sTestFriends).
package com.facebook;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Request {

	private final Session mSession;
	private final GraphUserListCallback mCallback;

	private Request(Session session, GraphUserListCallback callback) {
		mSession = session;
		mCallback = callback;
	}

	public static Request newMyFriendsRequest(Session session, GraphUserListCallback callback) {
		return new Request(session, callback);
	}

	/**
	 * Answers from Session.sTestFriends, or with an error for a missing or unopened session,
	 * without the network call that the SDK makes to the Graph API.
	 */
	public Response executeAndWait() {
		Response response;
		List<GraphUser> users = null;
		if (mSession == null || !mSession.isOpened()) {
			response = new Response(null, new FacebookRequestError("An active access token must be used"));
		} else {
			users = new ArrayList<GraphUser>();
			for (Map.Entry<String, String> friend : Session.sTestFriends.entrySet()) {
				GraphUser user = new GraphUser();
				user.setProperty("id", friend.getKey());
				user.setProperty("name", friend.getValue());
				users.add(user);
			}
			GraphObject graphObject = new GraphObject();
			graphObject.setProperty("data", users);
			response = new Response(graphObject, null);
		}
		if (mCallback != null) {
			mCallback.onCompleted(users, response);
		}
		return response;
	}

	public interface GraphUserListCallback {
		void onCompleted(List<GraphUser> users, Response response);
	}
}
