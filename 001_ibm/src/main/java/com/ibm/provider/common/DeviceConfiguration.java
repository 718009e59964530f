package com.ibm.provider.common;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.StringTokenizer;

/**
* Device configuration is used to store various types of information about a
* specific device. It provides storage, access to the embedded process streams
* and the SSH connection, and a version check.
*/

public class DeviceConfiguration
{
   public boolean isESSNNN() {
      return isESSNNN;
   }

   // Constant definition for version separation
   public final String VERSION_SEPARATOR = ".";
   public final String THRESHER_LEVEL = "2.4";

   public String ipAddress;
   public String path;
   public String userName;
   public String password;
   public String ipAddressA;
   public String userNameA;
   public String passwordA;
   public String id;


   private SSHConnection sshConn;




   public Object apiRelatedObj;
   public String apiIpAddress;
   public String apiIPAddressA;
   public Process process;
   public Long suspension;
   public String CodeEC;
   public int port;
   public String NIVersion;
   public String NIVersionA;
   public boolean isESSNNN;

   // Cache variables
   public boolean cacheAvailable;
   public boolean cacheLoaded;

   public SSHConnection getSSHConnection() {
      return sshConn;
   }

   /**
    * The previous connection is closed before it is replaced, so no other holder should keep using
    * it. Passing null just closes and clears.
    */
   public void setSSHConnection( SSHConnection sshConn ) {
      if( this.sshConn != null ) {
         this.sshConn.close();
      }

      this.sshConn = sshConn;
   }

   public void closeConnections() {
      setSSHConnection( null );
   }

   /**
    * Null-safe equality: two nulls are equal, but one null against a value is not.
    */
   private boolean objCompare(Object o1, Object o2)
   {
      if(((o1 == null) && (o2 == null)) ||
         ((o1 != null) && (o2 != null) && o1.equals(o2)))
      {
         return true;
      }
      else
      {
         return false;
      }
   }

   /**
    * Only the addresses, credentials, id and port are compared. The API fields, process, CodeEC
    * and version fields are ignored.
    */
   public boolean equals(Object aObj)
   {
      if (aObj instanceof DeviceConfiguration)
      {
         DeviceConfiguration aConf = (DeviceConfiguration)aObj;
         if (objCompare(this.ipAddress, aConf.ipAddress) &&
             objCompare(this.ipAddressA, aConf.ipAddressA) &&
             objCompare(this.userName, aConf.userName) &&
             objCompare(this.password, aConf.password) &&
             objCompare(this.userNameA, aConf.userNameA) &&
             objCompare(this.passwordA, aConf.passwordA) &&
             objCompare(this.id, aConf.id) &&
             (this.port == aConf.port))
         {
            return true;
         }
         return false;
      }
      return false;
   }

   /**
    * Returns the reader to std out of the embedded process
    * or null if the embedded process is null.
    *
    * @return BufferedReader object or null.
    */
   public BufferedReader getStdOutReader()
   {
      if (process != null)
      {
         // Each call wraps the stream in a new reader using the platform charset. Data buffered by
         // an earlier reader is not seen by a later one.
         return new BufferedReader(new InputStreamReader(process.getInputStream()));
      }
      return null;
   }

   /**
    * Returns the reader to std error of the embedded process
    * or null if the embedded process is null.
    *
    * @return BufferedReader object or null.
    */
   public BufferedReader getStdErrReader()
   {
      if (process != null)
      {
         return new BufferedReader(new InputStreamReader(process.getErrorStream()));
      }
      return null;
   }

   /**
    * Returns the writer to std in of the embedded process
    * or null if the embedded process is null.
    *
    * @return BufferedWriter object or null.
    */
   public BufferedWriter getStdInWriter()
   {
      if (process != null)
      {
         return new BufferedWriter(new OutputStreamWriter(process.getOutputStream()));
      }
      return null;
   }

   /**
    * Checks whether the code level in CodeEC is at least the
    * required version.
    *
    * @param aText - String containing the required version
    * @return true if supported, false otherwise
    */
   public boolean checkVersionSupport(String aText)
   {
      // Compares numeric dot-separated parts from left to right. CodeEC "5.2.10" against "5.2.9"
      // is true, "5.2" against "5.2.1" is false, and "5.2.1" against "5.2" is true. A non-numeric
      // part gives false. CodeEC must not be null, because StringTokenizer rejects it.
      StringTokenizer aProvided = new StringTokenizer(CodeEC, VERSION_SEPARATOR);
      StringTokenizer aExpected = new StringTokenizer(aText, VERSION_SEPARATOR);
      String aStrValue1 = "";
      String aStrValue2 = "";

      try{
         while (aProvided.hasMoreTokens() && aExpected.hasMoreTokens())
         {
            aStrValue1 = aProvided.nextToken();
            aStrValue2 = aExpected.nextToken();
            int intValue1 = Integer.parseInt(aStrValue1);
            int intValue2 = Integer.parseInt(aStrValue2);
            if (intValue1 == intValue2)
            {
            continue;
            }
            else
            {
               if (intValue1 < intValue2)
               {
                  return false;
               }
               else
               {
                  return true;
               }
            }
         }
      }
      catch(NumberFormatException aExc)
      {
         return false;
      }

      if (aExpected.hasMoreTokens())
      {
         return false;
      }
      return true;
   }
}
