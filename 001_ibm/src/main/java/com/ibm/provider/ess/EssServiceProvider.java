/*
 * Describes the WBEM service for discovery. initialize stores a service name and description, each
 * with the build version from a bundled version.txt resource appended. getAttr renders a
 * comma-separated list of parenthesized name=value attributes from the constants here, those
 * stored values and a location URL. The URL is built from GlobalParms fields: the scheme follows
 * the SSL setting, and the host is the configured SLP registration address when it passes a
 * four-quad check, otherwise the local host address. The port is appended last, and lookup
 * failures become the text "not available" instead of being thrown.
 */
package com.ibm.provider.ess;

import com.ibm.cim.CIMOMServiceProvider;
import com.ibm.cimom.CIMOM;
import com.ibm.cimom.util.GlobalParms;
import com.ibm.cimom.util.ServiceProvider;
import com.ibm.http.TransactionThread;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.util.Properties;
import java.util.StringTokenizer;

public class EssServiceProvider extends ServiceProvider implements CIMOMServiceProvider // service provider for WBEM service
{

    /**
     * service name; the build number from version.txt is appended at initialization
     */
    public static final String SERVICE_HI_NAME = "ESS CIM Agent";
    public static final String SERVICE_HI_DESCRIPTION = "IBM TotalStorage DS CIM Agent Version";

    public static final String COMMUNICATION_MECHANISM = "cim-xml";
    /**
     * The backslashes are turned into slashes at class load, so the value is "/root/ibm";
     * NAMESPACE reuses it.
     */
    public static final String CIM_INTEROP_SCHEMA_NAMESPACE = "\\root\\ibm".replace('\\', '/');
    public static final String PROTOCOL_VERSION = "1.0";
    /**
     * Joined into one comma-separated string, so getAttr publishes all seven profiles as a single
     * attribute value.
     */
    public static final String FUNCTIONAL_PROFILES_SUPPORTED = "Basic Read" + ","
            + "Basic Write" + ","
            + "Instance Manipulation" + ","
            + "Association Traversal" + ","
            + "Query Execution" + ","
            + "Qualifier Declaration" + ","
            + "Indications";
    public static final String AUTHENTICATION_MECHANISM_SUPPORTED = "Basic";


    public static final String NAMESPACE = CIM_INTEROP_SCHEMA_NAMESPACE;
    public static final String MULTIPLE_OPERATIONS_SUPPORTED = "false";
    /**
     * Eleven SNIA profile names joined by commas with no spaces, published as one value like the
     * functional profiles.
     */
    public static final String REGISTERED_PROFILES_SUPPORTED = 
        "SNIA:Array" + ","
            + "SNIA:Array:Access Points" + ","
            + "SNIA:Array:Location" + ","
            + "SNIA:Array:Software" + ","
            + "SNIA:Array:Pool Manipulation Capabilities and Settings" + ","

            + "SNIA:Array:LUN Creation" + ","
            + "SNIA:Array:LUN Mapping and Masking" + ","

            + "SNIA:Array:Disk Drive" + ","
            + "SNIA:Array:Extent Mapping" + ","
            + "SNIA:Array:Copy Services" + ","
            + "SNIA:Server";


    /**
     * Properties file name handed to GlobalParms before each URL lookup; it is a mutable static,
     * so changing it affects every later lookup.
     */
    public static String parmFile = "cimom.properties";

    /**
     * Inclusive upper bound for each of the four address quads.
     */
    private static final int MAX_QUAD_VALUE = 255;

    public EssServiceProvider()
    {
        // Registers with the ServiceProvider base under this class's fully qualified name.
        super("com.ibm.provider.ess.EssServiceProvider");
    }

    public void initialize()
    {
        // getBuildVersion runs separately for name and description, so the resource is read twice;
        // the version text is appended with no separator, and "not available" is appended when it
        // cannot be read.
        CIMOM.setServiceName(SERVICE_HI_NAME + getBuildVersion());
        CIMOM.setServiceDescription(SERVICE_HI_DESCRIPTION + getBuildVersion());
    }


    public String getLang()
    {
        // Fixed locale tag, independent of system settings.
        return "en_US";  //XXX  what to return there
    }


    //method to get URL of service without port
    public String getServiceLocationURLwithoutPort()
    {
        String ipAdr = "";
        boolean modeIpAddAlternateAddress = false;
        try
        {
            // The instance is discarded and only static GlobalParms fields are read afterwards;
            // any exception in this block, including from this constructor or the host lookup,
            // yields "not available".
            new GlobalParms(parmFile);

            // Setting the SLP address to "Off" in any letter case skips the check, so the local
            // host address is used.
            if (!GlobalParms.iPToRegisterWithSLP.equalsIgnoreCase("Off"))
            {
                // An address that fails validation is ignored silently and also falls back to the
                // local host address.
                modeIpAddAlternateAddress = validateIpAddress(GlobalParms.iPToRegisterWithSLP);
            }
            String protocol = "http://";
            if (GlobalParms.communicationSSL)
            {
                protocol = "https://";
            }
            if (modeIpAddAlternateAddress)
            {
                ipAdr = GlobalParms.iPToRegisterWithSLP;
            }
            else
            {
                ipAdr = InetAddress.getLocalHost().getHostAddress();
            }
            return protocol + ipAdr;
        }
        catch (Exception e)
        {
            return "not available";
        }
    }

