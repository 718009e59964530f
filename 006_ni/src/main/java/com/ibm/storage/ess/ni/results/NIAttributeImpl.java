package com.ibm.storage.ess.ni.results;

import java.io.Serializable;

import com.ibm.storage.ess.ni.application.results.NIAttribute;

/**
 * The state of a copy relationship.
 */
public abstract class NIAttributeImpl implements NIAttribute, Serializable
{
	/**
	 * Changing this value stops instances serialized under the old one from being read back.
	 */
	private static final long serialVersionUID = 1L;
}
