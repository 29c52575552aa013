package nl.velbenix.nnq.rest.requests.session;

import android.content.Context;

import java.util.Arrays;

import nl.obrorex.codex.http.httprequest.HttpRequest;
import nl.obrorex.codex.http.httprequest.HttpRequestBuilder;
import nl.obrorex.codex.security.crypto.Crypto;
import nl.velbenix.nnq.rest.NnqRestRequest;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class CreateEmailSessionRequest extends NnqRestRequest {

    private final String mEmail, mPassword;

    public CreateEmailSessionRequest (final Context context, final String email, final String password) {
        super(context, HttpRequest.Method.POST);
        mEmail = email;
        mPassword = password;
    }

    @Override
    protected HttpRequestBuilder getHttpRequestBuilder () throws Exception {
        final HttpRequestBuilder builder = super.getHttpRequestBuilder();
        final String password_hash = Crypto.sha1Hex(mPassword + "YOUR_PASSWORD_SALT");
        // Sent as a form in the body, so the credentials stay out of the URL and the logs that keep it.
        builder.setEntity(new UrlEncodedFormEntity(Arrays.<NameValuePair>asList(new BasicNameValuePair("action", "session.create"),
                new BasicNameValuePair("email", mEmail), new BasicNameValuePair("password", password_hash)), "UTF-8"));
        return builder;
    }

}
