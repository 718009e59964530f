package com.ibm.itcins.ess2.panels;

import com.ibm.itcins.ess2.RestoreConfigurationSwitch;
import com.ibm.itcins.ica1.utils.BldUtil;
import com.ibm.itcins.ica1.utils.ICAInstGlobals;
import com.ibm.itcins.ica1.utils.ICAStringUtils;
import com.ibm.itcins.ica1.utils.PortUtils;
import com.ibm.itcins.ica1.utils.ShowMessage;
import com.ibm.itcins.ica2.CIMOMPortsResolver;
import com.ibm.itcins.ica2.CimomActions;
import com.ibm.itcins.ica2.ICAInstConst;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardPanel;

import java.io.File;

/**
 * The class is used to provide a panel in the installation wizard, 
 * where the user can select ports for CIM Agent (CIMOM). 
 * If a previously installed version is found and its configuration is preserved, 
 * this panel does not have to be shown.
 *
 */
public class ESSCIMAgentPortPanel extends WizardPanel
{
    /** Commons ICA install constants */
    ICAInstConst bundle;
    
    /** CIMOM actions */
    CimomActions actions;
    
    private String 	port;
    private int 	minimumPort;
    private int 	maximumPort;
    String[] 		portsDefValues;
    String 			serverCommunication;
  
    private boolean portsChanged;
    
    private String	initialNextButtonLabel;
    
    /**
     * Constructor.
     * It initializes resources.
     */
    public ESSCIMAgentPortPanel() 
	{
        bundle = (ICAInstConst) BldUtil.instantiate(
        		ICAInstConst.class.getName());
        
        actions = null;
        
        minimumPort = Integer.parseInt(bundle.getString("minPortVal"));
        maximumPort = Integer.parseInt(bundle.getString("maxPortVal"));
        
		portsChanged = false;
		initialNextButtonLabel = "";
	}

    /**
     * The method is executed every time the panel is about to be entered. 
     * Here it will be checked whether the product was already installed 
     * and then whether the data will be re-used
     * @param bean WizardBeanEvent
     * @return boolean boolean, <code>true</code> - will continue the execution, <code>false</code> - will not execute this panel
     */
    public boolean queryEnter(WizardBeanEvent bean)
	{
    	// Cleared first so queryExit refuses to leave a panel that was never actually entered,
    	// including when this method returns false.
    	setEntered(false);
    	
    	if (!super.queryEnter(bean))
			return false;
	    actions = CimomActions.instantiate(this);
	    
	    setDescription(ShowMessage.gi("ICAIns").resolve("ESSCIMAgentPortPanel.description", 
        		null, null));
	    
        // Defaults to true so every path that does not return early below leaves the ports marked
        // for update; only the preserve branch clears it.
        ICAInstGlobals.setBoolean("mustUpdateCimomPorts", true);
	    if (actions.isProductInstalled())
	    {
	    	int i = RestoreConfigurationSwitch.getMigrationBehaviour();
	    	if (i >= 0)
	    	{
	    		String s = (String) getServices().getValue("saveConfiguration");
	    		// Only a value beginning with "Y" or "y" counts as a request to keep the old
	    		// configuration; null, empty or any other value lets the panel show.
	    		boolean mustPreserveConf = (s != null && s.toUpperCase().startsWith("Y"))? true: false;
	    		if (mustPreserveConf)
	    		{
	    			// keep the existing CIMOM ports
	   				ICAInstGlobals.setBoolean("mustUpdateCimomPorts", false);
	    			// Returning false skips this panel entirely, leaving portsDefValues and port
	    			// unset for this run.
	    			return false;
	    		}
	    	}
	    }
	    // resolve CIM Server port and protocol
	    String cimPropertiesName = new StringBuffer("cimom"). 
	    	append(File.separator).append("cimom.properties").toString();
	    String file = ICAStringUtils.getSearchedFilePath(cimPropertiesName);
	    
		// The resolved defaults are kept so exited can compare the user's final value against
		// them; only index 0 is used for the proposed port.
		portsDefValues = CIMOMPortsResolver.getCIMOMDefaultPorts(file);
		serverCommunication = CIMOMPortsResolver.getCIMOMDefaultProtocol(file);
	    
	    // Without default ports the install cannot go on, so a missing or empty result is reported
	    // as fatal rather than letting parseInt fail on index 0.
	    if (portsDefValues == null || portsDefValues.length == 0)
	    {
	    	String errMsg = ShowMessage.gi("ICAIns").resolve("CIMObjectManagerPortsPanel.PortsDefValuesNotFound", 
	    			null, null);
			ShowMessage.gi("ICAIns").fatalError0(this, "", errMsg);

	    	return false;
	    }
	    else 
	    {
	        PortUtils portUtils = new PortUtils();
	        
			// The proposed port starts at the first default and moves on to the next free value,
			// so the field never opens on a port already taken.
			int availablePort = portUtils.getNextAvailablePortValue(Integer.parseInt(portsDefValues[0]));
			setPort(Integer.toString(availablePort));
	    }

		return true;
    }
    
