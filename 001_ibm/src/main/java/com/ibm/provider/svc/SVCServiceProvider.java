package com.ibm.provider.svc;

import com.ibm.cim.CIMOMServiceProvider;
import com.ibm.cimom.util.GlobalParms;
import com.ibm.cimom.util.ServiceProvider;

import java.net.InetAddress;

/**
  * CIM Provider for SVC Information
  */
public class SVCServiceProvider 
extends ServiceProvider
implements CIMOMServiceProvider
{
   /*
   * Constants
   */

   /**
   * The service high level name
   */
   public static final String SERVICE_HI_NAME = "SVC CIM Agent 1.2.0.0" ;

   /**
   * The service high level description
   */
   public static final String SERVICE_HI_DESCRIPTION = "IBM SAN Volume Controller CIM Agent Version 1.2" ;

   /**
   * The service communication mechanism
   */
   public static final String COMMUNICATION_MECHANISM = "cim-xml" ;

   /**
   * The service namespace used to identify interop
   */
   public static final String CIM_INTEROP_SCHEMA_NAMESPACE = "root/ibm" ;

   /**
   * The version of the CIM protocol the service supports
   */
   public static final String PROTOCOL_VERSION = "1" ;

   /**
   * The functional profiles that are supported at mapping
   */
   public static final String FUNCTIONAL_PROFILES_SUPPORTED = "Basic Read, Basic Write, Instance Manipulation, Association Traversal, Query Execution, Qualifier Declaration, Indications" ;

   /**
   * A string describing how the client should authenticate
   */
   public static final String AUTHENTICATION_MECHANISM_SUPPORTED = "Basic" ;

   /**
   * To which namespace does the service apply
   */
   public static final String NAMESPACE = "root/ibm" ;

   /**
   * Indication if service supports multiple operations
   */
   public static final String MULTIPLE_OPERATIONS_SUPPORTED = "false";

   /*
   * Data Fields
   */

   /**
   * Name of the properties file read to build the service location
   */
   public static String parmFile = "cimom.properties" ;

   /**
   * Constructs a SVCServiceProvider
   */
   public
   SVCServiceProvider() 
   {
      // The provider registers under its fully qualified class name. Keep this string in step if
      // the class is moved or renamed.
      super( "com.ibm.provider.svc.SVCServiceProvider" ) ;
   }

   /**
   * initialize does nothing for this provider.
   */
   public
   void
   initialize()
   {
   }

   /**
   * getAttr returns the attributes for this service manager
   *
   * @return String of attributes for the service manager
   */
   public
   String
   getAttr()
   {
      StringBuffer retval = new StringBuffer() ;

      // Each attribute is written as "(name=value)" and joined to the next by a comma. Values are
      // appended as they are, so a comma or parenthesis inside a constant becomes part of the
      // attribute text.
      retval.append( "(service-hi-name=" + SERVICE_HI_NAME + ")" ) ;
      retval.append( "," + "(service-hi-description=" + SERVICE_HI_DESCRIPTION + ")" ) ;
      // The location is rebuilt on every call, so the properties file is read again each time.
      retval.append( "," + "(service-location-tcp=" + this.getServiceLocationURL() + ")" ) ;
      retval.append( "," + "(CommunicationMechanism=" + COMMUNICATION_MECHANISM + ")" ) ;
      retval.append( "," + "(InteropSchemaNamespace=" + CIM_INTEROP_SCHEMA_NAMESPACE + ")" ) ;
      retval.append( "," + "(FunctionalProfilesSupported=" + FUNCTIONAL_PROFILES_SUPPORTED + ")" ) ;
      retval.append( "," + "(MultipleOperationsSupported=" + MULTIPLE_OPERATIONS_SUPPORTED + ")" ) ;
      retval.append( "," + "(ProtocolVersion=" + PROTOCOL_VERSION + ")" ) ;
      retval.append( "," + "(AuthenticationMechanismSupported=" + AUTHENTICATION_MECHANISM_SUPPORTED + ")" ) ;
      retval.append( "," + "(Namespace=" + NAMESPACE + ")" ) ;

      return retval.toString() ;
   }

   /**
   * getServiceLocationURL returns the URL for this service manager
   *
   * @return url
   */
   public
   String
   getServiceLocationURL()
   {
      try
      {
         // reads the parameter file so the static GlobalParms settings are set
         new GlobalParms( parmFile ) ;
         String http = "http://" ;

         // The scheme follows the SSL setting just loaded, so the location changes whenever the
         // properties file is edited, with no restart needed.
         if (GlobalParms.communicationSSL)
            http = "https://" ;

         String URLloc = "" ;
         // The local host's IP address is used rather than its name. If the address cannot be
         // resolved, the exception is caught below.
         URLloc = InetAddress.getLocalHost().getHostAddress() ;

         StringBuffer retval = new StringBuffer() ;
         retval.append( http + URLloc + ":" + GlobalParms.port ) ;
         return retval.toString() ;
      }
      catch (Exception e)
      {
         // Any failure while reading the properties file or resolving the local host lands here,
         // so getAttr still builds a complete attribute string with this text as the location.
         return "not available" ;
      }
   }

   /**
   * getLang returns the language in which the service supports
   *
   * @return String of language
   */
   public
   String
   getLang()
   {
      return "en_US" ;
   }
}
