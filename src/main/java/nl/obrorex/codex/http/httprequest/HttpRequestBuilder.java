package nl.obrorex.codex.http.httprequest;

import org.apache.http.HttpEntity;

/**
 * Interface for a HttpRequestBuilder.
 *
 */
public interface HttpRequestBuilder
{
	/**
	 * Set a header for the request.
	 * Some important ones:
	 *  Content-Type
	 *	Content-Length
	 *	Cookie
	 * @param name
	 * @param value
	 * @return The HttpRequestBuilder
	 */
	public HttpRequestBuilder setHeader(String name, String value);

	/**
	 * Add a parameter for the request.
	 * <p/>
	 * NOTE that this has no effect on POST/PUT requests! (For those use setEntity())
	 * @param name
	 * @param value Value that === null will not be added.
	 * @return The HttpRequestBuilder
	 */
	public HttpRequestBuilder addParameter(String name, Object value);

	/**
	 * Set the HTTP entity for a POST/PUT request.
	 * @return The HttpRequestBuilder
	 */
	public HttpRequestBuilder setEntity(HttpEntity httpEntity);

	/**
	 * Set the Basic Authentication for the request.
	 * @return The HttpRequestBuilder
	 */
	public HttpRequestBuilder setBasicAuthentication(String username, String password);

	/**
	 * Build the (perhaps configured) HttpRequestBuilder into a HttpRequest.
	 * @return The HttpRequest
	 */
	public HttpRequest build();

} // class
