/*
 * Data holder for a reference property's name, class and class keys.
 */
package com.ibm.provider.ess;

import java.util.Vector;

class AssocRefInfo
{
	public String sPropName;
	public String sClassName;
	public Vector vClassKeys;
	public KeyNameIndexRelation ki = null;

}
