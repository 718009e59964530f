/*
 * Defines shared string constants: class names carrying the IBMTS_ prefix, and the names of
 * methods on the object manager. Interface fields are implicitly public, static and final, so any
 * implementing class can use them unqualified.
 */
package com.ibm.provider.model;

public interface ModelProviderConstants
{
    public static final String MP_ObjectManager = "IBMTS_ObjectManager";
    public static final String MP_NameSpace = "IBMTS_NameSpace";
    public static final String MP_CIMXMLCommunicationMechanism = "IBMTS_CIMXMLCommunicationMechanism";
    public static final String MP_System = "IBMTS_System";
    public static final String MP_NamespaceInManager = "IBMTS_NamespaceInManager";
    public static final String MP_CommMechanismForManager = "IBMTS_CommMechanismForManager";
    public static final String MP_HostedService = "IBMTS_HostedService";

    /**
     * Method names of IBMTS_ObjectManager; ModelCmdHandler registers Stop, Restart and Reload.
     */
    public static final String MP_StartService = "StartService";
    /**
     * Unlike the class names above, these method-name values carry no IBMTS_ prefix.
     */
    public static final String MP_StopService = "StopService";
    public static final String MP_RestartService = "RestartService";
    public static final String MP_ReloadConfiguration = "ReloadConfiguration";
}
