// Stand-in for Facebook SDK 3.x FacebookRequestError: why a Graph request failed.
package com.facebook;

public class FacebookRequestError {

	private final String mErrorMessage;

	FacebookRequestError(String errorMessage) {
		mErrorMessage = errorMessage;
	}

	@Override
	public String toString() {
		return mErrorMessage;
	}
}
