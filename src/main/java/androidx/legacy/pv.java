/*
 * Creates a JobWorkItem that wraps the given Intent, through a static factory method.
 */
package androidx.legacy;

import android.app.job.JobWorkItem;
import android.content.Intent;

public abstract class pv {
    public static JobWorkItem a(Intent intent) {
        return new JobWorkItem(intent);
    }
}
