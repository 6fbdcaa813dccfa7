/*
 * Builds a new InspectionCompanion.UninitializedPropertyMapException on each call and returns it
 * without throwing it, leaving that choice to the caller.
 */
package androidx.legacy;

import android.view.inspector.InspectionCompanion;

/**
 * Creates instances of InspectionCompanion.UninitializedPropertyMapException.
 */
public abstract class InspectionExceptionFactory {
    public static InspectionCompanion.UninitializedPropertyMapException createUninitializedPropertyMapException() {
        return new InspectionCompanion.UninitializedPropertyMapException();
    }
}
