package com.ibm.provider.common;

import com.ibm.log.ConsoleHandler;
import com.ibm.log.FileHandler;
import com.ibm.log.Level;
import com.ibm.log.LevelLogger;
import com.ibm.log.Logger;
import com.ibm.log.PDLogger;
import com.ibm.log.mgr.LogManager;
import com.ibm.log.mgr.PropertyFileDataStore;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collection;

/**
* LogHelper is a utility class offering wrapper methods around
* the com.ibm.log APIs. It maintains a singleton for each of the
* configured loggers, and initially sets the levels of the loggers
* to their required values. LogHelper utilizes the configured loggers
* and offers basic logging function to a wide scope of classes of
* this module.
*
*/

public class LogHelper
{
   /**
    * Message logger for standard messages (ERROR and INFO)
    */
   private static com.ibm.log.Logger messageLogger;

   /**
    * Trace logger for debug and exception wise messages
    */
   private static com.ibm.log.PDLogger traceLogger;

   /**
    * Performance logger for elapsed time messages
    */
   private static com.ibm.log.Logger performanceLogger;

   /**
    * The name of the caller class
    */
   private String className;

   /**
    * The package of the caller class
    */
   private String packageName = null;

   /**
    * The state of the helper
    */
   private static boolean initialized = false;

   /**
    * The LogManager instance
    */
   private static LogManager manager = null;

   private static final String propFileName = "logger.properties";


   /**
    * Sole constructor
    */
   public LogHelper(String aClassName)
   {
      if (!initialized)
      {
         init();
      }
      this.className = aClassName;
      int i = this.className.lastIndexOf('.');
      if (i>0)
      {
         packageName = this.className.substring(0, i);
      }
      else
      {
         packageName = "";
      }
      return;
   }

   /**
    * Initializes the loggers from logger.properties file
    */
   private synchronized static void init()
   {
      if (!initialized)
      {
         try
         {
            // set up the logger properties
            manager = LogManager.getManager(new PropertyFileDataStore(propFileName));
            // and receive the default message logger
            messageLogger =  (Logger)manager.getLogger("message.logger");
            if( messageLogger == null )
            {
               // not configured, fall back to the default logger
               initDefaultMessageLogger();
               ((LevelLogger)messageLogger).text(Level.ERROR,
                                                 "ERROR ocured while obtaining message" +
                                                 " logger! Default message logger was created");
            }
            // and receive the default trace logger
            traceLogger =  (PDLogger)manager.getLogger("trace.logger");
            if( traceLogger == null )
            {
               // not configured, fall back to the default logger
               initDefaultTraceLogger();
               traceLogger.text(Level.DEBUG_MIN, "LogHelper",
                                "LogManager.getLogger(\"trace.logger\")",
                                "ERROR ocured while obtaining message" +
                                " logger! Default message logger was created");
            }
            // check and receive the default performance logger
            performanceLogger =  (Logger)manager.getLogger("performance.logger");
            if( performanceLogger == null )
            {
               // not configured, fall back to the default logger
               initDefaultPerformanceLogger();
               ((LevelLogger)performanceLogger).text(Level.DEBUG_MIN,
                                                 "Performance logger not configured");
            }
            else
            {
               //* performance logger is Ok!
               ((LevelLogger)performanceLogger).message(Level.DEBUG_MIN,
                                                        "Performance logger started");
            }
            initialized = true;
         }
         catch (Exception e)
         {
            //* ERROR! Can not initialize from the properties file!
            initDefaultMessageLogger();
            initDefaultTraceLogger();
            initDefaultPerformanceLogger();
            ((LevelLogger)messageLogger).text(Level.ERROR,
                                            "ERROR ocured while loggers' initializing" +
                                            " from properties file! Default message logger was created");
                               traceLogger.exception(Level.DEBUG_MIN,
                                     "LogHelper",
                                     "LogManager.getManager(new PropertyFileDataStore(logger.properties))",
                                     e,
                                     "ERROR ocured while loggers' initializing" +
                                     " from properties file! Default message logger was created");
            initialized = true;
         }
      }
      return;
   }

   /**
    * Initializes the message logger from the default values
    */
   private static void initDefaultMessageLogger()
   {
      FileHandler myFH = new FileHandler("message.file");
      myFH.setFileName("provider.log");
      myFH.setEncoding("UTF8");
      myFH.setMaxFiles(5);
      myFH.setMaxFileSize(1024);
      myFH.setAppending(true);
      messageLogger = new LevelLogger();
      ((LevelLogger)messageLogger).setLevel(Level.INFO);
      messageLogger.addLogEventListener(myFH);
      return;
   }

