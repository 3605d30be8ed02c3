// Stand-in for Google Play services' Freezable (play-services-basement): an object that gives a
// copy which stays valid after the buffer holding it is released.
package com.google.android.gms.common.data;

public interface Freezable<T> {
    T freeze();
}