    //method to get URL of service
    public String getServiceLocationURL()
    {
        try
        {
            new GlobalParms(parmFile);
            return getServiceLocationURLwithoutPort() + ":" + GlobalParms.port;
        }
        catch (Exception e)
        {
            return "not available";
        }
    }


    //method to get the attributes of the service provider

    // set properties with service parameter values from SNIA template
    public String getAttr()
    {
        // service-location-tcp and template-url-syntax both carry the full URL from
        // getServiceLocationURL, which is recomputed for each. The name and description are the
        // values initialize stored, and the last pair has no trailing comma.
        return (new StringBuffer("(")
                .append("service-hi-name")
                .append("=").append(CIMOM.getServiceName()).append(")").append(",")
                .append("(")
                .append("service-hi-description")
                .append("=").append(CIMOM.getServiceDescription()).append(")").append(",")
                .append("(")
                .append("service-id")
                .append("=").append(CIMOM.getServiceID()).append(")").append(",")
                .append("(").append("service-location-tcp").append("=")
                .append(getServiceLocationURL())
                .append(")").append(",")
                .append("(").append("template-type").append("=").append("wbem").append(")").append(",")
                .append("(").append("template-version").append("=").append("1.0").append(")").append(",")
                .append("(").append("template-description")
                .append("=").append("This template describes the attributes used for advertising WBEM Servers.")
                .append(")").append(",")
                .append("(").append("template-url-syntax").append("=")
                .append(getServiceLocationURL()).append(")").append(",")
                .append("(").append("CommunicationMechanism").append("=").append(COMMUNICATION_MECHANISM).append(")").append(",")
                .append("(").append("InteropSchemaNamespace").append("=").append(CIM_INTEROP_SCHEMA_NAMESPACE).append(")").append(",")
                .append("(").append("FunctionalProfilesSupported").append("=").append(FUNCTIONAL_PROFILES_SUPPORTED).append(")").append(",")
                .append("(").append("MultipleOperationsSupported").append("=").append(MULTIPLE_OPERATIONS_SUPPORTED).append(")").append(",")
                .append("(").append("ProtocolVersion").append("=").append(PROTOCOL_VERSION).append(")").append(",")
                .append("(").append("AuthenticationMechanismsSupported").append("=").append(AUTHENTICATION_MECHANISM_SUPPORTED).append(")").append(",")
                .append("(").append("RegisteredProfilesSupported").append("=").append(REGISTERED_PROFILES_SUPPORTED).append(")").append(",")
                .append("(").append("Namespace").append("=").append(NAMESPACE).append(")")).toString();
    }

    //   start of specific helper methods

    /**
     * Checks that the given string is a dotted IPv4 address made of four quads in the range 0..255.
     */
    private boolean validateIpAddress(String ipAddress)
    {
        String quadStrings[] = new String[4];
        boolean ipvalid = true;
        //      break the host ip into its four quads
        StringTokenizer tok = new StringTokenizer(ipAddress, ".");
        try
        {
            for (int i = 0; i < 4; i++)
            {
                quadStrings[i] = (String) tok.nextElement();
                ipvalid = validateQuad(quadStrings[i]);
                if (!ipvalid)
                    return ipvalid;
            }
        }
        catch (Exception e)
        {
            ipvalid = false;
        }
        return ipvalid;
    }


    private boolean validateQuad(String quad)
    {
        boolean ipvalid = true;
        if (quad != null)
        {
            // Surrounding whitespace is trimmed before parsing, so " 12" counts as 12; null or
            // blank quads are rejected.
            quad = quad.trim();
            if (quad != null && quad.length() > 0)
            {
                ipvalid = validateInt(quad, 0, MAX_QUAD_VALUE);
            }
            else
                ipvalid = false;
        }
        else
            ipvalid = false;
        return ipvalid;
    }

    private boolean validateInt(String intString, int minValue, int maxValue)
    {

        try
        {
            // Bounds are inclusive; text that is not a decimal int returns false instead of
            // throwing.
            int i = Integer.parseInt(intString);
            if (i < minValue || i > maxValue)
                return false;
        }
        catch (NumberFormatException e)
        {
            return false;
        }
        return true;
    }

    private String getBuildVersion()
    {

        String buildVersionStr = "not available";

        Properties pFile = new Properties();

        try
        {
            // A missing resource yields null here, and the NullPointerException from load is
            // caught below, which leaves "not available".
            InputStream resourceAsStream = CIMOM.class.getResourceAsStream("/com/ibm/cim/version.txt");

            pFile.load(resourceAsStream);
            resourceAsStream.close();
            // Returns only the VERSION key, which is null when the resource lacks that key.
            buildVersionStr = pFile.getProperty("VERSION");
        }
        catch (IOException e)
        {
            TransactionThread.log.debug("IO Exception. Error loading the version information", e);
        }
        catch (NullPointerException e)
        {
            TransactionThread.log.debug("Null Pointer Exception. Error loading the version information.", e);
        }
        return buildVersionStr;
    }
}//end of class
