package com.ibm.storage.ess.ni.ca;

/**
 * The advisor for a whole enterprise of storage units. It offers no advice of its own yet.
 */
public class NIEnterpriseAdvisor
{
	/**
	 * Takes no services, unlike NIConfigurationAdvisor, and keeps no state.
	 */
	public NIEnterpriseAdvisor()
	{
	}
}
