/*
 * Static helpers that forward lookups to a Firebase ComponentContainer. Where a Class is given, it
 * is wrapped in an unqualified Qualified key first. The result is an instance, a Deferred, a
 * Provider, or a set of instances.
 */
package androidx.legacy;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Qualified;
import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;

import java.util.Set;

public abstract class ComponentLookup {
    public static Object getNullableInstance(ComponentContainer container, Qualified qualified) {
        Provider provider = container.getProvider(qualified);
        // A null provider gives a null result instead of a failure, so callers must handle null.
        if (provider == null) {
            return null;
        }
        return provider.get();
    }

    public static Object getInstanceOf(ComponentContainer container, Class clazz) {
        return container.get(Qualified.unqualified(clazz));
    }

    public static Deferred getDeferredOf(ComponentContainer container, Class clazz) {
        return container.getDeferred(Qualified.unqualified(clazz));
    }

    public static Provider getProviderOf(ComponentContainer container, Class clazz) {
        return container.getProvider(Qualified.unqualified(clazz));
    }

    public static Set getSetInstances(ComponentContainer container, Qualified qualified) {
        // The set is read through its provider at call time, and the cast to Set is unchecked.
        return (Set) container.setOfProvider(qualified).get();
    }

    public static Set getSetOf(ComponentContainer container, Class clazz) {
        return container.setOf(Qualified.unqualified(clazz));
    }

    public static Provider getSetProviderOf(ComponentContainer container, Class clazz) {
        return container.setOfProvider(Qualified.unqualified(clazz));
    }
}
