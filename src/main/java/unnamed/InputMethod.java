package unnamed;

import android.os.Bundle;

/** Answers the request bundles that a client of a {@link BaseInputService} sends. */
public interface InputMethod {
  /** Returns the reply to {@code request}, or null when there is none. */
  Bundle handleRequest(Bundle request);
}
