package androidx.legacy;

/**
 * Session values for a symbol's history download: description is the crumb and title the "B"
 * cookie. Both stay null when the server needs neither, and the request then sends neither.
 */
public class IntentInfo {
    public String description;
    public String title;

    public IntentInfo(String symbol) {
    }
}
