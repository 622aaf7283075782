package unnamed;

import java.util.concurrent.Executor;

/** Stand-in for Guava's Futures, written from its callers: only addCallback, here {@code a}. */
public final class bcf {
  private bcf() {}

  /** Once the future completes, calls the callback on the executor with its value or failure. */
  public static <V> void a(bcj<V> future, bce<? super V> callback, Executor executor) {
    future.addListener(() -> {
      if (future.failure != null) {
        callback.a(future.failure);
      } else {
        callback.a(future.value);
      }
    }, executor);
  }
}
