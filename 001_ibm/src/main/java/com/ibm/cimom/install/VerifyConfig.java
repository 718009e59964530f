/*
 * Command-line check of a local CIM agent's setup. It parses the -u, -p and -b options, asks SLP
 * through a CIMClient for WBEM services, and connects to each one registered under this host's
 * address. On each connection it enumerates IBMTSESS_StorageSystem instances and compares their
 * code levels with configured minimums. If no service is local, the connection settings come from
 * cimom.properties instead. It then reads provider-cfg.xml and reports which storage facilities
 * each internal server reaches. Hard failures exit with status 12 and a full run ends with status
 * 0.
 */
package com.ibm.cimom.install;

import com.ibm.cim.CIMClient;
import com.ibm.cim.CIMException;
import com.ibm.cim.CIMInstance;
import com.ibm.cim.CIMNameSpace;
import com.ibm.cim.CIMObjectPath;
import com.ibm.cim.CIMProperty;
import com.ibm.cimom.client.SrvAndAttrs;
import com.ibm.cimom.util.FileReaderWriter;
import com.ibm.itccli.provider.ProviderConfigReader;
import com.ibm.storage.ess.ni.application.NIServices;
import com.ibm.storage.ess.ni.application.NIServicesInfo;
import com.ibm.storage.ess.ni.application.resource.NIESS;
import com.ibm.storage.ess.ni.application.resource.NIESSDomainElement;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.application.results.NIESSDomainResult;
import com.ibm.storage.ess.ni.exception.NIAuthenticationFailureException;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.security.common.NIAuthenticationInfo;
import com.ibm.storage.ess.ni.services.NIDomainService;
import com.ibm.storage.ess.ni.services.NIInitialConfigurationService;

import java.io.File;
import java.net.InetAddress;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

public class VerifyConfig
{
    /**
     * Shared with enumInstances, which always queries whatever client is assigned here. It starts
     * as a no-argument client used only for the SLP lookup, then is replaced by a connected client
     * before each enumeration.
     */
    public static CIMClient client;
    /**
     * SrvAndAttrs entries returned by the SLP lookup; indexed with elementAt and cast back in
     * main.
     */
    public Vector services;
    /**
     * Subset of services whose host string equals localHost, ignoring case.
     */
    public Vector localServices;

    /**
     * The properties file is read relative to the working directory.
     */
    private static String rootDir = ".";
    private static String parmFile = "cimom.properties";

    /**
     * Set only by retrieveFromProperties, so they keep their defaults of false and 0 on the SLP
     * path.
     */
    private boolean ssl;
    private boolean digest;

    private int port;

    public String localHost;
    /**
     * Minimum code levels, compared as plain strings in checkLICForStorageSystem. They are loaded
     * only by retrieveFromProperties, so on the SLP path they stay null and no level check can
     * fail.
     */
    private String minLIC2105;
    private String minLIC2107;
    private String minLIC1750;

    /**
     * Resolved against the working directory in checkNI.
     */
    private String cofFile = "provider-cfg.xml";

    /**
     * Prefixes matched with startsWith against each storage system's Name property.
     */
    private String shark2105 = "2105";
    private String shark1750 = "1750";
    private String shark2107 = "2107";

    /**
     * The escaped literal holds the namespace \root\ibm.
     */
    private static final String DEFAULT_NAMESPACE="\\root\\ibm";

    /**
     * When set, the SLP path skips digest authentication; the properties path ignores it.
     */
    public boolean basic = false;
    public String userName = null;
    public String password = null;

