/*
 * Front end for REST calls. It owns one ApiLoader, loaded from XML and shared by every session it
 * creates, and a thread-safe registry of live sessions. A call either uses a caller-held session,
 * which must come from createSession and not yet be deleted or cancelled, or creates a temporary
 * session and deletes it afterwards. Results are integer codes, where 101 is the success code and
 * 105 marks a rejected argument; the throwing overloads turn any other code into a RestException.
 * Host changes made through setApiHostURI edit the shared loader's server list.
 */
package com.lge.cloudhub.agent.rest;

import com.lge.cloudhub.agent.rest.handler.ApiLoader;
import com.lge.cloudhub.agent.rest.handler.RestSession;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class RestHandler {
    private ApiLoader m_apiLoader = null;
    /**
     * Only createSession adds to this list, so a contains check before each cast to RestSession
     * ensures the cast succeeds for a registered session.
     */
    private List<IRestSession> m_sessionList = null;

    public RestHandler() {
        this.m_apiLoader = new ApiLoader();
        this.m_sessionList = Collections.synchronizedList(new ArrayList());
    }

    /**
     * Returns false for a null stream without touching the loader; otherwise returns whatever the
     * loader reports.
     */
    public boolean loadXml(InputStream is) {
        if (is == null) {
            return false;
        }
        return this.m_apiLoader.loadXml(is);
    }

    /**
     * Every session gets the same ApiLoader instance, so all sessions see the same API definitions
     * and host settings.
     */
    public IRestSession createSession() {
        RestSession restSession = new RestSession();
        this.m_sessionList.add(restSession);
        restSession.setApiLoader(this.m_apiLoader);
        return restSession;
    }

    /**
     * Removing an unknown or already removed session has no effect; afterwards that session is
     * rejected by every method that checks the registry.
     */
    public void deleteSession(IRestSession session) {
        if (session != null) {
            this.m_sessionList.remove(session);
        }
    }

    /**
     * With a null session, a temporary one is created, used and deleted before returning. Results
     * land in out_param and the send code is returned, or 105 when the session is unregistered or
     * either map is null.
     */
    public int executeRestApi(IRestSession session, int api_id, HashMap<String, Object> in_params, HashMap<String, Object> out_param, boolean keepConnectionAlive) {
        IRestSession _tSession = null;
        if (session == null) {
            _tSession = createSession();
            session = _tSession;
        }
        int result_code = 101;
        if (!this.m_sessionList.contains(session) || in_params == null || out_param == null) {
            result_code = 105;
        } else {
            // The listener argument is null because results go into out_param.
            result_code = ((RestSession) session).sendRequest(api_id, in_params, out_param, null, keepConnectionAlive);
        }
        if (_tSession != null) {
            deleteSession(_tSession);
        }
        return result_code;
    }

    /**
     * Listener variant: the output map passed on is null and results reach the listener. The same
     * 105 rules apply, with listener in place of out_param.
     */
    public int executeRestApi(IRestSession session, int api_id, HashMap<String, Object> in_params, IRestHandlerListener listener, boolean keepConnectionAlive) {
        IRestSession _tSession = null;
        if (session == null) {
            _tSession = createSession();
            session = _tSession;
        }
        int result_code = 101;
        if (!this.m_sessionList.contains(session) || in_params == null || listener == null) {
            result_code = 105;
        } else {
            result_code = ((RestSession) session).sendRequest(api_id, in_params, null, listener, keepConnectionAlive);
        }
        if (_tSession != null) {
            deleteSession(_tSession);
        }
        return result_code;
    }

    public void executeRestApi(int api_id, HashMap<String, Object> in_params, HashMap<String, Object> out_param) throws RestException {
        executeRestApi(api_id, in_params, out_param, false);
    }

    /**
     * Always uses a fresh session, which the finally block deletes even when 105 is thrown for a
     * null map or sendRequest throws. Any result other than 101 is then thrown as a RestException.
     */
    public void executeRestApi(int api_id, HashMap<String, Object> in_params, HashMap<String, Object> out_param, boolean keepConnectionAlive) throws RestException {
        IRestSession session = createSession();
        int result_code = 101;
        try {
            if (in_params == null || out_param == null) {
                throw RestException.newException(105);
            }
            result_code = ((RestSession) session).sendRequest(api_id, in_params, out_param, null, keepConnectionAlive);
        } finally {
            if (session != null) {
                deleteSession(session);
            }
        }
        if (result_code != 101) {
            throw RestException.newException(result_code);
        }
    }

    /**
     * Returns a new map filled by the request. Code 103, the canceled code, gives null instead of
     * an exception, so callers must check for null. For example, a result of 303 throws
     * "Connection failure", while 103 returns null.
     */
    public HashMap<String, Object> executeRestApi(int api_id, HashMap<String, Object> in_params, boolean keepConnectionAlive) throws RestException {
        IRestSession session = createSession();
        int result_code = 101;
        HashMap<String, Object> out_param = new HashMap();
        try {
            if (in_params == null) {
                throw RestException.newException(105);
            }
            result_code = ((RestSession) session).sendRequest(api_id, in_params, out_param, null, keepConnectionAlive);
        } finally {
            if (session != null) {
                deleteSession(session);
            }
        }
        if (result_code != 101) {
            if (result_code != 103) {
                throw RestException.newException(result_code);
            }
            out_param = null;
        }
        return out_param;
    }

    /**
     * Cancels the session and also unregisters it, so later calls with it return false or 105.
     * Returns false if the session was not registered.
     */
    public boolean cancelRequest(IRestSession session) {
        if (!this.m_sessionList.contains(session)) {
            return false;
        }
        RestSession _tSession = (RestSession) session;
        _tSession.cancelRequest();
        this.m_sessionList.remove(session);
        return true;
    }

    /**
     * An unregistered session, including one already removed by cancelRequest, reports false
     * rather than its own cancel state.
     */
    public boolean isCancelled(IRestSession session) {
        if (!this.m_sessionList.contains(session)) {
            return false;
        }
        return ((RestSession) session).isCancel();
    }

    public void clearAll() {
        // Iterating a synchronizedList needs a manual lock on the list itself. Holding the lock
        // also keeps other threads from adding or removing sessions while each one is cancelled
        // and the list is cleared.
        synchronized (this.m_sessionList) {
            for (IRestSession s : this.m_sessionList) {
                RestSession _tSession = (RestSession) s;
                _tSession.cancelRequest();
            }
            this.m_sessionList.clear();
        }
    }

    /**
     * Null for an unregistered session; otherwise the session builds the URI from the id and
     * parameters.
     */
    public String getApiURI(IRestSession session, int api_id, HashMap<String, Object> inParams) {
        String result = null;
        if (this.m_sessionList.contains(session)) {
            result = ((RestSession) session).getApiURI(api_id, inParams);
        }
        return result;
    }

    /**
     * Unlike cancelRequest, this leaves the session registered, so it can still send requests.
     */
    public boolean closeConnection(IRestSession session) {
        if (!this.m_sessionList.contains(session)) {
            return false;
        }
        ((RestSession) session).closeConnection();
        return true;
    }

    /**
     * Updates every server entry whose name equals serverName, not just the first; a null argument
     * does nothing. The change is made in the shared loader, so every session sees it.
     */
    public void setApiHostURI(String serverName, String hostName) {
        if (serverName != null && hostName != null) {
            ArrayList<ApiLoader.CloudInfo.ServerInfo> list = this.m_apiLoader.getCloudInfo().getServerInfoList();
            if (list.size() > 0) {
                Iterator it = list.iterator();
                while (it.hasNext()) {
                    ApiLoader.CloudInfo.ServerInfo info = (ApiLoader.CloudInfo.ServerInfo) it.next();
                    if (serverName.equals(info.getServerInfoName())) {
                        info.setHost(hostName);
                    }
                }
            }
        }
    }

    /**
     * Returns the host of the first matching entry, or null when serverName is null or no entry
     * matches.
     */
    public String getApiHostURI(String serverName) {
        String result = null;
        if (serverName != null) {
            ArrayList<ApiLoader.CloudInfo.ServerInfo> list = this.m_apiLoader.getCloudInfo().getServerInfoList();
            if (list.size() > 0) {
                Iterator it = list.iterator();
                while (it.hasNext()) {
                    ApiLoader.CloudInfo.ServerInfo info = (ApiLoader.CloudInfo.ServerInfo) it.next();
                    if (serverName.equals(info.getServerInfoName())) {
                        result = info.getHost();
                        break;
                    }
                }
            }
        }
        return result;
    }
}
