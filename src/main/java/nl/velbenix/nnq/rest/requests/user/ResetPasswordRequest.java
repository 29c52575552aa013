/*
 * Builds a GET call with action user.resetPassword that sends only an email address as a parameter
 * and needs no session.
 */
package nl.velbenix.nnq.rest.requests.user;

import android.content.Context;

import nl.obrorex.codex.http.httprequest.HttpRequest;
import nl.obrorex.codex.http.httprequest.HttpRequestBuilder;
import nl.velbenix.nnq.rest.NnqRestRequest;

public class ResetPasswordRequest extends NnqRestRequest {

    private final String mEmail;

    public ResetPasswordRequest (final Context context, final String email) {
        super(context, HttpRequest.Method.GET);
        mEmail = email;
    }

    @Override
    protected HttpRequestBuilder getHttpRequestBuilder() throws Exception {
        final HttpRequestBuilder builder = super.getHttpRequestBuilder();
       // The email is passed as given; nothing here checks it for null or empty.
       builder.addParameter("action", "user.resetPassword").addParameter("email", mEmail);
        return builder;
    }
}
