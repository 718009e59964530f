package com.ibm.itcins.ica2.panels;

import com.installshield.wizard.WizardPanel;

/**
 * The panel where the user chooses the ports and the protocol of the CIM Object Manager (the
 * SVC console flow). CIMOMPortsResolver reads its properties: one getter per key of
 * cimomPortsKeys (Port, IndicationPort) and the protocol.
 */
public class CIMObjectManagerPortsPanel extends WizardPanel {

    /**
     * Kept as strings as typed or as read, and null until set. No range or number check is made
     * here.
     */
    private String port;
    private String indicationPort;
    /**
     * The protocol as text, for example HTTP.
     */
    private String serverCommunication;

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getIndicationPort() {
        return indicationPort;
    }

    public void setIndicationPort(String indicationPort) {
        this.indicationPort = indicationPort;
    }

    public String getServerCommunication() {
        return serverCommunication;
    }

    public void setServerCommunication(String serverCommunication) {
        this.serverCommunication = serverCommunication;
    }
}
