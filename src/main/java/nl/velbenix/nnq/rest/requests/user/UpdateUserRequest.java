/*
 * Builds a POST call with action user.update whose UTF-8 multipart body carries only the fields
 * the caller filled in, plus the session id in the NNQ-Session header. Unlike in
 * CreateUserRequest, email, password and nickname are each optional here.
 */
package nl.velbenix.nnq.rest.requests.user;

import android.content.Context;

import java.io.File;
import java.nio.charset.Charset;

import nl.obrorex.codex.http.httprequest.HttpRequest;
import nl.obrorex.codex.http.httprequest.HttpRequestBuilder;
import nl.obrorex.codex.security.session.Session;
import nl.velbenix.nnq.rest.NnqRestRequest;

import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;

public class UpdateUserRequest extends NnqRestRequest {

    private final String mEmail;
    private final String mPassword;
    private final String mNickname;
    private final Session mSession;
    private final File mImageFile;

    public UpdateUserRequest (final Context context, final Session session, final String email, final String password, final String nickname, final File imageFile) {
        super(context, HttpRequest.Method.POST);
        mEmail = email;
        mPassword = password;
        mNickname = nickname;
        mSession = session;
        mImageFile = imageFile;
    }

    @Override
    protected HttpRequestBuilder getHttpRequestBuilder() throws Exception {
        final HttpRequestBuilder request_builder = super.getHttpRequestBuilder();
        final MultipartEntityBuilder entity_builder = MultipartEntityBuilder.create();
        entity_builder.setCharset(Charset.forName("UTF-8")).setStrictMode().addTextBody("action", "user.update");
        // Null and empty strings are both left out of the body; for example email "", password
        // null and nickname "kim" yield only the action and nickname parts.
        if (mEmail != null && !mEmail.isEmpty()) entity_builder.addTextBody("email", mEmail);
        if (mPassword != null && !mPassword.isEmpty()) entity_builder.addTextBody("password", mPassword);
        if (mNickname != null && !mNickname.isEmpty()) entity_builder.addTextBody("nickname", mNickname);
        // A null image file sends no avatar part, the same rule as in CreateUserRequest.
        if(mImageFile != null) entity_builder.addPart("avatar", new FileBody(mImageFile));
        // The header and entity are set on the base builder last, after every optional part has
        // been decided.
        request_builder.setHeader("NNQ-Session", mSession.getId()).setEntity(entity_builder.build());
        return  request_builder;
    }

}
