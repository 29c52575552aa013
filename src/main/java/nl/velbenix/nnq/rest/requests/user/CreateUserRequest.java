/*
 * Builds a POST call with action user.create whose body is a UTF-8 multipart form holding the
 * nickname, email and password as text parts and, when an image file is given, that file as the
 * avatar part.
 */
package nl.velbenix.nnq.rest.requests.user;

import android.content.Context;

import java.io.File;
import java.nio.charset.Charset;

import nl.obrorex.codex.http.httprequest.HttpRequest;
import nl.obrorex.codex.http.httprequest.HttpRequestBuilder;
import nl.velbenix.nnq.rest.NnqRestRequest;

import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;

public class CreateUserRequest extends NnqRestRequest {

    private final String mEmail;
    private final String mPassword;
    private final String mNickname;
    private final File mImageFile;

    public CreateUserRequest (final Context context, final String email, final String password, final String nickname, final File imageFile) {
        super(context, HttpRequest.Method.POST);
        mEmail = email;
        mPassword = password;
        mNickname = nickname;
        mImageFile = imageFile;
    }

    @Override
    protected HttpRequestBuilder getHttpRequestBuilder () throws Exception {
        final HttpRequestBuilder request_builder = super.getHttpRequestBuilder();
        final MultipartEntityBuilder entity_builder = MultipartEntityBuilder.create();
        // The class holds no Session, so no NNQ-Session header is set; the text parts go in the
        // order action, nickname, email, password.
        entity_builder.setCharset(Charset.forName("UTF-8")).setStrictMode().addTextBody("action", "user.create").addTextBody("nickname", mNickname)
                .addTextBody("email", mEmail).addTextBody("password", mPassword);
        // FileBody reads the file when the entity is written out, so the file must still exist
        // when the request is sent, not only when it is built.
        if (mImageFile != null) entity_builder.addPart("avatar", new FileBody(mImageFile));
        request_builder.setEntity(entity_builder.build());
        return request_builder;
    }

}
