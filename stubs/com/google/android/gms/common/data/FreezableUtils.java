// Stand-in for Google Play services' FreezableUtils (play-services-basement).
package com.google.android.gms.common.data;

import java.util.ArrayList;

public final class FreezableUtils {
    private FreezableUtils() {
    }

    public static <T, E extends Freezable<T>> ArrayList<T> freezeIterable(Iterable<E> iterable) {
        ArrayList<T> frozen = new ArrayList<T>();
        for (E item : iterable) {
            frozen.add(item.freeze());
        }
        return frozen;
    }
}
