// Stand-in for Google Play services' Result (play-services-basement): what a PendingResult yields.
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