    public static void main(String args[])
    {
        System.out.println(Calendar.getInstance().getTime());
        System.out.println("Verifying configuration of CIM agent for the IBM TotalStorage DS Open Application Programming Interface...");
        VerifyConfig vc = new VerifyConfig();

        // Each -u or -p consumes the following argument as its value. Any other argument, dashed
        // or not, ends the run with status 12.
        for (int i = 0; i < args.length; i++)
        {
            if (args[i].equalsIgnoreCase("-u"))
            {
                // An option given as the last argument has no value. For example, args {"-u"}
                // gives i+1 = 1 >= 1.
                if ((i+1) >= args.length)
                {
                    System.out.println("Missing parameter");
                    System.exit(12);
                }
                // Pre-incrementing i skips the value so the loop does not read it as an option.
                vc.userName = args[++i];
            }
            else if (args[i].equalsIgnoreCase("-p"))
            {
                if ((i+1) >= args.length)
                {
                    System.out.println("Missing parameter");
                    System.exit(12);
                }
                vc.password = args[++i];
            }
            else if (args[i].equalsIgnoreCase("-b"))
            {
                vc.basic = true;
            }
            else if (args[i].substring(0,1).equalsIgnoreCase("-"))
            {
                System.out.println("Invalid option");
                System.exit(12);
            }
            else
            {
                System.out.println("Invalid parameter");
                System.exit(12);
            }

        }

        // A missing credential is reported but not fatal; the text none is sent instead.
        if (vc.userName == null)
        {
            System.out.println("No CIM agent user name specified");
            vc.userName = "none";
        }

        if (vc.password == null)
        {
            System.out.println("No CIM agent password specified");
            vc.password = "none";
        }

        try
        {
            // The dotted address form is what gets compared with the SLP host strings. A service
            // registered under a host name therefore does not count as local.
            vc.localHost = InetAddress.getLocalHost().getHostAddress();
        }
        catch (Exception ex)
        {
            vc.localHost = "127.0.0.1";
        }

        System.out.println("Communicating with SLP to find WBEM services...");

        client = new CIMClient();

        try
        {
            vc.services = client.getCIMOMServices();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            System.out.println("Failure requesting WBEM services");
            System.exit(12);
        }

        // Failures from every service are collected here and printed once, after all connections
        // are done.
        String licFailures = "";
        String crlf = "\n";
        // Stays false unless a local service is found, and that decides whether the properties
        // fallback below runs.
        boolean local = false;
        System.out.println(vc.services.size() + " WBEM services found");
        if (vc.services.size() == 0)
        {
            // Zero services leaves local false, so the settings from cimom.properties are used
            // below.
            System.out.println("CIM agent not running or not registered with SLP");
        }
        else
        {
            vc.localServices = new Vector();

            for (int j=0;j<vc.services.size();j++)
            {
                SrvAndAttrs sa = (SrvAndAttrs)vc.services.elementAt(j);
                System.out.println("   host=" + sa.getHost() + ", port=" + sa.getPort());
                if (sa.getHost().equalsIgnoreCase(vc.localHost))
                {
                    vc.localServices.addElement(sa);
                }
            }
            if (vc.localServices.size() == 0)
            {
                System.out.println("No CIM agent running or registered with SLP on current host");
            }
            else
            {
                // Set as soon as any local service exists. A connection failure after this point
                // exits rather than falling back to properties.
                local = true;

                for (int j=0;j<vc.localServices.size();j++)
                {
                    SrvAndAttrs sa = (SrvAndAttrs)vc.localServices.elementAt(j);
                    System.out.println("Connecting to CIM agent, host=" + sa.getHost() + ", port=" + sa.getPort());

                    // Takes the five characters at indexes 13 to 17 of the service string. Only
                    // the exact value https, ignoring case, turns on SSL. A service string shorter
                    // than 18 characters throws here.
                    String scheme = sa.getService().substring(13, 18);
                    CIMNameSpace ns = new CIMNameSpace(sa.getHost(), DEFAULT_NAMESPACE);
                    if (scheme.equalsIgnoreCase("https"))
                    {
                        ns.setSSL();
                    }
                    if (!vc.basic)
                    {
                        ns.setDigest();
                    }
                    // The port arrives as a string from SLP. Text that is not numeric makes
                    // parseInt throw NumberFormatException, which nothing here catches.
                    ns.setPort(Integer.parseInt((sa.getPort())));
                    try
                    {
                        // Reassigning the static client points the following enumInstances call at
                        // this agent.
                        client = new CIMClient(ns, vc.userName, vc.password);
                    }
                    catch (Exception e)
                    {
                        System.out.println("Failed to connect to CIM agent");
                        System.exit(12);
                    }

                    // enumInstances exits with status 12 on a CIMException, so the enumeration
                    // used below is the result of a successful call.
                    Enumeration ssInst = vc.enumInstances("IBMTSESS_StorageSystem");
                    // Check for a certain level of LIC for each shark
                    String licFailure;
                    int instCount = 0;
                    Vector names = new Vector();
                    while (ssInst.hasMoreElements())
                    {
                        CIMInstance ss = (CIMInstance)ssInst.nextElement();
                        // A null result means the level is acceptable or no minimum applies; any
                        // other result is a message to report later.
                        licFailure = vc.checkLICForStorageSystem(ss);
                        if (licFailure != null)
                        {
                            licFailures = licFailures + licFailure + crlf;
                        }
                        // Names are gathered first and printed after the count line.
                        names.addElement(ss.getProperty("Name").getValue().toString());
                        instCount++;
                    }
                    System.out.println("Found " + instCount + " IBMTSESS_StorageSystem instances:");
                    Iterator iter = names.iterator();
                    while(iter.hasNext())
                    {
                             System.out.println((String)iter.next());
                    }
                    // A local agent that reports no storage systems stops the whole run, even if
                    // other local services remain.
                    if (instCount == 0)
                    {
                        System.out.println("CIM agent not correctly configured");
                        System.exit(12);
                    }
                   try
                   {
                        // Closed before the loop moves on to the next local service.
                        client.close();
                   }
                   catch (Exception ex)
                   {
                        // Don't care about problems closing client
                   }
                }
            }
        }   

        if (!local)
        {
            // Fills port, ssl, digest and the minimum code levels from cimom.properties. It exits
            // with status 12 if the file cannot be read.
            vc.retrieveFromProperties();

            CIMNameSpace ns = new CIMNameSpace(vc.localHost, DEFAULT_NAMESPACE);
            if (vc.ssl)
            {
                ns.setSSL();
            }
            // Digest here follows the digestauthentication property, not the -b flag.
            if (vc.digest)
            {
                ns.setDigest();
            }
            // Without a port key, port keeps its default value of 0.
            ns.setPort(vc.port);
            try
            {
                client = new CIMClient(ns, vc.userName, vc.password);
            }
            catch (Exception e)
            {
                System.out.println("Failed to initialize CIMClient");
                System.exit(12);
            }

            // Same check as the SLP path, except the instance names are not listed.
            Enumeration ssInst = vc.enumInstances("IBMTSESS_StorageSystem");

            // Check for a certain level of LIC for each shark
            String licFailure;
            int instCount = 0;
            while (ssInst.hasMoreElements())
            {
                CIMInstance ss = (CIMInstance)ssInst.nextElement();
                licFailure = vc.checkLICForStorageSystem(ss);
                if (licFailure != null)
                {
                    licFailures = licFailures + licFailure + crlf;
                }
                instCount++;
            }
            System.out.println("Found " + instCount + " IBMTSESS_StorageSystem instances");
            if (instCount == 0)
            {
                System.out.println("CIM agent not correctly configured");
                System.exit(12);
            }
           try
           {
               client.close();
           }
           catch (Exception ex)
           {
                // Don't care about problems closing client
           }
        }

        // LIC failures are only printed. They do not change the exit status, so the run can still
        // report success.
        if (licFailures.length() != 0)
        {
            System.out.println(crlf + licFailures);
        }

        // checkNI reports its problems but never exits, so the success message follows whatever it
        // prints.
        vc.checkNI();

        System.out.println("Verification Successful");
        System.exit(0);
    }

