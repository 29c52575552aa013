/*
 * Builds a GET call with action user.search, sending the session id in the NNQ-Session header and
 * the filter text as the searchterm parameter.
 */
package nl.velbenix.nnq.rest.requests.user;

import android.content.Context;

import nl.obrorex.codex.http.httprequest.HttpRequest;
import nl.obrorex.codex.http.httprequest.HttpRequestBuilder;
import nl.obrorex.codex.security.session.Session;
import nl.velbenix.nnq.rest.NnqRestRequest;

public class SearchUserRequest extends NnqRestRequest {

    private final Session mSession;
    /**
     * Sent unchanged as searchterm; this class neither trims it nor skips it when empty.
     */
    private final String mFilter;

    public SearchUserRequest (final Context context, final Session session, final String filter) {
        super(context, HttpRequest.Method.GET);
        mSession = session;
        mFilter = filter;
    }

    @Override
    protected HttpRequestBuilder getHttpRequestBuilder() throws Exception {
        final HttpRequestBuilder builder = super.getHttpRequestBuilder();
        builder.setHeader("NNQ-Session", mSession.getId()).addParameter("action", "user.search").addParameter("searchterm", mFilter);
        return builder;
    }
}
