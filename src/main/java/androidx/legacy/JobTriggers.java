/*
 * Wraps a content Uri and its flag bits into a job content trigger.
 */
package androidx.legacy;

import android.app.job.JobInfo;
import android.net.Uri;

public abstract class JobTriggers {
    public static JobInfo.TriggerContentUri newTriggerContentUri(Uri uri, int flags) {
        return new JobInfo.TriggerContentUri(uri, flags);
    }

}
