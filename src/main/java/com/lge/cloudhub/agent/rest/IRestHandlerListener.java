/*
 * Callback handed to sendRequest, receiving a string and an object.
 */
package com.lge.cloudhub.agent.rest;

public interface IRestHandlerListener {
    void onCallBack(String str, Object obj);
}