    /**
     * Reads the whole properties file into lines and keeps only the keys recognised below.
     * Matching is case-insensitive and ignores surrounding spaces.
     */
    private void retrieveFromProperties()
    {
        String lines[] = null;
        try
        {
            lines = (new FileReaderWriter(rootDir)).readLines(parmFile);
        }
        catch (Exception ex)
        {
            System.out.println("Unable to read cimom.properties file");
            System.exit(12);
        }

        // Lines without "=" yield a token with a null value; a port with no value then fails in
        // parseInt. Unknown keys are ignored, and for a repeated key the last line wins.
        for (int i=0;i<lines.length;i++)
        {
            // Every = splits the line, and a leading = is skipped as a delimiter. So port=80=x
            // gives value 80, and =x gives the key x with no value.
            StringTokenizer stNameValue = new StringTokenizer(lines[i], "=");
            String token = null;
            String value = null;

            if (stNameValue.hasMoreTokens())
            {
                    token = (stNameValue.nextToken()).trim();
                    if (stNameValue.hasMoreTokens())
                    {
                        value = (stNameValue.nextToken()).trim();
                    }

                if (token.equalsIgnoreCase("port"))
                {
                    port = Integer.parseInt(value);
                }
                else if (token.equalsIgnoreCase("servercommunication"))
                {
                    // Values other than HTTPS or HTTP leave ssl unchanged. The same applies to
                    // digest with values other than true or false.
                    if ("HTTPS".equalsIgnoreCase(value))
                    {
                        ssl = true;
                    }
                    else if ("HTTP".equalsIgnoreCase(value))
                    {
                        ssl = false;
                    }
                }
                else if (token.equalsIgnoreCase("digestauthentication"))
                {
                    if ("true".equalsIgnoreCase(value))
                    {
                        digest = true;
                    }
                    else if ("false".equalsIgnoreCase(value))
                    {
                        digest = false;
                    }
                }
                else if (token.equalsIgnoreCase("MinimumLIC2105"))
                {
                    // A line like MinimumLIC2105= has no second token, so the value is null and
                    // the check for that type is turned off.
                    minLIC2105 = value;
                }
                else if (token.equalsIgnoreCase("MinimumLIC2107"))
                {
                    minLIC2107 = value;
                }
                else if (token.equalsIgnoreCase("MinimumLIC1750"))
                {
                    minLIC1750 = value;
                }
            }
        }
    }

