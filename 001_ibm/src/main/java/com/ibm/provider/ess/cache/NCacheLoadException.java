/*
 * Checked exception for cache loading whose text can carry descriptions of up to two related
 * objects. The object constructors build that extra text once, and toString appends it after the
 * usual class name and message.
 */
package com.ibm.provider.ess.cache;

public class NCacheLoadException extends Exception 
{
	String additionalMessage = "";
	
	public NCacheLoadException()
	{
	}

	public NCacheLoadException(String s)
	{
		super(s);
	} 
	
	public NCacheLoadException(String s, Object obj)
	{
		super(s);
		if (obj != null)
		{
			additionalMessage = " instance of " + obj.getClass().getName() + " is " + obj;
		}
		else
		{
			additionalMessage = " [Object] is NULL" ;
		}
	}

	
	public NCacheLoadException(String s, Object obj, Object obj2)
	{
		super(s);
		if (obj != null)
		{
			additionalMessage = " instance of " + obj.getClass().getName() + " is " + obj;
		}
		else
		{
			additionalMessage = " [Object] is NULL" ;
		}
		
		if (obj2 != null)
		{
			additionalMessage += " instance of " + obj2.getClass().getName() + " is " + obj2;
		}
		else
		{
			additionalMessage += " [Object] is NULL" ;
		}		
				
	}
	
	public String toString()
	{
		String s = getClass().getName();
		String s1 = getLocalizedMessage();
		
		s = (s1 != null) ? s + ": " + s1 : s;
		
		// Without objects the extra text stays empty, so toString gives the same form as the
		// default Throwable text.
		if (additionalMessage != null)
		{
			s += additionalMessage;
		} 
		
		return s;
	}
	
}
