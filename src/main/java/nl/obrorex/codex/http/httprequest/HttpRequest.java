package nl.obrorex.codex.http.httprequest;

import android.content.Context;
import android.os.Looper;

import java.io.IOException;

import nl.obrorex.codex.error.CustomError;
import nl.obrorex.codex.http.httprequest.builders.HttpDeleteRequestBuilder;
import nl.obrorex.codex.http.httprequest.builders.HttpGetRequestBuilder;
import nl.obrorex.codex.http.httprequest.builders.HttpOptionsRequestBuilder;
import nl.obrorex.codex.http.httprequest.builders.HttpPostRequestBuilder;
import nl.obrorex.codex.http.httprequest.builders.HttpPutRequestBuilder;
import nl.obrorex.codex.utils.IntentUtils;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper class for working (GET, POST..) with a HttpClient.
 * <p/>
 * Remember to add the 'INTERNET' permission to your AndroidManifest!
 */
public class HttpRequest
{
	private static final Logger sLogger = LoggerFactory.getLogger(HttpRequest.class);

	// Intent that is broadcast just before the request starts.
	public static final String BROADCAST_ACTION_BEGIN = HttpRequest.class.getName() + ".BEGIN";
	// Intent that is broadcast just after the request has failed.
	public static final String BROADCAST_ACTION_FAILURE = HttpRequest.class.getName() + ".FAILURE";
	// Intent that is broadcast just after the request has succeeded.
	public static final String BROADCAST_ACTION_SUCCESS = HttpRequest.class.getName() + ".SUCCESS";
	// Intent that is broadcast just after the request has ended.
	public static final String BROADCAST_ACTION_END = HttpRequest.class.getName() + ".END";

	/**
	 * Stored and returned by getHttpClient(), but executeSynchronous() runs the request on its own
	 * new DefaultHttpClient instead.
	 */
	private final HttpClient mHttpClient;
	private final HttpRequestBase mHttpRequestBase;

	public enum Method
	{
		GET,
		POST,
		PUT,
		DELETE,
		OPTIONS
	}

	/**
	 * Interface definition for a callback to be invoked when a HttpRequest has completed.
	 */
	public interface ResultListener
	{
		/**
		 * Called on success of a HttpRequest
		 * @param response The HttpResponse
		 */
		public void onHttpRequestSuccess(HttpResponse response);

		/**
		 * Called on failure of a HttpRequest
		 * @param response Optional HttpResponse
		 */
		public void onHttpRequestFailure(HttpResponse response, CustomError error);
	}

	/**
	 * Throws unless called on the main thread, so builders must also be built there.
	 */
	public HttpRequest(HttpClient httpClient, HttpRequestBase httpRequestBase)
	{
		mHttpClient = httpClient;
		mHttpRequestBase = httpRequestBase;

		// Make sure we were created on the main thread
		if (Looper.myLooper() != Looper.getMainLooper())
		{
			throw new RuntimeException("must create HttpRequest on the main thread");
		}
	}

	public HttpClient getHttpClient()
	{
		return mHttpClient;
	}

	public HttpRequestBase getHttpRequestBase()
	{
		return mHttpRequestBase;
	}

	/**
	 * Executes the HttpRequest synchronously, returning the HttpResponse.
	 * @param context The Context
	 * @return The HttpResponse (or null if we couldn't connect)
	 */
	public HttpResponse execute(Context context)
	{
		return executeSynchronous(context, null);
	}

	/**
	 * Executes the HttpRequest asynchronously, in a separate thread.
	 * @param context The Context
	 * @param resultListener Optional ResultListener that is called on success|failure
	 */
	public void execute(final Context context, final ResultListener resultListener)
	{
		new Thread(new Runnable() {
			@Override
			public void run() {
				executeSynchronous(context, resultListener);
			}
		}).start();
	}

