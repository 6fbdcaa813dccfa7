/*
 * Forwards transition start and end events to a listener, calling its single-argument callback
 * with the given transition.
 */
package androidx.legacy;

import androidx.transition.Transition;

public abstract class TransitionCallbacks {
    public static void notifyTransitionEnd(Transition.TransitionListener listener, Transition transition, boolean isReturning) {
        listener.onTransitionEnd(transition);
    }

    public static void notifyTransitionStart(Transition.TransitionListener listener, Transition transition, boolean isReturning) {
        listener.onTransitionStart(transition);
    }

}
