/*
 * Assigns the given array to the editor's contentMimeTypes field, replacing its previous value.
 */
package androidx.legacy;

import android.view.inputmethod.EditorInfo;

public abstract class pl {
    public static void a(EditorInfo editorInfo, String[] contentMimeTypes) {
        editorInfo.contentMimeTypes = contentMimeTypes;
    }
}