    /**
     * Checks each internal server listed in provider-cfg.xml. For each one it connects, lists the
     * storage facilities it is set up for, and disconnects. Errors are printed per server so that
     * later entries are still tried, except for the no-devices cases, which return from this
     * method.
     */
    private void checkNI()
    {
        ProviderConfigReader pcr = null;
        String essserverList[] = null;
        try
        {
            String s = new File(cofFile).getAbsolutePath();
            pcr = new ProviderConfigReader(s);
            // Each returned entry is a colon-separated string holding a host, user name, password
            // and secondary host.
            essserverList = pcr.getEssserver(true);
        }
        catch (Exception ex)
        {
            System.out.println("Unable to read provider-cfg.xml for configuration");
            return;
        }

        // A null list means no internal servers are configured, so there is nothing to report.
        if (essserverList == null)
        {
            return;
        }

        for (int i = 0; i < essserverList.length; i++)
        {
            String key = essserverList[i];
            StringTokenizer stNameValue = new StringTokenizer(key, ":");
            String host = null;
            String userName = null;
            String password = null;
            String secondaryHost = null;

            try
            {
                // Tokens are read in groups of four, so the last complete group wins. An entry
                // with fewer tokens throws NoSuchElementException, which the generic catch
                // reports.
                while (stNameValue.hasMoreTokens())
                {
                    host = (stNameValue.nextToken()).trim();
                    userName = (stNameValue.nextToken()).trim();
                    password = (stNameValue.nextToken()).trim();
                    secondaryHost = (stNameValue.nextToken()).trim();
                }

                NIServicesInfo info = null;
                // StringTokenizer never returns empty tokens, so this is empty only when the
                // fourth token is all spaces.
                if (secondaryHost.equals(""))
                {
                    info = new NIServicesInfo(InetAddress.getByName(host));
                }
                else
                {
                    info = new NIServicesInfo(InetAddress.getByName(host), InetAddress.getByName(secondaryHost));
                }

                NIAuthenticationInfo authInfo = new NIAuthenticationInfo(userName, password);

                NIServices niServices = new NIServices(info, authInfo);

                if (niServices != null)
                {
                    // Only a return value of 0 continues. Any other value prints nothing for this
                    // server and skips disconnect.
                    int iRet = niServices.connect();

                    if (iRet == 0)
                    {
                        NIDomainService domainService = niServices.getDomainService();

                        // Connection types 5 and 3 list their ESSs directly; type 1 goes through the initial configuration service
                        if (niServices.getConnectionType() == 5 || niServices.getConnectionType() == 3)
                        {
                            NIConfigQueryResult allESS = domainService.getAllESS();
                            // The return after noDevicesConfigured leaves checkNI completely, so
                            // entries after this one in essserverList are not checked.
                            if (allESS == null)
                            {
                                noDevicesConfigured(niServices, host);
                                return;
                            }
                            Iterator iter = allESS.getResourceList().iterator();

                            while (iter.hasNext())
                            {
                                // Each resource is cast to NIESSID and printed as type.sequence.
                                NIESSID storageFacility = (NIESSID)iter.next();
                                System.out.println("Internal Server at " + host + " configured for " + storageFacility.getType() + "." + storageFacility.getSequence());
                            }
                        }
                        else if (niServices.getConnectionType() == 1)
                        {
                            NIInitialConfigurationService configService = niServices.getInitialConfigurationService();
                            NIDomainService domServ = niServices.getDomainService();

                            NIESSDomainResult configedESS = null;
                            // A missing configuration service leaves configedESS null, which is
                            // reported as no devices.
                            if ( configService != null )
                                configedESS = configService.getESSs();

                            if ( configedESS == null )
                            {
                                noDevicesConfigured(niServices, host);
                                return;
                            }

                            List resourceList = configedESS.getResourceList();

                            if ( resourceList == null || resourceList.size() == 0 )
                            {
                                noDevicesConfigured(niServices, host);
                                return;
                            }

                            Iterator dElemList = resourceList.iterator();

                            while (dElemList.hasNext() == true )
                            {
                                NIESSID storageFacility = ( ( NIESSDomainElement ) dElemList.next() ).getESS();

                                // Domain elements without an ESS are skipped rather than treated
                                // as errors.
                                if (storageFacility == null)
                                    continue;

                                NIConfigQueryResult qRslt = domServ.getESSs( storageFacility.getStorageFacility() );
                                // Only the first resource of a successful query is printed;
                                // unsuccessful queries print nothing.
                                if ( qRslt.isSuccessful() == true )
                                {
                                    NIESSID ext = (NIESSID) (Object) ( (NIESS)qRslt.getResourceList().get(0)).getID();
                                    System.out.println("Internal Server at " + host + " configured for " + ext.getType() + "." + ext.getSequence());
                                }

                            }
                        }
                        else
                        {
                            System.out.println("Internal Server at " + host + " is of an unknown or unsupported type");
                        }
                        niServices.disconnect();
                    }
                }
            }
            catch (NIUnavailableServerException e)
            {
                System.out.println("Error connecting to Internal Server at " + host + ", server may be unavailable");
            }
            catch (NIAuthenticationFailureException e)
            {
                System.out.println("Error connecting to Internal Server at " + host + ", authentication failed");
            }
            catch (NIServerException e)
            {
                System.out.println("Exception for Internal Server at " + host);
                e.printStackTrace();
            }
            catch (Exception e)
            {
                System.out.println("Exception for Internal Server at " + host);
                e.printStackTrace();
            }
        }
    }

