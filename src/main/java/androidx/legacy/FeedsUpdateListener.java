/*
 * Declares one callback method that receives a boolean flag named error.
 */
package androidx.legacy;

public interface FeedsUpdateListener {
    public void onFeedsUpdated(boolean error);
}
