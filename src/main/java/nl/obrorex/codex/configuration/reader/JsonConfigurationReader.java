/*
 * Loads a Configuration subclass by parsing JSON from an Android raw resource with Jackson. The
 * resulting type is the class given at construction.
 */
package nl.obrorex.codex.configuration.reader;

import android.content.Context;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.InputStream;

import nl.obrorex.codex.configuration.Configuration;

public class JsonConfigurationReader <T extends Configuration> implements ConfigurationReader<T> {

  private final Context mContext;
  private final Class<T> mClassObject;
  private final int mRawResourceId;

  public JsonConfigurationReader(Context context, Class<T> classObject, int rawResourceId) {
    mContext = context;
    mClassObject = classObject;
    mRawResourceId = rawResourceId;
  }

  @Override
  public T read() throws Exception {
    // Each read opens the resource again and uses a fresh ObjectMapper, so every call parses the
    // file from the start.
    InputStream input_stream = mContext.getResources().openRawResource(mRawResourceId);
    ObjectMapper mapper = new ObjectMapper();
    return mapper.readValue(input_stream, mClassObject);
  }
}
