package nl.obrorex.codex.http.httprequest.builders;

import nl.obrorex.codex.http.httprequest.HttpRequestBuilderBase;

import org.apache.http.client.methods.HttpPut;

/**
 * Helper class for working with an HttpPut.
 */
public class HttpPutRequestBuilder extends HttpRequestBuilderBase
{
	/**
	 * Parameters have no effect here; the body must be set with setEntity().
	 */
	public HttpPutRequestBuilder(String url)
	{
		super(new HttpPut(url));
	}
}
