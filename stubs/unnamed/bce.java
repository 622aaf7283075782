package unnamed;

/**
 * Stand-in for Guava's FutureCallback, written from its callers: {@code a(result)} is called when
 * the future succeeds, {@code a(failure)} when it fails.
 */
public interface bce<V> {
  void a(V result);

  void a(Throwable failure);
}
