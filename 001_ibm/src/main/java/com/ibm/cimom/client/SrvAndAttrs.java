package com.ibm.cimom.client;

/* This class holds two strings, the SLP service definition
 * and the attributes associated with the service.
 */

public class SrvAndAttrs {
	private String slpService;
	private String slpAttribute;
	
	public SrvAndAttrs(String slpService, String slpAttribute) { 
		this.slpService = slpService;
		this.slpAttribute = slpAttribute;
	}

	// Methods to get the service and its attributes
	public String getService() { 
		return slpService;
	}

	public String getAttributes() {
		return slpAttribute;
	}
	
	public String getPort() {
		int idx = -1,
			prtIdx = -1;
		
		idx = slpService.indexOf("://");
		if (idx != -1) 
			prtIdx = slpService.indexOf(":",idx+3);
		if (prtIdx != -1) 
		  	return(slpService.substring(prtIdx+1));
		else 
			return "";
	}

	/**
	 * Returns the text between "://" and the next colon, or the rest of the string if no colon
	 * follows. The example above gives "host". Returns empty when there is no "://".
	 */
	public String getHost() {
		int idx = -1,
			prtIdx = -1,
			endIdx = -1;
		String rtn;
		
		idx = slpService.indexOf("://");
		if (idx == -1) 
			return("");
		endIdx = idx + 3;
		prtIdx = slpService.indexOf(":",endIdx);

		if (prtIdx != -1) 
			rtn = slpService.substring(endIdx, prtIdx);
		else 
			return(slpService.substring(endIdx));
		
	  return rtn;
	}

}
