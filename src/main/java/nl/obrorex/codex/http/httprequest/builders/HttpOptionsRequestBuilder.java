package nl.obrorex.codex.http.httprequest.builders;

import nl.obrorex.codex.http.httprequest.HttpRequestBuilderBase;

import org.apache.http.client.methods.HttpOptions;

/**
 * Helper class for working with an HttpOptions.
 */
public class HttpOptionsRequestBuilder extends HttpRequestBuilderBase
{
	/**
	 * Parameters added to this builder are never sent.
	 */
	public HttpOptionsRequestBuilder(String url)
	{
		super(new HttpOptions(url));
	}
}
