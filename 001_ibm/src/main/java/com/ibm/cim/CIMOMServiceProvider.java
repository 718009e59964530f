package com.ibm.cim;

/**
 * A service provider named by a serviceprovider= setting: it gives the language and the
 * attributes under which the CIMOM registers itself with SLP.
 */
public interface CIMOMServiceProvider {

    public void initialize();

    public String getLang();

    public String getAttr();
}
