package unnamed;

import android.os.Handler;

/** A preview that KeyboardPreviewer has posted to draw; cancel() drops it if it has not run. */
public class PreviewTask {
  private final Handler handler;
  private final Runnable load;

  PreviewTask(Handler handler, Runnable load) {
    this.handler = handler;
    this.load = load;
    handler.post(load);
  }

  public void cancel() {
    handler.removeCallbacks(load);
  }
}
