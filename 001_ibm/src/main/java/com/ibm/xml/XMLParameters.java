/*
 * Holds the attribute and parameter names used by the CIM-XML code in two groups. Element
 * attribute names are upper case, as they appear on CIM-XML elements, and intrinsic parameter
 * names are mixed case, as in the NAME of an IPARAMVALUE. Callers read them as plain public static
 * strings, so a name is changed for everyone in one place.
 */
package com.ibm.xml;

/**
 * Names of the CIM-XML attributes and of the intrinsic method parameters (IPARAMVALUE NAME),
 * shared by the XML operation classes and the CIM data model.
 */
public class XMLParameters {

    // element attributes
    public static String paramName = "NAME";
    /**
     * SUPERCLASS and CLASSNAME name the class attributes; the TYPE, CLASSORIGIN, PROPAGATED,
     * REFERENCECLASS and ARRAYSIZE attributes follow.
     */
    public static String paramSuperName = "SUPERCLASS";
    public static String classParamName = "CLASSNAME";
    public static String paramTypeAssign = "TYPE";
    public static String paramClassOrigin = "CLASSORIGIN";
    public static String paramPropagated = "PROPAGATED";
    public static String paramReferenceClass = "REFERENCECLASS";
    public static String paramArraySize = "ARRAYSIZE";
    /**
     * These four are the qualifier flavor attributes of CIM-XML.
     */
    public static String paramOverridable = "OVERRIDABLE";
    public static String paramToSubClass = "TOSUBCLASS";
    public static String paramToInstance = "TOINSTANCE";
    public static String paramTranslatable = "TRANSLATABLE";

    // intrinsic method parameter names
    public static String XMLP_CLASSNAME = "ClassName";
    /**
     * The flag parameters of the enumerate and get operations; each is sent as a TRUE or FALSE
     * value.
     */
    public static String XMLP_DEEP = "DeepInheritance";
    public static String XMLP_LOCAL = "LocalOnly";
    public static String XMLP_QUAL = "IncludeQualifiers";
    public static String XMLP_ORIGIN = "IncludeClassOrigin";
    public static String XMLP_PROPERTYLIST = "PropertyList";
    public static String XMLP_INSTANCENAME = "InstanceName";
    public static String XMLP_PROPERTYNAME = "PropertyName";
    public static String XMLP_NewValue = "NewValue";
    public static String XMLP_MODIFIED_CLASS = "ModifiedClass";
    public static String XMLP_OBJECTNAME = "ObjectName";
    /**
     * The four filters of the association operations: association class, result class, role and
     * result role.
     */
    public static String XMLP_ASSOCCLASS = "AssocClass";
    public static String XMLP_RESULTCLASS = "ResultClass";
    public static String XMLP_ROLE = "Role";
    public static String XMLP_RESULTROLE = "ResultRole";
    public static String XMLP_QUALIFIERNAME = "QualifierName";
    public static String XMLP_QUERY = "Query";
    public static String XMLP_QUERYLANGUAGE = "QueryLanguage";
}
