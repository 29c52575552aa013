/*
 * Wraps one Apache request object and configures it in place through chained setters, each
 * returning this. Headers, Basic auth and the entity are written straight onto the wrapped
 * request, while parameters are only collected in a list that subclasses may read through
 * getParameters(). build() passes that same request object to a new HttpRequest, so later setter
 * calls still change the built request.
 */
package nl.obrorex.codex.http.httprequest;

import android.util.Base64;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class HttpRequestBuilderBase implements HttpRequestBuilder
{
	private static final Logger sLogger = LoggerFactory.getLogger(HttpRequestBuilderBase.class);

	private final HttpRequestBase mHttpRequestBase;
	/**
	 * Stays null until the first addParameter() call, so getParameters() returns null when no
	 * parameter was ever added.
	 */
	private ArrayList<NameValuePair> mParameters;

	protected HttpRequestBuilderBase(HttpRequestBase httpRequestBase)
	{
		mHttpRequestBase = httpRequestBase;
	}

	/**
	 * Set the Basic Authentication for the request.
	 */
	@Override
	public HttpRequestBuilder setBasicAuthentication(String username, String password)
	{
		// For "user" and "pw" this gives "user:pw", sent as "Basic " plus its Base64 form; NO_WRAP
		// keeps line breaks out of the header value.
		String secret = username + ":" + password;
		String encoded_secret = Base64.encodeToString(secret.getBytes(), Base64.NO_WRAP);
		String auth_header = String.format("Basic %s", encoded_secret);
		getHttpRequestBase().setHeader("Authorization", auth_header);
		return this;
	}

	/**
	 * Set a header for the request.
	 * Some important ones:
	 *  Content-Type
	 *	Content-Length
	 *	Cookie
	 */
	@Override
	public HttpRequestBuilder setHeader(String name, String value)
	{
		mHttpRequestBase.setHeader(name, value);
		return this;
	}

	/**
	 * Add a parameter for the request.
	 * <p/>
	 * NOTE that this has no effect on POST/PUT requests! Use setEntity() instead.
	 */
	@Override
	public HttpRequestBuilder addParameter(String name, Object value)
	{
		if (mParameters == null)
		{
			mParameters = new ArrayList<NameValuePair>();
		}
		// The list is created before this check, so adding only null values leaves getParameters()
		// non-null but empty.
		if (value != null)
		{
			mParameters.add(new BasicNameValuePair(name, value.toString()));
		}
		return this;
	}

	@Override
	public HttpRequestBuilder setEntity(HttpEntity httpEntity)
	{
		// Among the shown builders, only POST and PUT requests take an entity; any other request
		// logs an error and keeps no body, and the builder is still returned.
		if (HttpEntityEnclosingRequest.class.isInstance(getHttpRequestBase()))
		{
			HttpEntityEnclosingRequest entity_request_base = (HttpEntityEnclosingRequest) getHttpRequestBase();
			entity_request_base.setEntity(httpEntity);
		}
		else
		{
			sLogger.error("setEntity not supported with " + getHttpRequestBase().getClass().getName());
		}
		return this;
	}

	@Override
	public HttpRequest build()
	{
		// HttpRequest's constructor throws unless it runs on the main thread, so build() must be
		// called there too.
		return new HttpRequest(new DefaultHttpClient(), getHttpRequestBase());
	}

	protected HttpRequestBase getHttpRequestBase()
	{
		return mHttpRequestBase;
	}

	protected ArrayList<NameValuePair> getParameters()
	{
		return mParameters;
	}
}
