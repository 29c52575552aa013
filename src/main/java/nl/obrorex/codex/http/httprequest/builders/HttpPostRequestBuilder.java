package nl.obrorex.codex.http.httprequest.builders;

import nl.obrorex.codex.http.httprequest.HttpRequestBuilderBase;

import org.apache.http.client.methods.HttpPost;

/**
 * Helper class for working with an HttpPost.
 */
public class HttpPostRequestBuilder extends HttpRequestBuilderBase
{
	/**
	 * Parameters have no effect here; the body must be set with setEntity().
	 */
	public HttpPostRequestBuilder(String url)
	{
		super(new HttpPost(url));
	}
}