   /**
    * Initializes the trace logger (console and file) from the default values
    */
   private static void initDefaultTraceLogger()
   {
      FileHandler myFH = new FileHandler("trace.file");
      myFH.setFileName("provider.log");
      myFH.setEncoding("UTF8");
      myFH.setMaxFiles(5);
      myFH.setMaxFileSize(1024);
      myFH.setAppending(true);
      traceLogger = new PDLogger();
      traceLogger.setLevel(Level.DEBUG_MID);
      traceLogger.addLogEventListener(new ConsoleHandler());
      traceLogger.addLogEventListener(myFH);
      return;
   }

   /**
    * Initializes the performance logger from the default values
    */
   private static void initDefaultPerformanceLogger()
   {
      FileHandler myFH = new FileHandler("performance.file");
      myFH.setFileName("provider.log");
      myFH.setEncoding("UTF8");
      myFH.setMaxFiles(5);
      myFH.setMaxFileSize(1024);
      myFH.setAppending(true);
      performanceLogger = new LevelLogger();
      ((LevelLogger)performanceLogger).setLevel(Level.INFO);
      performanceLogger.addLogEventListener(myFH);
      return;
   }

   /**
    * Checks if the debug permission is granted or not
    *
    * @return <code>true</code> when permitted, <code>false</code> otherwize.
    */
   public boolean isDebugEnabled()
   {
      return (traceLogger.isLoggable(Level.DEBUG_MID));
   }

   /**
    * Checks if the info permission is granted or not
    *
    * @return <code>true</code> when permitted, <code>false</code> otherwize.
    */
   public boolean isInfoEnabled()
   {
      return (traceLogger.isLoggable(Level.INFO));
   }

   /**
    * Logs a debug message with the <i>location</i> of this classname
    *
    * @param aMessage the message to print
    */
   public void debug(Object aMessage)
   {
      if (isDebugEnabled())
      {
         traceLogger.text(Level.DEBUG_MIN, className, getCallingMethod(), aMessage.toString());
      }
   }

   /**
    * Logs a debug message with the <i>location</i> of this classname
    * and the stack trace of an exception
    *
    * @param aMessage the message to print
    * @param e the Exception
    */
   public void debug(Object aMessage, Exception e)
   {
      if (isDebugEnabled())
      {
         traceLogger.exception(Level.DEBUG_MIN, className, getCallingMethod(), e, aMessage.toString());
      }
   }

   /**
    * Logs a debug message with the <i>location</i> and the
    * stack trace of an exception
    *
    * @param aSource  - the Java object where this method is called
    * @param anExc    - the Java Exception
    * @param aMessage - the message to print
    */
   public void debug(Object aSource,
                     Exception anExc,
                     String aMessage)
   {
      if (isDebugEnabled())
      {
         traceLogger.exception(Level.DEBUG_MIN,
                               aSource,
                               getCallingMethod(),
                               anExc,
                               aMessage);
      }
   }

   public void info(String aClassName, String aMethod, String aMessage)
   {
        ((LevelLogger)messageLogger).text(Level.INFO, className + "." + aMethod + " [of " + aClassName + "]: " + aMessage);
        return;
   }

   public void info(String aClassName, String aMethod, String aMessage, Object aDetail)
   {
        ((LevelLogger)messageLogger).text(Level.INFO, className + "." + aMethod + " [of " + aClassName + "]: " + aMessage, aDetail);
        return;
   }

   public void info(String aClassName, String aMethod, String aMessage, Object aDetail1, Object aDetail2)
   {
        Object myDetails[] = {(className + "." + " [of " + aClassName + "]: " + aMethod),
                                aDetail1, aDetail2};
        ((LevelLogger)messageLogger).text(Level.INFO, aMessage, myDetails);
        return;
   }

   /**
    * Logs an error message for this class.
     *
     * @param aMessage - the message to print
    */
    public void error(String aMessage)
    {
          ((LevelLogger)messageLogger).message(Level.ERROR, aMessage, className);
          return;
    }

    public void error(String aMessage, Object aDetail)
    {
          ((LevelLogger)messageLogger).message(Level.ERROR, aMessage, className, aDetail);
          return;
    }

    public void error(String aMessage, Object aDetail1, Object aDetail2)
    {
        Object myDetails[] = new Object[3];
        myDetails[0] = className;
        myDetails[1] = aDetail1;
        myDetails[2] = aDetail2;
        ((LevelLogger)messageLogger).message(Level.ERROR, aMessage, className, myDetails);
        return;
    }

   /**
    * Logs an error message for the specified location.
    *
    * @param aClassName - the calling class name
    * @param aMethod - the calling method
    * @param aMessage - the message to print
    */
   public void err(String aClassName, String aMethod, String aMessage)
   {
      ((LevelLogger)messageLogger).text(Level.ERROR, className + "." + aMethod + " [of " + aClassName + "]: " + aMessage);
      return;
    }

