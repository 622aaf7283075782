package unnamed;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.HashMap;
import java.util.Map;

/**
 * A bound service that clients talk to through the {@link Messenger} that {@link #onBind} returns.
 * Every message carries the client's own Messenger in {@code replyTo}. A client sends
 * {@link #MSG_REGISTER_CLIENT}, then any number of {@link #MSG_REQUEST} messages whose data is a
 * request bundle, each answered with a {@link #MSG_REQUEST} message whose data is the reply, and
 * {@link #MSG_UNREGISTER_CLIENT} when it is done.
 */
public abstract class BaseInputService extends Service {
  public static final int MSG_REGISTER_CLIENT = 1;
  public static final int MSG_UNREGISTER_CLIENT = 2;
  public static final int MSG_REQUEST = 3;
  private static final String TAG = "BaseInputService";

  private final Map<Messenger, InputMethod> clients = new HashMap<>();
  private final Messenger messenger =
      new Messenger(new Handler(Looper.getMainLooper(), this::handleMessage));

  @Override
  public IBinder onBind(Intent intent) {
    return messenger.getBinder();
  }

  /** Called before the first client registers. */
  protected abstract void preFirstClientRegister();

  /** Called after the last client unregisters. */
  protected abstract void postLastClientUnregister();

  /** Returns the input method that serves a client that registers. */
  protected abstract InputMethod createInputMethod();

  /** Called with a client's input method when that client unregisters. */
  protected abstract void destroyInputMethod(InputMethod inputMethod);

  private boolean handleMessage(Message message) {
    Messenger client = message.replyTo;
    switch (message.what) {
      case MSG_REGISTER_CLIENT:
        if (!clients.containsKey(client)) {
          if (clients.isEmpty()) {
            preFirstClientRegister();
          }
          clients.put(client, createInputMethod());
        }
        return true;
      case MSG_UNREGISTER_CLIENT:
        if (clients.containsKey(client)) {
          destroyInputMethod(clients.remove(client));
          if (clients.isEmpty()) {
            postLastClientUnregister();
          }
        }
        return true;
      case MSG_REQUEST:
        InputMethod inputMethod = clients.get(client);
        if (inputMethod != null) {
          reply(client, inputMethod.handleRequest(message.getData()));
        }
        return true;
      default:
        return false;
    }
  }

  private static void reply(Messenger client, Bundle data) {
    Message reply = Message.obtain(null, MSG_REQUEST);
    reply.setData(data);
    try {
      client.send(reply);
    } catch (RemoteException e) {
      DebugLog.warning(TAG, e, "Could not reply to a client");
    }
  }
}
