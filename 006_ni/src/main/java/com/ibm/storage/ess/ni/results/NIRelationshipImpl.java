/*
 * Pairs the identifiers of two volumes with the attribute object that describes their copy state;
 * neither value is checked or copied.
 */
package com.ibm.storage.ess.ni.results;

import java.io.Serializable;

import com.ibm.storage.ess.ni.application.results.NIAttribute;
import com.ibm.storage.ess.ni.application.results.NIRelationship;
import com.ibm.storage.ess.ni.identifiers.NIResourceIDPair;

/**
 * A copy relationship between two volumes and its state.
 */
public class NIRelationshipImpl implements NIRelationship, Serializable
{
	private static final long serialVersionUID = 1L;

	private NIResourceIDPair pair;
	private NIAttributeImpl attributes;

	/**
	 * Takes NIAttributeImpl, so only that class or its subclasses, such as the FlashCopy and PPRC
	 * attribute classes, can be stored.
	 */
	public NIRelationshipImpl(NIResourceIDPair pair, NIAttributeImpl attributes)
	{
		this.pair = pair;
		this.attributes = attributes;
	}

	public NIResourceIDPair getResourcePair()
	{
		return pair;
	}

	public NIAttribute getAttributes()
	{
		return attributes;
	}

	/**
	 * A null pair or null attributes prints as "null".
	 */
	public String toString()
	{
		return "NIRelationship[" + pair + ", " + attributes + "]";
	}
}
