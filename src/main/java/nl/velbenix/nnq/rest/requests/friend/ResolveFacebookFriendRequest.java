/*
 * Sends Facebook user ids by GET under the friends.resolveFacebookIds action, together with the
 * session header and the common parameters.
 */
package nl.velbenix.nnq.rest.requests.friend;

import android.content.Context;

import nl.obrorex.codex.http.httprequest.HttpRequest;
import nl.obrorex.codex.http.httprequest.HttpRequestBuilder;
import nl.obrorex.codex.security.session.Session;
import nl.velbenix.nnq.rest.NnqRestRequest;

public class ResolveFacebookFriendRequest extends NnqRestRequest {

    private final Session mSession;
    private final String[] mFacebookUserIds;

    public ResolveFacebookFriendRequest(Context context, Session session, String[] facebookUserIds) {
        super(context, HttpRequest.Method.GET);
        mSession = session;
        mFacebookUserIds = facebookUserIds;
    }

    @Override
    protected HttpRequestBuilder getHttpRequestBuilder() throws Exception {
        final HttpRequestBuilder request_builder = super.getHttpRequestBuilder();
        request_builder
            .setHeader("NNQ-Session", mSession.getId())
            .addParameter("action", "friends.resolveFacebookIds");
        // Each id becomes a repeated ids[] parameter in array order, so {"12","34"} gives ids[]=12
        // and ids[]=34. An empty array sends the action with no ids, and a null array throws here.
        for (String facebook_user_id : mFacebookUserIds)
            request_builder.addParameter("ids[]", facebook_user_id);
        return request_builder;
    }

}
