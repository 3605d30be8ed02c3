/*
 * Contract for one REST session, through which requests are sent by API id, URIs are built, and
 * requests and connections are cancelled or closed; RestHandler checks its registry before each
 * call.
 */
package com.lge.cloudhub.agent.rest;

import java.util.HashMap;

/**
 * Session handle. RestHandler casts every session to RestSession.
 */
public interface IRestSession {
    int sendRequest(int api_id, HashMap<String, Object> inparams, HashMap<String, Object> outparams,
            IRestHandlerListener pHandler, boolean ap_usePersistentConnection);

    void cancelRequest();

    void closeConnection();

    boolean isCancel();

    String getApiURI(int api_id, HashMap<String, Object> inParams);
}