	/**
	 * Order is BEGIN, then SUCCESS or FAILURE, then END. On an IOException, END goes out before
	 * FAILURE.
	 */
	private HttpResponse executeSynchronous(Context context, ResultListener resultListener)
	{
		HttpResponse http_response = null;
		try
		{
			IntentUtils.broadcast(context, BROADCAST_ACTION_BEGIN);

			if (sLogger.isDebugEnabled())
			{
				sLogger.debug(String.format("request start: '%s'", mHttpRequestBase.getURI().toString()));
			}

			HttpClient http_client = new DefaultHttpClient();
			// Uses a fresh client rather than mHttpClient, so settings on that client have no
			// effect here.
			http_response = http_client.execute(mHttpRequestBase);

			if (http_response == null)
			{
				// Sends a null response down the same path as a connection error.
				throw new IOException(); // jump into the catch block
			}

			if (sLogger.isDebugEnabled())
			{
				sLogger.debug(String.format("request finished: '%s' (response code: %d)",
						mHttpRequestBase.getURI().toString(),
						http_response.getStatusLine().getStatusCode()));
			}

			// Handle success (any 2xx status, such as 201 or 204)
			if (http_response.getStatusLine().getStatusCode() / 100 == 2)
			{
				handleSuccess(context, http_response, resultListener);
			}
			// Handle failure
			else
			{
				CustomError error = new CustomError()
						.setCategory(CustomError.Category.TECHNICAL)
						.setCode(http_response.getStatusLine().getStatusCode())
						.setMessage("request failed (status code)")
						.setLocalizedMessage("de server kon het verzoek niet afhandelen");
				handleFailure(context, http_response, resultListener, error);
			}

			IntentUtils.broadcast(context, BROADCAST_ACTION_END);
		}
		catch (IOException e)
		{
			IntentUtils.broadcast(context, BROADCAST_ACTION_END);

			CustomError error = new CustomError()
					.setCategory(CustomError.Category.TECHNICAL)
					.setMessage("connection error")
					.setLocalizedMessage("connectie mislukt");
			handleFailure(context, http_response, resultListener, error);
			// A response from a failed read is still passed to the listener but not returned to
			// the caller.
			http_response = null;
		}

		return http_response;
	}

	/**
	 * Logs at warn level but only when debug is enabled. A null error is logged as "unknown
	 * error".
	 */
	protected void handleFailure(Context context, HttpResponse response, ResultListener resultListener, CustomError error)
	{
		if (sLogger.isDebugEnabled())
		{
			String s = "unknown error";
			if (error != null && error.getMessage() != null)
			{
				s = error.getMessage();
			}
			sLogger.warn(String.format("request failed: '%s' (%s)", mHttpRequestBase.getURI().toString(), s));
		}

		if (resultListener != null)
		{
			resultListener.onHttpRequestFailure(response, error);
		}

		IntentUtils.broadcast(context, BROADCAST_ACTION_FAILURE, error);
	}

	protected void handleSuccess(Context context, HttpResponse response, ResultListener resultListener)
	{
		if (resultListener != null)
		{
			resultListener.onHttpRequestSuccess(response);
		}

		IntentUtils.broadcast(context, BROADCAST_ACTION_SUCCESS);
	}

	/**
	 * Create a new HttpRequestBuilder with given method.
	 * @param method The HTTP method (GET, POST)
	 * @param url The full URL
	 * @return The HttpRequestBuilder
	 */
	public static HttpRequestBuilder create(
			Method method,
			final String url)
	{
		switch (method)
		{
			case GET:
				return new HttpGetRequestBuilder(url);

			case POST:
				return new HttpPostRequestBuilder(url);

			case PUT:
				return new HttpPutRequestBuilder(url);

			case DELETE:
				return new HttpDeleteRequestBuilder(url);

			case OPTIONS:
				return new HttpOptionsRequestBuilder(url);

			default:
				throw new RuntimeException("unsupported Method in HttpRequestBuilder create()");
		}
	}

} // class