	/**
	 * User interface setting
	 */
	public boolean entered(WizardBeanEvent bean)
	{
		boolean entered;
		//Call the super class to make sure that any special processing that needs to be done is handled
		entered = super.entered(bean);
		ShowMessage.gi("ICAIns").setWizardTitle(this);
		
		//set up the initialNextButtonLabel bean property so that
		//the NavigationPanel can pick up the Next button properly.
		String nextLabel = (String)getWizard().getServices().getValue("InitialNextLabel");
		if (nextLabel == null || nextLabel.length() ==0)
		{
			// Fallback label used when the wizard provides no initial Next label, so the
			// navigation panel always receives non-empty text.
			nextLabel = "  Next >  ";
		}
		setInitialNextButtonLabel(nextLabel);
		setEntered(entered);
		return (entered);
	}

	
    /**
     * Before leaving the panel, validate the values entered by the user.
     * @param bean WizardBeanEvent
     * @return boolean <code>true</code> - if validation was successful, <code>false</code> - otherwise
     */
    public boolean queryExit(WizardBeanEvent bean) 
    {
    	// Guards against validation running for a panel that was skipped in queryEnter or not
    	// entered successfully.
    	if (!isEntered())
    	   return false;
    	String[] portArray = new String[]{ getPort() };
        //Ports range validation
        for (int k=0; k < portArray.length; k++)
        {
        	if (!validatePort(portArray[k])) 
        	{
        		String text = ShowMessage.gi("ICAIns").resolve("CIMAgentPortsPanel.validate", 
        				new String[]{Integer.toString(1), Integer.toString(65535), 
        				portArray[k], "CIM Object Manager"}, null);
        		ShowMessage.gi("ICAIns").dispError0(this, "", text);
        		
            	return false;
        	}
        }

    	PortUtils pu = new PortUtils();
		// This parse runs only after validatePort has accepted the same string, so it cannot throw
		// here.
		String portsInUseList = pu.getWasPortsInUse(new int[]{new Integer(getPort())});
        //check to see if a port that has been chosen is in use
		if (portsInUseList != null && portsInUseList.trim().length() > 0)
		{
    		String text = ShowMessage.gi("ICAIns").resolve("CIMAgentPortsPanel.PortsInUse", 
    				new String[]{portsInUseList}, null);
    		ShowMessage.gi("ICAIns").dispError0(this, "", text);
        	return false;
		}
        
        return true;
    }
    
    /**
     * When the user leaves the panel, it will be checked whether 
     * the displayed data are default, and portsChanged is
     * set accordingly.
     * @param bean WizardBeanEvent
     */
    public void exited(WizardBeanEvent bean) 
	{
    	ShowMessage.gi("ICAIns").setWizardTitle(null);
        super.exited(bean);
        String[] currentValues = new String[]{ getPort() };
        
        // check to see if any changes have been made from the default
        for (int k = 0; k < portsDefValues.length && k < currentValues.length; k++)
        {
        	if (!portsDefValues[k].equals(currentValues[k]))
    			portsChanged = true;
        }
	}
    
