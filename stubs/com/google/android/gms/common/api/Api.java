// Stand-in for Google Play services' Api (play-services-base): names an API that a GoogleApiClient
// connects, with what connecting and disconnecting a client means to it.
package com.google.android.gms.common.api;

public class Api {
    public interface Connection {
        void connect(GoogleApiClient client);

        void disconnect(GoogleApiClient client);
    }

    final Connection mConnection;

    public Api(Connection connection) {
        mConnection = connection;
    }
}
