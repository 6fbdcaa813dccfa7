/*
 * Walks every entry of a Multimap and hands each key and value to a BiConsumer.
 */
package androidx.legacy;

import com.google.firebase.crashlytics.buildtools.reloc.com.google.common.base.Preconditions;
import com.google.firebase.crashlytics.buildtools.reloc.com.google.common.collect.Multimap;

import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

/**
 * Passes the key and value of each entry of a {@code Multimap} to a {@link BiConsumer}.
 */
public abstract class MultimapEntryConsumers {
    public static void forEachEntry(Multimap map, final BiConsumer consumer) {
        // A null consumer fails here before any entry is visited; a null map fails on the next
        // line.
        Preconditions.checkNotNull(consumer);
        map.entries()
                .forEach(
                        new Consumer<Map.Entry<Object, Object>>() {
                            @Override
                            public void accept(Map.Entry<Object, Object> entry) {
                                // A key with several values is visited once per value, so the
                                // consumer sees that key repeatedly.
                                consumer.accept(entry.getKey(), entry.getValue());
                            }
                        });
    }
}
