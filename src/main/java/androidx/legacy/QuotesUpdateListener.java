/*
 * Declares two callbacks: onQuotesUpdateCancelled takes no arguments, and onQuotesUpdated carries
 * a boolean result flag.
 */
package androidx.legacy;

public interface QuotesUpdateListener {
    void onQuotesUpdateCancelled();

    void onQuotesUpdated(boolean success);
}
