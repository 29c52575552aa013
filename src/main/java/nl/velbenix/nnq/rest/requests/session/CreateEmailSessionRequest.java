/*
 * Builds a POST call that opens a session from an email and password, sending the action, the
 * email and a digest of the password as UTF-8 text parts of a multipart body rather than as URL
 * parameters.
 */
package nl.velbenix.nnq.rest.requests.session;

import android.content.Context;

import java.nio.charset.Charset;

import nl.obrorex.codex.http.httprequest.HttpRequest;
import nl.obrorex.codex.http.httprequest.HttpRequestBuilder;
import nl.obrorex.codex.security.crypto.Crypto;
import nl.velbenix.nnq.rest.NnqRestRequest;

import org.apache.http.entity.mime.MultipartEntityBuilder;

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
        // Only this value is sent, not mPassword: a fixed string is appended to the password and
        // the result is passed through Crypto.sha1Hex, so any check against it needs the same
        // suffix and digest.
        final String password_hash = Crypto.sha1Hex(mPassword + "YOUR_PASSWORD_SALT");
        // Sent as a form in the body, so the credentials stay out of the URL and the logs that keep it.
        builder.setEntity(MultipartEntityBuilder.create().setCharset(Charset.forName("UTF-8")).setStrictMode().addTextBody("action", "session.create")
                .addTextBody("email", mEmail).addTextBody("password", password_hash).build());
        return builder;
    }

}
