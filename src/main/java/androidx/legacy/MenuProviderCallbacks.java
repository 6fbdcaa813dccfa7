/*
 * Both methods take a MenuProvider and a Menu but have empty bodies, touching neither.
 */
package androidx.legacy;

import android.view.Menu;

import androidx.core.view.MenuProvider;

public abstract class MenuProviderCallbacks {

    public static void createMenu(MenuProvider provider, Menu menu) {}

    public static void prepareMenu(MenuProvider provider, Menu menu) {}
}
