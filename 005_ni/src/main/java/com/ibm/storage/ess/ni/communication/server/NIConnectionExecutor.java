/*
 * Executor installed on a fresh command handler before it belongs to a client. Communications of
 * type NIConnectionCommunication run against the manager and the handler; any other communication
 * is returned unchanged without being executed. addClient later replaces this executor on the
 * handler.
 */
package com.ibm.storage.ess.ni.communication.server;

import com.ibm.storage.ess.ni.communication.NICommunication;
import com.ibm.storage.ess.ni.communication.NICommunicationExecutor;
import com.ibm.storage.ess.ni.communication.NIHandler;
import com.ibm.storage.ess.ni.communication.common.NIConnectionCommunication;
import com.ibm.storage.ess.ni.communication.common.NIConnectionManager;

public class NIConnectionExecutor extends NICommunicationExecutor {

    private NIConnectionManager manager = null;
    private NIHandler handler = null;

    public NIConnectionExecutor(NIConnectionManager manager, NIHandler handler){
        this.manager = manager;
        this.handler = handler;
    }

    protected NICommunication executeImpl(NICommunication communication){
        if (communication instanceof NIConnectionCommunication){
            ((NIConnectionCommunication)communication).execute(manager, handler);
        }
        
        return communication;
    }

}
