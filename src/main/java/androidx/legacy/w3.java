/*
 * A SignalHandler whose handle method returns without acting on any signal.
 */
package androidx.legacy;

import sun.misc.Signal;
import sun.misc.SignalHandler;

public final class w3 implements SignalHandler {
  @Override
  public void handle(Signal sig) {
    // do nothing
  }
}
