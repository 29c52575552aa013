package nl.obrorex.codex.lang;

/**
 * Implement this interface to receive a callback.
 * @param <Type> The data type that is passed on success.
 */
public interface Callback<Type> {
  /**
   * The operation concerning this callback was a success.
   * @param data The data that is passed.
   */
  void onSuccess(Type data);

  /**
   * The operation concerning this callback was a failure.
   * @param throwable The throwable that shows what type of failure this was.
   */
  void onFailure(Throwable throwable);
}