    /**
     * Prints the no-devices message and disconnects. Every caller returns right after this, so it
     * is the last step of checkNI.
     */
    private void noDevicesConfigured(NIServices niServices, String host)
    {
        System.out.println("Internal Server at " + host + "is not configured to communicate with any devices");
        niServices.disconnect();
    }

    /**
     * Runs the query on the shared static client. On a CIMException it prints the stack trace and
     * exits with status 12; otherwise it returns whatever the client returned.
     */
    private Enumeration enumInstances(String Classname, CIMObjectPath objectPath)
    {
        Enumeration ret = null;

        try
        {
           ret = client.enumInstances (objectPath, true, false);
        }
        catch(CIMException e)
        {
            e.printStackTrace();
            System.out.println("FAILED requesting " + Classname + " instances");
            System.exit(12);
        }
        return ret;
    }

    /**
     * Builds a path for the class in DEFAULT_NAMESPACE and delegates to the two-argument form.
     */
    private Enumeration enumInstances(String Classname)
    {
        CIMObjectPath objectpath = new CIMObjectPath(Classname);
        objectpath.setNameSpace(DEFAULT_NAMESPACE);

        return enumInstances(Classname, objectpath);
    }

    /**
     * Returns null when the storage system passes or no minimum applies, otherwise a message. The
     * prefix tests run in the order 2105, 2107, 1750, and a Name matching none of them is reported
     * as an unknown type.
     */
    private String checkLICForStorageSystem(CIMInstance ss)
    {
        CIMProperty cpName = ss.getProperty("Name");
        CIMProperty cpCode = ss.getProperty("codelevel");

        String name = cpName.getValue().getValue().toString();
        String expLevel = null;
        String actualLevel = null;
        try
        {
            if (name.startsWith(shark2105))
            {
                expLevel = minLIC2105;
            }
            else if (name.startsWith(shark2107))
            {
                expLevel = minLIC2107;
            }
            else if (name.startsWith(shark1750))
            {
                expLevel = minLIC1750;
            }
            else
            {
                return "Unknown shark type " + name;
            }
            // A missing codelevel property makes cpCode null, and the resulting exception is
            // turned into the incorrect-instance message.
            actualLevel = cpCode.getValue().getValue().toString();
        }
        catch (Exception np)
        {
            return "Incorrect StorageSystem instance retrieved for " + name;
        }

        // A null or empty minimum turns off the check for that machine type.
        if ((expLevel == null) || (expLevel.length() == 0))
        {
            return null;
        }
        else
        {
            // String comparison is character by character. For example, "5.1.0" against an actual
            // "5.0.9" compares '1' with '0', gives a positive result and fails. "10.0" against
            // "9.0" compares '1' with '9', so "10.0" counts as lower and passes.
            if (expLevel.compareTo(actualLevel) > 0)
            {
                return name + " has codelevel " + actualLevel + ".  The minimum required codelevel is " + expLevel + ".  Please contact your service representative.";
            }
            return null;
        }
    }
}