    public void err(String aClassName, String aMethod, String aMessage, Object aDetail)
    {
      ((LevelLogger)messageLogger).text(Level.ERROR, className + "." + aMethod + " [of " + aClassName + "]: " + aMessage, aDetail);
      return;
    }

    public void err(String aClassName, String aMethod, String aMessage, Object aDetail1, Object aDetail2)
    {
      Object myDetails[] = {(className + "." + aMethod + " [of " + aClassName + "]"),
                            aDetail1, aDetail2};
      ((LevelLogger)messageLogger).text(Level.ERROR, aMessage, myDetails);
      return;
   }

   public void exception(Throwable e)
   {
      ((LevelLogger)messageLogger).exception(Level.INFO, e);
      return;
   }

   /**
    * Logs a message for this class.
    *
    * @param aMessage - the message to print
    */
   public void message(String aMessage)
   {
      ((LevelLogger)messageLogger).message(Level.INFO, aMessage, className);
      return;
   }

   /**
    * Logs a message for this class and detail
    *
    * @param aMessage - the message to print
    * @param aDetail - the specific message detail
    */
   public void message(String aMessage, Object aDetail)
   {
      ((LevelLogger)messageLogger).message(Level.INFO, aMessage, className, aDetail);
      return;
   }

   /**
    * Logs a message for this class and two detail values
    *
    * @param aMessage - the message to print
    * @param aDetail1 - the specific message detail
    * @param aDetail2 - the specific message detail
    */
   public void message(String aMessage, Object aDetail1, Object aDetail2)
   {
        Object myDetails[] = new Object[3];
        myDetails[0] = className;
        myDetails[1] = aDetail1;
        myDetails[2] = aDetail2;
        ((LevelLogger)messageLogger).message(Level.INFO, aMessage, myDetails);
      return;
   }

   /**
    * Returns the current stack trace, which contains the
    * calling method info
    *
    * @return - the calling method info
    */
   private String getCallingMethod()
   {
      StringWriter myStringWriter = new StringWriter();
      PrintWriter myPrintWrite = new PrintWriter(myStringWriter);
      new Throwable().printStackTrace(myPrintWrite);
      String myStack = myStringWriter.toString();
      // the first time finds the class
     int posBegin = myStack.indexOf(className)+className.length();
      // the second time finds the ")" mark
     posBegin = myStack.indexOf(")", posBegin+1) + 1;
      return myStack;
   }

   /**
    * Is the replacement for Object.toString(), which does not make
    * the distinction between primitive simple type and user class, and
    * prints all the values if the Object is array of any type.<br>
    * Supposes that an array does not contain itself recursively.
    *
    * @param aSource - object which String representation is needed
    * @return the String which properly represents the input object
    */
   public static String toString(Object aSource)
   {
      if(aSource instanceof Collection)
      {
         return toString(((Collection)aSource).toArray());
      }

      if (aSource == null)
      {
         return "null";
      }

      Class myClass = aSource.getClass();

      if(myClass.isArray())
      {
         int myAttrLength = java.lang.reflect.Array.getLength(aSource);
         StringBuffer myOut = new StringBuffer(100);
         myOut.append(getClassNameExt(myClass.getName())).append("[");
         for(int i = 0; i < myAttrLength; i++)
         {
            myOut.append(toString(java.lang.reflect.Array.get(aSource, i))).append(";");
         }
         myOut.append("]");
         return myOut.toString();
      }
      else
      if (myClass.isPrimitive())
      {
         return String.valueOf(aSource);
      }
      else
      {
         return aSource.toString();
      }
   }

   /**
    * Surrogates the Class.getName(), which does not make
    * the distinction between primitive simple type and user class names.
    *
    * @param aSource - class name of the primitive type
    * @return the String representation of the primitive type
    */
   public static String getClassNameExt(String aSource)
   {
      if (aSource == null)
      {
         return aSource;
      }

      char[] myClassID = aSource.toCharArray();
      switch (myClassID[myClassID.length-1])
      {
        case 'I':
           return("int");
        case 'J':
           return("long");
        case 'B':
           return("byte");
        case 'C':
           return("char");
        case 'D':
           return("double");
        case 'F':
           return("float");
        case 'S':
           return("short");
        case 'Z':
           return("boolean");
        case ';':
           int myCut = aSource.indexOf("[L");
           return(aSource.substring(myCut+2, aSource.indexOf(";", myCut)));
        default:
           return("unknown");
      }
   }

   /**
    * Does nothing.
    */
   public static void main(String args[])
   {
   }

   public void getTime(String text, long start, long end)
   {
      ((LevelLogger)performanceLogger).text(Level.DEBUG_MID, text + " elapsed time:" + Long.toString(end-start));
      return;
   }

}
