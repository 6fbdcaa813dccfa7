/*
 * Supplies the shared, empty CreationExtras singleton, which holds no entries, for view model
 * creation.
 */
package androidx.legacy;

import androidx.lifecycle.HasDefaultViewModelProviderFactory;
import androidx.lifecycle.viewmodel.CreationExtras;

public abstract class ViewModelExtras {
    public static CreationExtras emptyCreationExtras(HasDefaultViewModelProviderFactory owner) {
        return CreationExtras.Empty.INSTANCE;
    }

}
