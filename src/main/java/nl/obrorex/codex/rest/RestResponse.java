/*
 * Parsed reply: RestRequest treats isOk false as failure, passing getError on.
 */
package nl.obrorex.codex.rest;

import nl.obrorex.codex.error.CustomError;

public interface RestResponse {
  boolean isOk();
  <T> T getData(Class<T> classObject);
  CustomError getError();
}
