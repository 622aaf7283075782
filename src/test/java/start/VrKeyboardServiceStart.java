/*
 * Binds LatinInputService through a Messenger as a client would, registers, and asks for the
 * locales, three layouts and four textures. Each reply is printed as either its URI with the
 * parsed data or its error code. The program then lists the written layout and texture files
 * before and after the only client unregisters, and finally unbinds and destroys the service.
 */
package start;

import static android.os.Looper.getMainLooper;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;

import com.google.android.apps.vr.inputmethod.LatinInputService;
import com.google.vr.internal.lullaby.keyboard.Messages;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import unnamed.BaseInputService;

/** Binds the VR keyboard service as a client does, asks it for data and prints the replies. */
@RunWith(RobolectricTestRunner.class)
public class VrKeyboardServiceStart {
  /**
   * A one-element array, so the handler lambda can store the latest reply; the handler returns
   * true, marking each message handled.
   */
  private final Bundle[] lastReply = new Bundle[1];
  private final Messenger client = new Messenger(new Handler(getMainLooper(), message -> {
    lastReply[0] = message.getData();
    return true;
  }));
  private Messenger service;

  private Bundle send(int what, Bundle request) throws Exception {
    Message message = Message.obtain(null, what);
    message.replyTo = client;
    message.setData(request);
    // Cleared before each send, so a message that gets no reply returns null instead of an earlier
    // reply.
    lastReply[0] = null;
    service.send(message);
    shadowOf(getMainLooper()).idle();
    return lastReply[0];
  }

  @Test
  public void start() throws Exception {
    System.out.println("VR keyboard service:");
    Intent intent = new Intent();
    ServiceController<LatinInputService> controller =
        Robolectric.buildService(LatinInputService.class, intent).create();
    service = new Messenger(controller.get().onBind(intent));
    System.out.println("  bound LatinInputService, registering a client");
    send(BaseInputService.MSG_REGISTER_CLIENT, null);

    Bundle reply = send(BaseInputService.MSG_REQUEST, Messages.localeRequest());
    System.out.println("  locales: " + Arrays.toString(Messages.parseLocaleResponse(reply)));
    // fr_FR is not among the locales the service reports, so it shows how an error reply prints.
    for (String locale : new String[] {"en_US", "de_DE", "fr_FR"}) {
      reply = send(BaseInputService.MSG_REQUEST, Messages.layoutRequest(locale));
      // Parsing needs a Context and yields the layout bytes, or null for an error reply.
      byte[] layout = Messages.parseLayoutResponse(controller.get(), reply);
      System.out.println("  layout " + locale + ": " + uriOrError(reply) + (layout == null ? ""
          : "\n    " + new String(layout, UTF_8).trim().replace("\n", "\n    ")));
    }
    for (String texture : new String[] {"key", "key_pressed", "background", "shadow"}) {
      reply = send(BaseInputService.MSG_REQUEST, Messages.textureRequest(texture));
      Bitmap bitmap = Messages.parseTextureResponse(controller.get(), reply);
      System.out.println("  texture " + texture + ": " + uriOrError(reply) + (bitmap == null ? ""
          : " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + " bitmap)"));
    }

    File files = controller.get().getFilesDir();
    System.out.println("  files written: " + Arrays.toString(new File(files, "layouts").list())
        + " " + Arrays.toString(new File(files, "textures").list()));
    // This client is the only one registered, so its leaving is when the service deletes the
    // files.
    send(BaseInputService.MSG_UNREGISTER_CLIENT, null);
    System.out.println("  after the client unregistered: "
        + Arrays.toString(new File(files, "layouts").list()) + " "
        + Arrays.toString(new File(files, "textures").list()));
    controller.unbind().destroy();
  }

  private static String uriOrError(Bundle reply) {
    // A served reply has a uri string; otherwise the error int is shown.
    return reply.getString("uri", "error " + reply.getInt("error"));
  }
}
