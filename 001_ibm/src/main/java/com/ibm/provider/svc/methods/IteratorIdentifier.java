/*
 * Splits an iterator identifier of seven colon-separated fields into its parts: sequence number,
 * object type, object id, config-only flag, unfixed-only flag, root cause and relative position.
 * Each step takes the text up to the next ':' and stores it, or null when it is empty. It then
 * keeps the trimmed rest, so spaces after a colon are dropped. For example "5:vdisk:12:yes::3:-1"
 * gives 5, "vdisk", 12, "yes", null, 3 and -1.
 */
package com.ibm.provider.svc.methods;

import com.ibm.cim.UnsignedInt64;

public class IteratorIdentifier {

	UnsignedInt64 sequenceNumber;
	String objectType;
	UnsignedInt64 objectID;
	String configOnly;
	String unfixedOnly;
	UnsignedInt64 rootCause;
	Long relPos;
	
	/**
	 * Holds the segment parsed last, which after construction is the relative position text, or
	 * stays null when the identifier is all empty.
	 */
	String token = null;
	
	public IteratorIdentifier(String aIteratorIdentifier)	{
		
		// Six colons with nothing between them leave every field null; the general parse would
		// give the same result, this just returns early.
		if (aIteratorIdentifier.equalsIgnoreCase("::::::"))	{
			this.sequenceNumber	= null;
			this.objectType		= null;
			this.objectID		= null;
			this.configOnly		= null;
			this.unfixedOnly	= null;
			this.rootCause		= null;
			this.relPos			= null;
			return;
		}

		// Sequence number
		token = aIteratorIdentifier.substring(0, aIteratorIdentifier.indexOf(':')); 		
		if (token.equalsIgnoreCase("")) {
			this.sequenceNumber	= null;
			aIteratorIdentifier	= aIteratorIdentifier.substring(aIteratorIdentifier.indexOf(':') + 1, aIteratorIdentifier.length()).trim();
		} else {
			this.sequenceNumber	= new UnsignedInt64(token);
			aIteratorIdentifier	= aIteratorIdentifier.substring(aIteratorIdentifier.indexOf(':') + 1, aIteratorIdentifier.length()).trim();
		}
								
		// Object type
		token		= aIteratorIdentifier.substring(0, aIteratorIdentifier.indexOf(':')); 		
		if (token.equalsIgnoreCase("")) {
			this.objectType		= null;
			aIteratorIdentifier	= aIteratorIdentifier.substring(aIteratorIdentifier.indexOf(':') + 1, aIteratorIdentifier.length()).trim();
		} else {
			this.objectType		= token;
			aIteratorIdentifier	= aIteratorIdentifier.substring(aIteratorIdentifier.indexOf(':') + 1, aIteratorIdentifier.length()).trim();
		}
								
		// Object id
		token		= aIteratorIdentifier.substring(0, aIteratorIdentifier.indexOf(':')); 		
		if (token.equalsIgnoreCase("")) {
			this.objectID		= null;
			aIteratorIdentifier	= aIteratorIdentifier.substring(aIteratorIdentifier.indexOf(':') + 1, aIteratorIdentifier.length()).trim();
		} else {
			this.objectID		= new UnsignedInt64(token);
			aIteratorIdentifier	= aIteratorIdentifier.substring(aIteratorIdentifier.indexOf(':') + 1, aIteratorIdentifier.length()).trim();
		}
		
		// Config only flag
		token		= aIteratorIdentifier.substring(0, aIteratorIdentifier.indexOf(':')); 		
		if (token.equalsIgnoreCase("")) {
			this.configOnly		= null;
			aIteratorIdentifier	= aIteratorIdentifier.substring(aIteratorIdentifier.indexOf(':') + 1, aIteratorIdentifier.length()).trim();
		} else {
			this.configOnly		= token;
			aIteratorIdentifier	= aIteratorIdentifier.substring(aIteratorIdentifier.indexOf(':') + 1, aIteratorIdentifier.length()).trim();
		}
		
		// Unfixed Only flag
		token		= aIteratorIdentifier.substring(0, aIteratorIdentifier.indexOf(':')); 		
		if (token.equalsIgnoreCase("")) {
			this.unfixedOnly	= null;
			aIteratorIdentifier	= aIteratorIdentifier.substring(aIteratorIdentifier.indexOf(':') + 1, aIteratorIdentifier.length()).trim();
		} else {
			this.unfixedOnly	= token;
			aIteratorIdentifier	= aIteratorIdentifier.substring(aIteratorIdentifier.indexOf(':') + 1, aIteratorIdentifier.length()).trim();
		}
		
		// Root cause
		token		= aIteratorIdentifier.substring(0, aIteratorIdentifier.indexOf(':')); 		
		if (token.equalsIgnoreCase("")) {
			this.rootCause		= null;
			aIteratorIdentifier	= aIteratorIdentifier.substring(aIteratorIdentifier.indexOf(':') + 1, aIteratorIdentifier.length()).trim();
		} else {
			this.rootCause		= new UnsignedInt64(token);
			aIteratorIdentifier	= aIteratorIdentifier.substring(aIteratorIdentifier.indexOf(':') + 1, aIteratorIdentifier.length()).trim();
		}
		
		// Relative Position		
		token = aIteratorIdentifier;
		if (token.equalsIgnoreCase(""))
			this.relPos	= null;
		else			
			this.relPos	= new Long(token);		
	}
}
