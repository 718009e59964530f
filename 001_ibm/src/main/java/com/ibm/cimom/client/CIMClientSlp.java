package com.ibm.cimom.client;

import java.util.Vector;

//--------------------------------------------------------------------------------------
//  CIMClientSlp.java
//
//  This class contains all the required methods to allow Java applications
//  to search for CIMOMs using SLP (Service Location Protocol). Method will perform
//  SLP service request to directory agents for the CIMOM service URL.  Methods will
//  also perform SLP attribute requests for the CIMOM service URL.
//
//--------------------------------------------------------------------------------------


public class CIMClientSlp
{
	private String		service 	= null;
	private String		attribute	= null;	
	private String[]	allServices	= null;
	private int    		returnCode	= 0;
	private int	   		index		= 0;
	/**
	 * Set once at class load if the native library cannot be linked. Every lookup then skips its
	 * native call.
	 */
	private static boolean bypassSlp = false;

    //--------------------------------------------------------------------------------------
    //  Native Methods
    //--------------------------------------------------------------------------------------
	private native String findcimom(int Flag);
	private native String[] findcimomX(int Flag);
	private native String findattr(String service, int Flag);
	private native int setprop(String key, String value);

    //--------------------------------------------------------------------------------------
    //  Static Initialzation block to load our native interface library.
    //--------------------------------------------------------------------------------------
	static
	{
		try 
		{
			// The JVM maps this name to the platform file, for example libCIMSlp.so or CIMSlp.dll.
			System.loadLibrary("CIMSlp");
		} 
		catch (UnsatisfiedLinkError e) 
		{
			bypassSlp = true;
		}
	}

	/**
	 * True when the native library loaded and lookups will reach SLP.
	 */
	public boolean slpLoaded()
	{
		return(! bypassSlp);
	}
	
	//--------------------------------------------------------------------------------------
    //  Default Constructor
    //--------------------------------------------------------------------------------------
	public CIMClientSlp()
	{
	}
	
	//--------------------------------------------------------------------------------------
    //  Method	: findCIMOM
    //  Purpose : Find a CIMOM service
    //  Input	: none
    //  Returns : An URL that identifies the location of the CIMOM
    //--------------------------------------------------------------------------------------
	public String findCIMOM()
	{	
		// Without SLP this returns the value stored by an earlier lookup, or null if there was
		// none.
		if (! bypassSlp )
			  service = findcimom(0x00);
		return (service);
	}

	//--------------------------------------------------------------------------------------
    //  Method	: findCIMOM
    //  Purpose : Find a CIMOM service
    //  Input	: upDown - flag passed to the native lookup
    //  Returns : An URL that identifies the location of the CIMOM
    //--------------------------------------------------------------------------------------
	public String findCIMOM(int upDown)
	{	
		if (! bypassSlp )
			service = findcimom(upDown);
		return (service);
	}

	//--------------------------------------------------------------------------------------
    //  Method	: findCIMOMall
    //  Purpose : Find all the services in all scopes
    //  Input   : cimoms - vector the service URLs are added to
    //  Returns : nothing
    //--------------------------------------------------------------------------------------
	public void findCIMOMall(Vector cimoms)
	{
		// The native array is terminated by the "end_url_list" entry, not by its length. Entries
		// after that marker are ignored. Without SLP the vector is left unchanged.
		if (! bypassSlp ) { 
			allServices = findcimomX(0x00);
			index = 0;
			while (! allServices[index].equals("end_url_list"))
				{
					cimoms.add(allServices[index++]);
				}
		}
	}

	//--------------------------------------------------------------------------------------
    //  Method	: findCIMOMall
    //  Purpose : Find all the services in all scopes
    //  Input   : cimoms - vector the service URLs are added to
    //            upDown - flag passed to the native lookup
    //  Returns : nothing
    //--------------------------------------------------------------------------------------
	public void findCIMOMall(Vector cimoms, int upDown)
	{
		if (! bypassSlp ) { 
			allServices = findcimomX(upDown);
			index = 0;
			while (! allServices[index].equals("end_url_list"))
				{
					cimoms.add(allServices[index++]);
				}
			}
	}

	//--------------------------------------------------------------------------------------
    //  Method	: findCIMOMattr
    //  Purpose : search for the attributes of the specified service
    //  Input	: s - service URL
    //  Returns : a list of attributes
    //--------------------------------------------------------------------------------------
	public String findCIMOMattr(String s)
	{
		// Without SLP this returns the previously stored attribute string, or null on the first
		// call.
		if (! bypassSlp ) { 
			attribute = findattr(s, 0x00);
		}
		return(attribute);
	}

	//--------------------------------------------------------------------------------------
    //  Method	: findCIMOMattr
    //  Purpose : search for the attributes of the specified service
    //  Input	: s - service URL
    //            upDown - flag passed to the native lookup
    //  Returns : a list of attributes
    //--------------------------------------------------------------------------------------
	public String findCIMOMattr(String s, int upDown)
	{
		if (! bypassSlp ) { 
			attribute = findattr(s, upDown);
		}
		return(attribute);
	}
	  
	//--------------------------------------------------------------------------------------
    //  Method	: setSlpProperty
    //  Purpose : set an SLP property for the following lookups, for example
    //			  net.slp.DAAddresses
    //  Input	: key - property name, value - property value
    //  Returns : 0 when the property is set; without SLP no property is set (1)
    //--------------------------------------------------------------------------------------
	public int setSlpProperty(String key, String value)
	{
		if (! bypassSlp )
			return setprop(key, value);
		return 1;
	}

	//--------------------------------------------------------------------------------------
    //  Method	: findCIMOMSrvAndAttr
    //  Purpose : search all CIMOM SLP registrations and return both the CIMOM 
    //			  service and its attributes just like the above methods
    //  Input   : none
    //  Returns : Vector of SrvAndAttrs entries
    //--------------------------------------------------------------------------------------
	public Vector findCIMOMSrvAndAttrs()
	{
		// Queries with flag 0 and fetches attributes once per URL. Results keep the order the URLs
		// were returned in. The result is empty when SLP is not loaded.
		Vector cimoms = new Vector();
		Vector results = new Vector();
		String dummy;
		findCIMOMall(cimoms,0);
		for (int i = 0; i < cimoms.size(); i++) { 
			dummy = (String) cimoms.elementAt(i);
			results.add(new SrvAndAttrs(dummy, findCIMOMattr(dummy)));
		}
		return results;
	}

}
