package unnamed;

import java.util.concurrent.Executor;

/** Stand-in for Guava's Futures, written from its callers: only addCallback. */
public final class Futures {
  private Futures() {}

  /** Once the future completes, calls the callback on the executor with its value or failure. */
  public static <V> void addCallback(
      ListenableFuture<V> future, FutureCallback<? super V> callback, Executor executor) {
    future.addListener(() -> {
      if (future.failure != null) {
        callback.onFailure(future.failure);
      } else {
        callback.onSuccess(future.value);
      }
    }, executor);
  }
}