    /**
     * Execute when called in silent mode.
     * Here it will be checked whether the product was already installed, 
     * and then decided whether to re-use its configuration. 
     * It is then possible to set the portsChanged variable accordingly.
     * @param bean WizardBeanEvent
     */
    public void execute(WizardBeanEvent bean)
    {
        actions = CimomActions.instantiate(this);

        ICAInstGlobals.setBoolean("mustUpdateCimomPorts", true);
	    if (actions.isProductInstalled())
	    {
	    	int i = RestoreConfigurationSwitch.getMigrationBehaviour();
	    	if (i >= 0)
	    	{
	    		String s = (String) getServices().getValue("saveConfiguration");
	    		boolean mustPreserveConf = (s != null && s.toUpperCase().startsWith("Y"))? true: false;
	    		if (mustPreserveConf)
	    		{
	    			// keep the existing CIMOM ports
	   				ICAInstGlobals.setBoolean("mustUpdateCimomPorts", false);
	    			return;
	    		}
	    	}
	    }
        
	    String cimPort = 		getPort();
	    // Unknown or missing protocols are turned into HTTPS here, so resolveProtocol below is
	    // only true if validateProtocol returns empty.
	    String cimDefProtocol = validateProtocol(getServerCommunication());
	    // In silent mode the default is taken to be whatever was preset on the bean, possibly null
	    // before the lookup below.
	    portsDefValues = new String[] { getPort() };
	    
	    // The port is looked up from cimom.properties only when none was supplied; a supplied
	    // value is kept as given.
	    boolean resolvePort = cimPort == null || cimPort.length() == 0;
	    boolean resolveProtocol = cimDefProtocol == null || cimDefProtocol.length() == 0;
	    boolean fileNotFound = false;
	    // resolve CIM Server port and protocol
	    String cimPropertiesName = new StringBuffer("cimom"). 
	    	append(File.separator).append("cimom.properties").toString();
	    String file = ICAStringUtils.getSearchedFilePath(cimPropertiesName);
	    
	    if (resolvePort)
	    {
	    	String value = CIMOMPortsResolver.getCIMOMDefaultPort(
	    			bundle.getStringArray("cimomPortsKeys")[0], file);
	    	if (value != null && value.length() > 0)
	    		port = value;
	    	else
	    		fileNotFound = true;
	    }
	    
	    if (fileNotFound)
	    {
	    	String errMsg = ShowMessage.gi("ICAIns").resolve("CIMObjectManagerPortsPanel.PortsDefValuesNotFound", 
	    			null, null);
			ShowMessage.gi("ICAIns").fatalError0(this, "", errMsg);

	    	return;
	    }
	    
	    if (resolveProtocol)
	    	cimDefProtocol = CIMOMPortsResolver.getCIMOMDefaultProtocol(file);
	    serverCommunication = cimDefProtocol;

	    String[] portArray = new String[]{ getPort() };
	    //Ports range validation
	    for (int k=0; k < portArray.length; k++)
	    {
	    	if (!validatePort(portArray[k])) 
	    	{
	    		String text = ShowMessage.gi("ICAIns").resolve("CIMAgentPortsPanel.validate", 
	    				new String[]{Integer.toString(1), Integer.toString(65535), 
	    				portArray[k], "CIM Object Manager"}, null);
	    		ShowMessage.gi("ICAIns").fatalError0(this, "", text);
	    		
	        	return;
	    	}
	    }

    	PortUtils pu = new PortUtils();
		String portsInUseList = pu.getWasPortsInUse(new int[]{new Integer(getPort())});
        //check to see if a port that has been chosen is in use
		if (portsInUseList != null && portsInUseList.trim().length() > 0)
		{
			// propose another port
			int availablePort = pu.getNextAvailablePortValue(Integer.parseInt(getPort()));
			ShowMessage.gi("ICAIns").fatalError2(this, "", "ESSCIMAgentPortsPanel.PortsInUseSilentMessage", 
					portsInUseList, Integer.toString(availablePort));

        	return;
		}
        // Reaching here means the silent values passed every check, so they are always treated as
        // changed from the default.
        portsChanged = true;
	}

    /**
     * Get port
     * @return port
     */
    public String getPort() 
    {
		return port;
	}

    /**
     * Set port
     * @param port
     */
	public void setPort(String port) 
	{
		this.port = port;
	}

	 /**
     * Returns the portsChanged flag.
     * @return boolean, <code>true</code> - if any changes were made to the panel, <code>false</code> - if no changes
     */
    public boolean getPortsChanged()
    {
    	return portsChanged;
    }
    
    /**
     * Get server communication
     * @return serverCommunication 
     */
    public String getServerCommunication() 
    {
		return serverCommunication;
	}

    /**
     * Set server communication
     * @param serverCommunication
     */
	public void setServerCommunication(String serverCommunication) 
	{
		this.serverCommunication = serverCommunication;
	}

	/**
     * Sets the portsChanged flag.
     * @param portsChanged boolean variable
     */
    public void setPortsChanged(boolean portsChanged)
    {
    	this.portsChanged = portsChanged;
    }
    
    /**
     * A bean property, of the Initial Next label in the Navigation Panel
     * @return String, The value of the panels initialNextButtonLabel bean property, is set during entered call
     */
    String getInitialNextButtonLabel()
	{
		return initialNextButtonLabel;
	}

	void setInitialNextButtonLabel(String initialNextButtonLabel)
	{
		this.initialNextButtonLabel = initialNextButtonLabel;
		// Notifies listeners such as the navigation panel so they pick up the new label.
		propertyChanged("initialNextButtonLabel");
	}
    /**
     * Port validation
     * @param port
     * @return boolean, <code>true</code> - if the port is within the range, <code>false</code> - if not
     */
	private boolean validatePort(String port) 
	{
		try
		{
	    	int portValue = Integer.parseInt(port);
	        // Values outside 1..65535 follow the same failure path as text that is not a number.
	        if (portValue < 1 || portValue > 65535)
	        	throw new NumberFormatException();
		}
	    catch(NumberFormatException e)
	    {
			// Asks the UI to move focus to the field that failed validation.
			propertyChanged("setFocusOnComponent");
			return false;
		}
		return true;
	}
	
	/**
	 * If the selected CIM server protocol is different from those defined
	 * in the commons ICA Bundle, set "HTTPS" as default protocol
	 * @param protocol
	 * @return validated protocol
	 */
	private String validateProtocol(String protocol)
	{
		// A null or empty protocol falls back straight to HTTPS without checking the bundle
		// options.
		if (protocol == null || protocol.length() == 0)
		{
			protocol = "HTTPS";
			return protocol;
		}

		String[] options = bundle.getStringArray("cimomProtocolOptions");
		int k = 0;
		for (int i = 0; i < options.length; i++)
		{
			if (protocol.equals(options[i]))
				k++;
		}
		// k counts exact, case-sensitive matches; zero means the protocol is not among the bundle
		// options.
		if (k == 0)
			protocol = "HTTPS";

		return protocol;
	}
}
