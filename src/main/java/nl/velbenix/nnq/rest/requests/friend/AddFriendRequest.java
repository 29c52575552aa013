/*
 * Asks the server, by GET, to add a friend. The common builder is extended with the session id
 * header, the friends.add action and the friend's user id.
 */
package nl.velbenix.nnq.rest.requests.friend;

import android.content.Context;

import nl.obrorex.codex.http.httprequest.HttpRequest;
import nl.obrorex.codex.http.httprequest.HttpRequestBuilder;
import nl.obrorex.codex.security.session.Session;
import nl.velbenix.nnq.rest.NnqRestRequest;

public class AddFriendRequest extends NnqRestRequest {

    private final Session mSession;
    private final int mFriendUserId;

    public AddFriendRequest(Context context, Session session, int friendUserId) {
        super(context, HttpRequest.Method.GET);
        mSession = session;
        mFriendUserId = friendUserId;
    }

    @Override
    protected HttpRequestBuilder getHttpRequestBuilder() throws Exception {
        // Calling the parent first keeps the os and client_version parameters. mSession must be
        // non-null, because its id is read here when the request is built.
        final HttpRequestBuilder request_builder = super.getHttpRequestBuilder();
        request_builder
            .setHeader("NNQ-Session", mSession.getId())
            .addParameter("action", "friends.add")
            .addParameter("friend_id", mFriendUserId);
        return request_builder;
    }

}
