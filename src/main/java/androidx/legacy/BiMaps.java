/*
 * Exposes a bimap's values, which BiMap returns as a Set view.
 */
package androidx.legacy;

import com.google.common.collect.BiMap;

import java.util.Collection;

public abstract class BiMaps {

	public static Collection values(BiMap bimap) {
		return bimap.values();
	}
}
