/*
 * Contract for loading a typed Configuration object; reading may fail with any exception.
 */
package nl.obrorex.codex.configuration.reader;

import nl.obrorex.codex.configuration.Configuration;

public interface ConfigurationReader<T extends Configuration> {
  public T read() throws Exception;
}
