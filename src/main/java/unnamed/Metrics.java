package unnamed;

import android.util.Log;

import java.util.Arrays;

/** Logs usage events: an event code and its arguments. */
public class Metrics {
  private static final Metrics instance = new Metrics();

  public static Metrics getInstance() {
    return instance;
  }

  public void log(int event, Object... args) {
    Log.i("Metrics", event + " " + Arrays.toString(args));
  }
}
