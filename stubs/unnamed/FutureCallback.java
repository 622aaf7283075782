package unnamed;

/**
 * Stand-in for Guava's FutureCallback, written from its callers: {@code onSuccess(result)} is
 * called when the future succeeds, {@code onFailure(failure)} when it fails.
 */
public interface FutureCallback<V> {
  void onSuccess(V result);

  void onFailure(Throwable failure);
}
