package nl.velbenix.nnq.rest.requests.session;

import android.content.Context;

import nl.obrorex.codex.http.httprequest.HttpRequest;
import nl.obrorex.codex.http.httprequest.HttpRequestBuilder;
import nl.obrorex.codex.security.crypto.Crypto;
import nl.velbenix.nnq.rest.NnqRestRequest;

public class CreateEmailSessionRequest extends NnqRestRequest {

    private final String mEmail, mPassword;

    public CreateEmailSessionRequest (final Context context, final String email, final String password) {
        super(context, HttpRequest.Method.GET);
        mEmail = email;
        mPassword = password;
    }

    @Override
    protected HttpRequestBuilder getHttpRequestBuilder () throws Exception {
        final HttpRequestBuilder builder = super.getHttpRequestBuilder();
        final String password_hash = Crypto.sha1Hex(mPassword + "YOUR_PASSWORD_SALT");
        builder.addParameter("action", "session.create").addParameter("email", mEmail).addParameter("password", password_hash);
        return builder;
    }

}
