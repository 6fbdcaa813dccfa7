/*
 * Creates a PrecomputedText.Params.Builder seeded with the given TextPaint, yielding a new builder
 * on each call.
 */
package androidx.legacy;

import android.text.PrecomputedText;
import android.text.TextPaint;

public abstract class PrecomputedTextParamsBuilders {
    public static PrecomputedText.Params.Builder newParamsBuilder(TextPaint paint) {
        return new PrecomputedText.Params.Builder(paint);
    }
}
