package com.ibm.itcins.ess2;

import com.ibm.itcins.ess2.panels.ESSCIMAgentPortPanel;
import com.ibm.itcins.ica1.utils.ICAInstGlobals;
import com.ibm.itcins.ica1.utils.ShowMessage;
import com.ibm.itcins.ica2.CIMOMPortsResolver;
import com.installshield.wizard.WizardAction;
import com.installshield.wizard.WizardBean;
import com.installshield.wizard.WizardBeanEvent;

/**
 * Wizard action that runs after the CIMOM files are copied: it writes the port and the protocol
 * chosen on the ESS CIM agent port panel into the installed cimom.properties. Nothing is written
 * when the panel kept the configuration of the installed product (mustUpdateCimomPorts false) or
 * when the port is the default one.
 */
public class ESSCIMOMPortsResolver extends WizardAction {

    /** Bean id of the port panel in the wizard. */
    private String portPanelBeanId = "essCIMAgentPortPanel";

    public String getPortPanelBeanId() {
        return portPanelBeanId;
    }

    public void setPortPanelBeanId(String portPanelBeanId) {
        this.portPanelBeanId = portPanelBeanId;
    }

    public void execute(WizardBeanEvent event) {
        if (!ICAInstGlobals.getBoolean("mustUpdateCimomPorts", false)) {
            return;
        }
        WizardBean bean = getWizard().getWizardTree().findWizardBean(portPanelBeanId);
        if (!(bean instanceof ESSCIMAgentPortPanel) || !((ESSCIMAgentPortPanel) bean).getPortsChanged()) {
            return;
        }
        ESSCIMAgentPortPanel panel = (ESSCIMAgentPortPanel) bean;
        // null: cimom.properties in the cimomLocation folder of the install location
        if (!CIMOMPortsResolver.updateCIMOMPorts(new String[] { panel.getPort() }, null)) {
            ShowMessage.writeLogOutput("err", ShowMessage.gi("ICAIns").resolve("CIMOMPortsResolver.FailUpdatePorts", null, null));
            return;
        }
        ShowMessage.writeLogOutput(ShowMessage.gi("ICAIns").resolve("CIMOMPortsResolver.UpdatePortsSucceeded", null, null));
        if (CIMOMPortsResolver.updateCIMOMProtocol(panel.getServerCommunication(), null)) {
            ShowMessage.writeLogOutput(ShowMessage.gi("ICAIns").resolve("CIMOMPortsResolver.UpdateProtocolSucceeded", null, null));
        } else {
            ShowMessage.writeLogOutput("err", ShowMessage.gi("ICAIns").resolve("CIMOMPortsResolver.FailUpdatePorts", null, null));
        }
    }
}
