package unnamed;

import android.content.Context;
import android.content.Intent;

/** Posts events to whoever listens in this app, as broadcasts limited to the app's package. */
public class Notifier {
  private final Context context;

  public Notifier(Context context) {
    this.context = context;
  }

  public void post(ThemeChangedEvent event) {
    context.sendBroadcast(new Intent(ThemeChangedEvent.ACTION).setPackage(context.getPackageName()));
  }
}
