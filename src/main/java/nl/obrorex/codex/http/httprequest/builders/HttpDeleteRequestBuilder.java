package nl.obrorex.codex.http.httprequest.builders;

import nl.obrorex.codex.http.httprequest.HttpRequestBuilderBase;

import org.apache.http.client.methods.HttpDelete;

/**
 * Helper class for working with an HttpDelete.
 */
public class HttpDeleteRequestBuilder extends HttpRequestBuilderBase
{
	/**
	 * Parameters added to this builder are never sent.
	 */
	public HttpDeleteRequestBuilder(String url)
	{
		super(new HttpDelete(url));
	}
}
