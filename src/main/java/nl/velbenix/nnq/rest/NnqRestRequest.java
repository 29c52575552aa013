/*
 * Base for every server request below: the builder made here targets Constants.sServerUrl with the
 * HTTP method given at construction and adds the Android release and the app version code. The
 * subclasses shown call super.getHttpRequestBuilder() first and then add their session header,
 * action and payload. Each reply is wrapped in an NnqRestResponse.
 */
package nl.velbenix.nnq.rest;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import nl.obrorex.codex.http.httprequest.HttpRequest;
import nl.obrorex.codex.http.httprequest.HttpRequestBuilder;
import nl.obrorex.codex.rest.RestRequest;
import nl.obrorex.codex.rest.RestResponse;
import nl.velbenix.nnq.Constants;

import org.apache.http.HttpResponse;

public class NnqRestRequest extends RestRequest {
    
    private final HttpRequest.Method mHttpMethod;

    public NnqRestRequest(Context context, HttpRequest.Method method) {
        super(context);
        mHttpMethod = method;
    }

    @Override
    protected RestResponse createRestResponse(final HttpResponse httpResponse) throws Exception {
        // Each reply is parsed in the NnqRestResponse constructor, so a body that is not a JSON
        // object makes this call throw.
        return new NnqRestResponse(httpResponse);
    }

    @Override
    protected HttpRequestBuilder getHttpRequestBuilder() throws Exception {

        // Determine the version code of the app
        int version_code = -1;
        try {
            // If the package lookup throws, the exception is swallowed and client_version is sent
            // as -1.
            final PackageInfo package_info = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            version_code = package_info.versionCode;
        }
        catch (Exception ex) {
            // Ignore
        }

        // The os parameter is the word Android, a space, then Build.VERSION.RELEASE.
        return HttpRequest.create(mHttpMethod, Constants.sServerUrl)
            .addParameter("os", "Android " + Build.VERSION.RELEASE)
            .addParameter("client_version", version_code);
        
    }

}
