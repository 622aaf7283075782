/*
 * Drives the VR keyboard's LatinInputService the way remote clients do, over a Messenger. Clients
 * register, then send MSG_REQUEST bundles built by Messages for locales, layouts or textures, and
 * parse the replies with Messages. Each send idles the main looper so the reply has arrived before
 * the test inspects it. The tests cover serving two clients, error replies, file descriptors
 * released by parsing, and the service dropping its files and input method once the last client
 * leaves.
 */
package com.google.android.apps.vr.inputmethod;

import static android.os.Looper.getMainLooper;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.google.vr.internal.lullaby.keyboard.Messages;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.BaseInputService;
import unnamed.InputMethod;

@RunWith(RobolectricTestRunner.class)
public class LatinInputServiceTest {
  private LatinInputService service;
  private Messenger binder;

  /** A client: its Messenger collects the replies. */
  private static final class Client {
    /**
     * Every reply this client receives is appended here in arrival order; the callback returns the
     * result of add, which is true, so the Handler treats each message as handled.
     */
    final List<Bundle> replies = new ArrayList<>();
    final Messenger messenger =
        new Messenger(new Handler(getMainLooper(), message -> replies.add(message.getData())));
  }

  @Before
  public void bind() {
    Intent intent = new Intent();
    service = Robolectric.buildService(LatinInputService.class, intent).create().get();
    // The binder returned by onBind is wrapped so that messages reach the service's own handler.
    binder = new Messenger(service.onBind(intent));
  }

  private Bundle send(Client client, int what, Bundle request) throws RemoteException {
    Message message = Message.obtain(null, what);
    message.replyTo = client.messenger;
    message.setData(request);
    binder.send(message);
    // Idling runs the queued messages, including the service's reply, before the reply list is
    // read.
    shadowOf(getMainLooper()).idle();
    // Returns the latest reply the client has ever received, which is not necessarily one caused
    // by this message; it is null only while the client has received none.
    return client.replies.isEmpty() ? null : client.replies.get(client.replies.size() - 1);
  }

  private Bundle request(Client client, Bundle request) throws RemoteException {
    return send(client, BaseInputService.MSG_REQUEST, request);
  }

  private String layout(Bundle reply) {
    return new String(Messages.parseLayoutResponse(service, reply), UTF_8);
  }

  @Test
  public void twoClientsGetLocalesLayoutsAndTextures() throws RemoteException {
    Client first = new Client();
    Client second = new Client();
    send(first, BaseInputService.MSG_REGISTER_CLIENT, null);
    send(second, BaseInputService.MSG_REGISTER_CLIENT, null);

    assertArrayEquals(new String[] {"en_US", "de_DE"},
        Messages.parseLocaleResponse(request(first, Messages.localeRequest())));
    assertTrue(layout(request(first, Messages.layoutRequest("en_US"))).startsWith("q w e r t y"));
    assertTrue(layout(request(second, Messages.layoutRequest("de_DE"))).startsWith("q w e r t z"));
    assertNotNull(
        Messages.parseTextureResponse(service, request(second, Messages.textureRequest("key"))));
    // Each client sent three messages but got two replies, so registering is not answered and only
    // the two requests are.
    assertEquals(2, first.replies.size());
    assertEquals(2, second.replies.size());
  }

  @Test
  public void unknownLocaleTextureAndErrorRepliesParseToNull() throws RemoteException {
    Client client = new Client();
    send(client, BaseInputService.MSG_REGISTER_CLIENT, null);

    // An unknown locale is answered with error 2 and an unknown texture with error 3, and parsing
    // either reply gives null.
    Bundle layout = request(client, Messages.layoutRequest("xx_XX"));
    assertEquals(2, layout.getInt("error"));
    assertNull(Messages.parseLayoutResponse(service, layout));
    Bundle texture = request(client, Messages.textureRequest("nothing"));
    assertEquals(3, texture.getInt("error"));
    assertNull(Messages.parseTextureResponse(service, texture));

    // A genuine reply with an error code added must still parse to null, so the parsers check the
    // error before the payload.
    Bundle served = request(client, Messages.layoutRequest("en_US"));
    served.putInt("error", 2);
    assertNull(Messages.parseLayoutResponse(service, served));
    served = request(client, Messages.textureRequest("key"));
    served.putInt("error", 3);
    assertNull(Messages.parseTextureResponse(service, served));
  }

  @Test
  public void parsingRepliesClosesTheirFiles() throws RemoteException {
    Client client = new Client();
    send(client, BaseInputService.MSG_REGISTER_CLIENT, null);
    Bundle layout = request(client, Messages.layoutRequest("en_US"));
    Bundle texture = request(client, Messages.textureRequest("key"));
    // One parse of each reply before counting keeps any one-time descriptors out of the baseline.
    layout(layout);
    Messages.parseTextureResponse(service, texture);
    int open = new File("/proc/self/fd").list().length;
    for (int i = 0; i < 20; i++) {
      layout(layout);
      Messages.parseTextureResponse(service, texture);
    }
    // Forty parses may leave fewer than ten extra entries in /proc/self/fd, so a parse that kept
    // its file open every time would fail here.
    assertTrue(new File("/proc/self/fd").list().length - open < 10);
  }

  @Test
  public void filesAreDeletedOnlyAfterTheLastClientLeaves() throws RemoteException {
    Client first = new Client();
    Client second = new Client();
    send(first, BaseInputService.MSG_REGISTER_CLIENT, null);
    send(second, BaseInputService.MSG_REGISTER_CLIENT, null);
    // Taken while both clients are registered, for comparison after the service has been emptied
    // and refilled.
    InputMethod shared = service.createInputMethod();
    request(first, Messages.layoutRequest("en_US"));
    request(first, Messages.textureRequest("key"));
    File layouts = new File(service.getFilesDir(), "layouts");
    File textures = new File(service.getFilesDir(), "textures");

    send(first, BaseInputService.MSG_UNREGISTER_CLIENT, null);
    // With the second client still registered, the one layout and the one texture written for the
    // first client stay on disk.
    assertEquals(1, layouts.list().length);
    assertEquals(1, textures.list().length);

    send(second, BaseInputService.MSG_UNREGISTER_CLIENT, null);
    assertEquals(0, layouts.list().length);
    assertEquals(0, textures.list().length);
    // Once the last client leaves, both directories are emptied and no input method is offered.
    assertNull(service.createInputMethod());

    send(first, BaseInputService.MSG_REGISTER_CLIENT, null);
    // Registering again yields a new input method, and the layout is served again.
    assertNotSame(shared, service.createInputMethod());
    assertTrue(layout(request(first, Messages.layoutRequest("en_US"))).startsWith("q w e r t y"));
  }
}
