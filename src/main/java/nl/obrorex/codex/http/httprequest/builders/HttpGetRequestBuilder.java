/*
 * Builds GET requests and is the only shown builder that uses the collected parameters, turning
 * them into a query string at build time.
 */
package nl.obrorex.codex.http.httprequest.builders;

import java.net.URI;
import java.util.ArrayList;

import nl.obrorex.codex.http.httprequest.HttpRequest;
import nl.obrorex.codex.http.httprequest.HttpRequestBuilderBase;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;

/**
 * Helper class for working with an HttpGet.
 */
public class HttpGetRequestBuilder extends HttpRequestBuilderBase
{
	public HttpGetRequestBuilder(String url)
	{
		super(new HttpGet(url));
	}

	/**
	 * Add the parameters to the GET URI.
	 */
	@Override
	public HttpRequest build()
	{
		ArrayList<NameValuePair> parameters = getParameters();
		if (parameters != null)
		{
			String base_uri = getHttpRequestBase().getURI().toString();
			String params_string = URLEncodedUtils.format(getParameters(), "utf-8");
			URI uri = URI.create(base_uri + "?" + params_string);
			getHttpRequestBase().setURI(uri);
		}
		return super.build();
	}
}
