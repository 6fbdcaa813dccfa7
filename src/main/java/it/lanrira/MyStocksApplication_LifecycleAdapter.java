/*
 * Forwards lifecycle events to the application object: on a start event, outside the catch-all
 * pass, it calls onMoveToForeground, and when a call logger is supplied the call runs only if the
 * logger approves it.
 */
package it.lanrira;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

/**
 * Generated adapter to optimize lifecycle method invocations.
 */
public class MyStocksApplication_LifecycleAdapter implements GeneratedAdapter {
  final MyStocksApplication mReceiver;

  public MyStocksApplication_LifecycleAdapter(MyStocksApplication receiver) {
    this.mReceiver = receiver;
  }

  @Override
  public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny,
      MethodCallsLogger logger) {
    boolean hasLogger = logger != null;
    // The catch-all pass has no handler, so it ends here.
    if (onAny) {
      return;
    }
    if (event == Lifecycle.Event.ON_START) {
      if (!hasLogger || logger.approveCall("onMoveToForeground", 1)) {
        mReceiver.onMoveToForeground();
      }
    }
  }
}
