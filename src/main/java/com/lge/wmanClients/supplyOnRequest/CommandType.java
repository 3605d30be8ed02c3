/*
 * Maps each watch command name, matched by valueOf to the exact constant name, to the class that
 * handles it; getClazz loads that class by name so SorPeerListenerService can start it as a
 * service.
 */
package com.lge.wmanClients.supplyOnRequest;

import android.util.Log;

import com.lge.wmanClients.supplyOnRequest.commands.CheckApplicationInstalled;
import com.lge.wmanClients.supplyOnRequest.commands.GetCurrentTimestamp;

public enum CommandType {
    check_application_installed(CheckApplicationInstalled.class.getName()),
    get_current_timestamp(GetCurrentTimestamp.class.getName());
    
    private String mClassName = null;
    private CommandType(String className){
        mClassName = className; 
    }
    
    Class<?> getClazz(){
        Class<?> clazz = null;
        try {
            clazz = Class.forName(mClassName);
        } catch (ClassNotFoundException e) {
            // A missing class yields null, which the caller skips.
            Log.e("CommandType", "ERROR!!! ClassNotFoundException. skip it");
            clazz = null;
        }
        return clazz;
    }
}
