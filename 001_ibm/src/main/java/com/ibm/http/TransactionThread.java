package com.ibm.http;

import com.ibm.cim.CIMException;
import com.ibm.cimom.StartThread;
import com.ibm.cimom.UserRole;
import com.ibm.cimom.util.Debugger;
import com.ibm.cimom.util.GlobalParms;
import com.ibm.cimom.util.LogHelper;
import com.ibm.cimom.util.Utils;
import com.ibm.provider.CIMProvider;
import com.ibm.xml.XMLNode;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Vector;

import javax.net.ssl.SSLSocket;

/**
 * Handles a single HTTP transaction from a client connection
 * 
 */
public class TransactionThread extends Thread {
	private String clientHost;
	private boolean ssl;
	private boolean http11 = false;
	private SSLSocket sslsocket;
	private Socket socket;
	private HTTPReader httpReader;
	private HTTPWriter httpWriter;
	private HTTPInput httpInput;
	private OutputStream os;		//outputStream for socket connection
	private BufferedOutputStream bos;
	private HTTPServer server;
	private Vector httpHeaders;
	private Vector authorization;
	private int index;
	private String line;
	public String langTags;
	public String outLangTags;
	private String protocol;
	private int contentLength;
	private boolean closeConnection = false;
	private Vector linesToOutput;
	private int outputSize;
	private boolean optionsRequested;
	private boolean authenticated;
	private String[] credentials;
	public long tid;
	public static LogHelper log;
	public static LogHelper securityLog; // security messages of the namespaces; CIMOM.main sets it
	public static GlobalParms globalParms;
	public static boolean bRestartCimom =false;
	public static Debugger debugger;
	public CIMProvider provider;
	public String userName;
	public String userPW;
	public int pwEncoding;
	public UserRole userRole; // role of the authenticated user
	public int lineCount;
	public static StartThread startThread;
	static byte[] lineTerm = new byte[] { 0x0D, 0x0A };
	static byte[] unixLineTerm = new byte[] { 0x0A };

	/**
	 * TransactionThread, SSL Constructor
	 * @parm tid Transaction ID
	 * @parm server a pointer to the HTTPServer
	 * @parm clientHost
	 * @parm sslsocket
	 */
	public TransactionThread(long tid, HTTPServer server, String clientHost, SSLSocket sslsocket) {
		super("Thread" + tid); // name the thread

		this.tid = tid;
		this.server = server;
		this.clientHost = clientHost;
		this.sslsocket = sslsocket;
		ssl = true;
	}

	/**
	 * TransactionThread, Non-SSL Constructor
	 * @parm tid Transaction ID
	 * @parm server a pointer to the HTTPServer
	 * @parm clientHost
	 * @parm socket
	 */
	public TransactionThread(long tid, HTTPServer server, String clientHost, Socket socket) {
		super("Thread" + tid); // name the thread

		this.tid = tid;
		this.server = server;
		this.clientHost = clientHost;
		this.socket = socket;
		ssl = false;
	}

	/**
	 * Main work horse method.  Implements an endless loop to process
	 * the HTTP socket connection.  Gets exceptions when an error occurs.
	 */
	public void run() {
		debugger.Debug("TransactionThread: " + clientHost + " starting...");
	        boolean ignoreLeadingLines = true;

		try {
			initialize(this); //initialize socket stream reader and writer
		} catch (Exception e) {
			close(this);
			debugger.Debug(clientHost + " failed in initialization");
			return;
		}

		while (true) { //repeat for each HTTP request over same HTTP connection
			debugger.Debug("** Processing new request:");
			// Per-request state is reset on every pass; connection state such as http11 and
			// closeConnection carries over between requests.
			httpHeaders = new Vector(); //set up to store HTTP headers
			outLangTags = null;
			langTags = null;
			authorization = new Vector();
			optionsRequested = false;
			authenticated = false;
			provider = null;
			userName = null;
			userPW = null;
			lineCount = 0;
		
			try {
				processHTTP(this, ignoreLeadingLines); //process HTTP header lines
			} catch (HTTPException e) {
			
				// 400 gets an error page and then the connection closes. 700 is an OPTIONS request
				// and is answered. Any other code closes the connection with no reply.
				switch (e.getErrorCode()) {
					case 400 :
						try
						{
							sendError(this, 400);
						}
						catch(Exception ex)
						{
						}
						debugger.Debug("Illegal or unknown error");
						log.fatal("TRANSUNKNOWN");
						close(this); //close the connection to the client
						return; //break from the while loop
					case 700 :
						//processHTTP threw an exception because the request line
						//is an options request
						optionsRequested = true;
						break;
					default :
						debugger.Debug("Untrapped exception");
						log.fatal("TRANSEXCEPTION", clientHost);
						close(this); //close the connection to the client
						return;
				}
			} catch (Exception e) {
				debugger.Debug("Interrupted I/O Exception");
				close(this); //close the connection to the client
				return; //break from the while loop            
			}

			// Reset here because a failed authentication sets it to false just before continuing.
			ignoreLeadingLines = true;

			if (optionsRequested) {
				try {
					returnOptions(this); //return an options response header
				} catch (Exception e) {
					debugger.Debug("Error while returning options");
					log.fatal("ERROPTIONS", null);
					close(this); //close the connection to the client
					return; //break from the while loop
				}
				if (closeConnection)
					break;
			} else { //not an options request so process it
				//Check for access authentication
				if (globalParms.authorization) {
					// Only the first collected Authorization line is checked for the scheme;
					// digest parsing is given every collected line.
					if (authorization.size() > 0) {
						//check for basic authentication header
						line = (String) authorization.elementAt(0);
						index = line.indexOf("Basic");
						if (index != -1) {
							line = line.substring(index);
							credentials = HTTPUtilities.extractBasicAuthentication(line);
							userName = credentials[0];
							userPW = credentials[1];
							pwEncoding = 0;
							// pwEncoding 0 marks a basic credential and 1 a digest credential for
							// the auth module; a null role means authentication failed.
							String role = server.authModule.getAuthRole(clientHost, userName, userPW, pwEncoding);
							userRole = (role == null) ? null : new UserRole(role);
							authenticated = userRole != null;
						} else {
							//Check for digest authentication header
							index = line.indexOf("Digest");
							if (index != -1) {
								credentials = HTTPUtilities.extractDigestAuthentication(authorization);
								userName = credentials[0];
								userPW = credentials[1];
								pwEncoding = 1;
								String role = server.authModule.getAuthRole(clientHost, userName, userPW, pwEncoding);
								userRole = (role == null) ? null : new UserRole(role);
								authenticated = userRole != null;
							}
						}
					}

					if (!authenticated) {
						try {
							log.securityInfo("NOTAUTHENTICATED", new Object[] { userName, clientHost });
							debugger.Debug("Failed to authenticate");
							authenticationError(this); //return a 401 response
						} catch (Exception e) {
						}
						try {
							// The 401 goes out before the rest of the rejected request is read;
							// lines are then discarded until the next POST or M-POST request line.
							flushLines(this);
							//the next request line has already been read
							ignoreLeadingLines = false;
						} catch (Exception e) {
							if (globalParms.logTransactions)
								log.info("TransactionThread", "run", "TransactionThread " + tid + ": Connection closed");
							//close the connection to the client
							close(this);
							return;
						}

						continue; //continue with the next request
					}
				}

				// an HTTP/1.1 request without content is answered with a plain 200 OK
				if (http11 && (contentLength == 0)) {
					try {
						sendOK(this);
					} catch (Exception e) {
						debugger.Debug("Error sending simple OK");
						log.fatal("ERROK", null);
						// provider.endTransaction is called on every exit after a provider may
						// have been set, so the provider can close the transaction even when the
						// request fails.
						if (provider!=null)
							try {provider.endTransaction(tid);} catch (Exception e1) {}
						if (globalParms.logTransactions)
							log.info("TransactionThread", "run", "TransactionThread " + tid + ": Connection closed");	
						//close the connection to the client
						close(this);
						return;
					}
					continue;
				}

				XMLNode cimRequest = null;
				try {
					debugger.Debug("Parsing CIM/XML message");
					cimRequest = httpReader.parseRequest(); //read and parse request
				} catch (Exception e) {
					debugger.Debug("Error or time out while parsing message");
					//close the connection to the client
					close(this);
					return;
				}
				try {
					debugger.Debug("Executing CIM/XML message");
					httpInput.runXML(cimRequest); //process the request
				} catch (Exception e) {
					// exceptions not trapped by runXML close the connection
					debugger.Debug("Error while executing CIM/XML message");
					log.fatal("ERRXML", null);
					if (provider!=null)
							try {provider.endTransaction(tid);} catch (Exception e1) {}
					//close the connection to the client
					close(this);
					return;
				}

				//call interface method to close transaction
				try {
					if (provider != null)
						provider.endTransaction(tid);
				} catch (Exception e) { /* ignore */
				}

				debugger.Debug("** Processing request complete");
				if (globalParms.logTransactions)
					log.message("REQCOMPLETE", clientHost);
				if (closeConnection)
					break;
			}
		}

		debugger.Debug("TransactionThread: " + clientHost + " completed successfully");
		close(this); //close the connection to the client
	}

	/**
	 * Initializes the socket connection to the client.
	 * @return true if no exception occurred, false otherwise.
	 */
	private static boolean initialize(TransactionThread t) throws Exception {
		//Initialize socket stream
		try {
			if (t.ssl)
				t.os = t.sslsocket.getOutputStream();
			else
				t.os = t.socket.getOutputStream();
			// All replies go through this buffer, so each reply path must end with a flush for the
			// client to see it.
			t.bos = new BufferedOutputStream(t.os, 8192);
		} catch (Exception e) {
			e.printStackTrace();
			log.fatal("ERRIOSTREAMS", t.clientHost);
			try {
				if (t.ssl)
					t.sslsocket.close();
				else
					t.socket.close();
			} catch (Exception e1) {
			}
			debugger.Debug("TransactionThread: " + t.clientHost + " Complete");
			return false;
		}
		//initialize buffer
		t.linesToOutput = new Vector();
		
		//initialize HTTPWriter and HTTPReader
		t.httpWriter = new HTTPWriter(t);
		if (t.ssl)
		   t.httpReader = new HTTPReader(t.sslsocket);
		else
		   t.httpReader = new HTTPReader(t.socket);

		//initialize HTTPInput object
		t.httpInput = new HTTPInput(t.httpWriter);

		// Failure here returns false rather than throwing, and run() does not check the result, so
		// the caller does not see it.
		return true;
	} //end of initialize()

	/**
	 * Processes the HTTP header lines.  Parses the lines into substrings.  If the
	 * request is not HTTP, it is rejected.  If the request is not a POST, it is rejected.
	 * If the request is an Options request an exception is thrown and run ()
	 * handles the
	 * options request and ignores processing the rest of this method.
	 * Any other errors encountered will throw an exception that is trapped in
	 * run ().
	 */
	  private static void processHTTP(TransactionThread t, boolean ignoreLeadingLines) throws Exception {
		int i = -1;

		if (ignoreLeadingLines)
			ignoreLines(t);
		//parse the first lines into substrings
		String[] requestLine = Utils.splitStr(t.line);
		//if string array size == 3 then standard header
		if (requestLine.length == 3) {
			t.protocol = requestLine[2]; //third element is protocol
			if ((!t.protocol.equalsIgnoreCase("HTTP/1.0"))
					&& (!t.protocol.equalsIgnoreCase("HTTP/1.1")))
				throw new HTTPException("HTTP_ERR_ILLEGALRESPONSE", 400);
			if ((!requestLine[0].equalsIgnoreCase("M-POST"))
			    && (!requestLine[0].equalsIgnoreCase("POST")))
			       throw new HTTPException("HTTP_ERR_UNKNOWN", 400);
			// http11 is only ever set to true, so one HTTP/1.1 request makes later HTTP/1.0
			// requests on the same connection get HTTP/1.1 replies.
			if (t.protocol.equalsIgnoreCase("HTTP/1.1")) t.http11 = true;

			// Read the rest of the lines for HTTP headers.
			HTTPReader r = t.httpReader;
			t.contentLength = 0;

			do {
				t.line = readLine(t);	

				if (t.line == null || t.line.length() == 0) {
					// this the blank line that ends the MIME part
					break;
				} else
					i = t.line.indexOf(": ");

				if (i == -1) {
					// we should have a ':' for the k=v pair
				} else {
					// Keys are lowercased and matched by substring, so any header whose name
					// contains one of these words, such as "proxy-authorization", lands in the
					// same branch.
					String key = t.line.substring(0, i).toLowerCase();

					if (key.indexOf("content-length") != -1) {
						String vals = t.line.substring(i + 2);			
						// A value that is not a number makes this throw NumberFormatException,
						// which run() handles as an I/O failure and closes the connection. A
						// negative value is rejected with a 400.
						t.contentLength = new Integer(vals);						
						if (t.contentLength < 0)
							throw new HTTPException("HTTP_ERR_UNKNOWN", 400);
						r.setContentLength(vals, t.contentLength);
					}
					else if (key.indexOf("authorization") != -1) {
						// Continuation lines of a multi-line Authorization header are gathered
						// too, so digest parsing sees every line.
						for (; ; ) {
							t.authorization.addElement(t.line);
							if (!HTTPUtilities.isContinued(t.line))
								break;
							t.line = readLine(t);
						}
					}
					else if (key.indexOf("accept-language") != -1)
						t.langTags = t.line.substring(i + 2);
					else if (key.indexOf("connection") != -1) {
						String value = t.line.substring(i + 2); 
						// Once set, closeConnection is never cleared, so the connection ends after
						// the current request and after every request that follows.
						if (value.indexOf("close") != -1) 
							t.closeConnection = true;
					} else {
						t.httpHeaders.addElement(t.line);
					}
				}
			} while (true);
		} //If not a standard request line, check if OPTIONS request
		else {
			if (requestLine[0].equalsIgnoreCase("OPTIONS")) {
				debugger.Debug("TransactionThread: SC_ACCEPTED-OPTIONS REQUEST");
				// Header lines sent with the request are read up to the blank line. Only what has
				// already arrived is read, as a bare "OPTIONS" line may come with none.
				while (t.httpReader.in.available() > 0 && (t.line = readLine(t)) != null
						&& t.line.length() != 0) {
				}
				// Code 700 is not an HTTP status; run() uses it to tell an OPTIONS request apart
				// from real errors.
				throw new HTTPException("HTTP_ERR_OPTIONSREQUESTED", 700);
			} else {
				//error in the request so return Bad Request
				debugger.Debug("TransactionThread: SC_BAD_REQUEST");
				throw new HTTPException("HTTP_ERR_UNKNOWN", 400);
			}
		}
	}


	/**
	 * Closes the client connection
	 */
	private static void close(TransactionThread t) {
		try {
			if (t.ssl)
				t.sslsocket.close();
			else
				t.socket.close();
			if (globalParms.logTransactions)
				log.message("TRANSCLOSE", t.clientHost);
		} catch (Exception ignore) {
		}
	}

	/**
	 * Skips blank lines on the input stream of a http connection
	 * up to the next request line.
	 */	
	public static void ignoreLines(TransactionThread t) throws IOException 
	{
	   do 
	   {
	      t.line = t.httpReader.readLine(t.httpReader.in);	
	      debugger.Debug("->" + t.line);
	   } while (t.line == null || t.line.length() == 0);
	}
	
	/**
	 * Discards lines on the input stream
	 * of a http connection until the next POST (M-POST). 
	 */	
	public static void flushLines(TransactionThread t) throws IOException 
	{
	   boolean found = false;
	   
	   do 
	   {
	      t.line = t.httpReader.readLine(t.httpReader.in);	
	      debugger.Debug("->" + t.line);                
	      
	      String[] requestLine = Utils.splitStr(t.line);
	      if (requestLine.length == 3) 
	      {
              if ((  requestLine[2].equalsIgnoreCase("HTTP/1.0") )
	              ||( requestLine[2].equalsIgnoreCase("HTTP/1.1") )   )
	          {
	             if (!(    (requestLine[0].equalsIgnoreCase("M-POST"))
			            || (requestLine[0].equalsIgnoreCase("POST")) )   ) 
	             {
		        // A request line whose method is not POST may still carry "POST" inside it, such
		        // as body text run into the start of the line; the line is cut to start at that
		        // point. Lines with no POST at all are skipped.
		        int i = t.line.indexOf("M-POST");
		        if (i < 0) 
		        {
		           i = t.line.indexOf("POST");
		           // In a do-while, continue jumps to the condition, so found stays false and the
		           // next line is read.
		           if (i < 0) continue;
		        }	           
		        t.line = t.line.substring(i); //get the POST header line		        	             		         
	             }
	             found = true;
	          }
	      }
	   } while (!found);
	}	

         public static String readLine(TransactionThread t) throws IOException {
	    String s = t.httpReader.readLine(t.httpReader.in);
	    debugger.Debug("->" + s);
	    return s;
       }


	/**
	 * Writes a line to the output stream of a http connection. 
	 * Increments the line count.
         * @param t - transaciton thread to which the data is written out
	 * @param s - data to write out
	 */

        public static void writeLine(TransactionThread t, String s) throws com.ibm.cim.CIMException 
	{  
	   try 
	   {
	      t.lineCount++;
	      debugger.Debug("<-" + t.lineCount + ":" + s);

	      t.bos.write(s.getBytes());
	      // The line terminator is LF on a Unix server and CRLF otherwise; println's size count
	      // relies on this same rule.
	      if (!t.server.unix) 
	         t.bos.write(lineTerm);
	     else
	        t.bos.write(unixLineTerm);
	   } 
	   catch (Exception e) 
	   {
	      e.printStackTrace();
	      // A write failure closes the socket before throwing, so callers must not write again on
	      // this thread.
	      close(t);
	      log.fatal("CLIENTLOST", t.clientHost);
	      throw new CIMException("Failed to write to client");
	  }
       }
	
	/**
	 * Writes a blank line to the output stream of a http connection. 
	 * Increments the line count.
         * @param t - transaciton thread to which the data is written out
	 */
	public static void writeLine(TransactionThread t) throws com.ibm.cim.CIMException 
	{
	   try 
	   {
	   	t.lineCount++;
	   	debugger.Debug("<-" + t.lineCount + ": blank");
	   	if (!t.server.unix) 
	   	   t.bos.write(lineTerm);
                else
                   t.bos.write(unixLineTerm);

	   } 
         catch (Exception e) 
	  {
	   	e.printStackTrace();
	   	close(t);
                log.fatal("CLIENTLOST", t.clientHost);
                throw new CIMException("Failed to write to client");
          }
      }
	
	/**
	 * Handles an incoming options request.
	 */
	public static void returnOptions(TransactionThread t) throws CIMException 
	{
		String hdrNumber = getHeader(t);
		String hdrName;

		if (t.http11) 
		{
			writeLine(t, "HTTP/1.1 200 OK");
			writeLine(t, "Opt: http://www.dmtf.org/cim/mapping/http/v1.0;ns=" + hdrNumber);
			// In HTTP/1.1, the CIM headers below carry this namespace prefix, such as
			// "34-CIMProtocolVersion", to match the Opt header. HTTP/1.0 uses the plain names.
			hdrName = hdrNumber + "-";
		} 
		else 
		{
			writeLine(t, "HTTP/1.0 200 OK");
			hdrName = "";
		}

		writeLine(t, "HOST: " + t.clientHost);
		writeLine(t, "Content-type: application/xml; charset=\"utf-8\"");
		writeLine(t, "Content-length: 0");
		writeLine(t, hdrName + "CIMProtocolVersion: 1.0");
		writeLine(t, hdrName + "CIMSupportedFunctionalGroups: basic-read, ");
		writeLine(t, "     basic-write, ");
		writeLine(t, "     instance-manipulation, ");
		writeLine(t, "     association-traversal, ");
		writeLine(t, "     qualifier-declaration, ");
		writeLine(t, "     query-execution");

		writeLine(t);
		
                try
                {
                   t.bos.flush();
                }
                catch (Exception ignore) { }	
         }


	
	 /**
	  * Returns the two-digit header number taken from the server's global counter
	  */
	 private static String getHeader(TransactionThread t)
	 {
		// Keeps the last two decimal digits of the counter, zero-padded. For example, 1234 gives
		// "34" and 7 gives "07". A negative counter gives minus signs in the digits.
		int a = t.server.globalHeaderNumber.getCounter();
		int n1 = a % 10;
		int n2 = (a / 10) % 10;
		return "" + n2 + n1;
      }
	
	
	public static void authenticationError(TransactionThread t) throws HTTPException, CIMException, IOException {
		String hdrName;

		// Drains only the bytes already buffered, so a request body still in transit is left for
		// flushLines to skip; the loop reads in chunks sized by available().
		while (t.httpReader.in.available() > 0) {
			byte[] discard = new byte[t.httpReader.in.available()];
			t.httpReader.in.read(discard, 0, discard.length);
		}

		String hdrNumber = getHeader(t);

		if (t.http11) {
			writeLine(t, "HTTP/1.1 401 Unauthorized");
			writeLine(t, "Opt: http://www.dmtf.org/cim/mapping/http/v1.0;ns=" + hdrNumber);
			hdrName = hdrNumber + "-";
		} else {
			writeLine(t, "HTTP/1.0 401 Unauthorized");
			hdrName = "";
		}

		if (!globalParms.digestAuthentication) {
			writeLine(t, "WWW-Authenticate: Basic realm=\"" + t.server.realm + "\"");
		} else {
			writeLine(t, "WWW-Authenticate: Digest realm=\"" + t.server.realm + "\"");
		}

		writeLine(t, "Content-length: 0");
		writeLine(t);

		// The 401 replaces any pending response, so buffered XML is dropped rather than sent
		// later.
		t.linesToOutput.removeAllElements();
		t.outputSize = 0;
		// The 401 header block written above is the whole reply.
		t.bos.flush();
	} //end of authenticationError()
	
	/**
	 * Returns a regular "http ok" response to a request
	 */
	public static void sendOK(TransactionThread t) throws HTTPException, CIMException {
		String hdrName;
		String hdrNumber = getHeader(t);

		if (t.http11) {
			writeLine(t, "HTTP/1.1 200 OK");
			writeLine(t, "Opt: http://www.dmtf.org/cim/mapping/http/v1.0;ns=" + hdrNumber);
			hdrName = hdrNumber + "-";
		} else {
			writeLine(t, "HTTP/1.0 200 OK");
			hdrName = "";
		}

		// The check is on langTags but the value written is outLangTags, so the line can read
		// "Content-Language: null".
		if (t.langTags != null)
			writeLine(t, "Content-Language: " + t.outLangTags);

		writeLine(t, "Content-type: application/xml; charset=\"utf-8\"");

		writeLine(t, "Content-length: 0");
		writeLine(t, "Cache-Control: no-cache");
		writeLine(t, "Ext:");
		writeLine(t, hdrName + "CIMOperation: MethodResponse");
		writeLine(t, hdrName + "CIMProtocolVersion: 1.0");
		writeLine(t);
		t.linesToOutput.removeAllElements();
		t.outputSize = 0;
		try
        {
        	t.bos.flush();
        }
        catch (Exception ignore){ }
		return;
	}

	

	/**
	 * Writes the HTTP 200 OK response followed by the accumulated response XML.
	 * It calls writeLine () which increments the lineCount variable.
	 */
    public static void flush(TransactionThread t) throws HTTPException, CIMException 
  	{
   		String hdrName;
   		String hdrNumber = getHeader(t);
   		
   		if (t.http11) 
   		{
      			writeLine(t, "HTTP/1.1 200 OK");
      			writeLine(t, "Opt: http://www.dmtf.org/cim/mapping/http/v1.0;ns=" + hdrNumber);
                        hdrName = hdrNumber + "-";
   		} 
   		else 
   		{
      			writeLine(t, "HTTP/1.0 200 OK");
                        hdrName = "";
   		}
   	               
                if (t.langTags != null) 
                        writeLine(t, "Content-Language: " + t.outLangTags);

   		writeLine(t, "Content-type: application/xml; charset=\"utf-8\"");

   		// outputSize must cover exactly the lines and terminators written below, or the client
   		// reads a wrong body length.
   		writeLine(t, "Content-length: " + t.outputSize);
   		
   		writeLine(t, "Cache-Control: no-cache");
   		writeLine(t, "Ext:");
   		writeLine(t, hdrName + "CIMOperation: MethodResponse");
   		writeLine(t, hdrName + "CIMProtocolVersion: 1.0");
                
   		writeLine(t);
   		for(int i=0;i < t.linesToOutput.size();i++)   //Output any accumulated response XML   		
                        writeLine(t, (String)t.linesToOutput.elementAt(i));
                t.linesToOutput.removeAllElements();
                t.outputSize = 0;
                
                try 
                {
                        t.bos.flush();
                }
                catch (Exception ignore){ }      
  }

	  public void purge (TransactionThread t) {
			t.outputSize = 0;
			t.linesToOutput.removeAllElements();
		  }

	/**
	 * Adds a response XML to an output buffer
	 * @param s Response XML string to be added to buffer.
	 */
	public void println(TransactionThread t, String s) {
          t.linesToOutput.addElement(s);
	  // Counts each line plus its terminator: one byte for LF, and one more for CRLF off Unix. A
	  // 10-byte line adds 11 on Unix and 12 otherwise. This keeps the Content-length written
	  // by flush in step with the bytes writeLine emits.
	  t.outputSize += (s.getBytes().length + 1);
          if (!t.server.unix)
                t.outputSize++;
	}
         
        /**
         * Returns the accumulated XML output
         * @return Response XML as a String
         */
         public String getOutput(TransactionThread t)
         {
	        StringBuffer buffer = new StringBuffer();
                for(int i=0;i < t.linesToOutput.size();i++)  
                        buffer.append((String)t.linesToOutput.elementAt(i));
          
                // Reading the output also clears it, so a second call returns an empty string.
                t.linesToOutput.removeAllElements();
                t.outputSize = 0;
                
                return buffer.toString();
         }
	
	/**
	 * Method for returning an error response to a request.
	 * @param errorType HTTP status code (integer).
	 */
	public static void sendError(TransactionThread t, int errorType) throws IOException, CIMException 
	{
		String statusMsg = HTTPWriter.status2String(errorType);
		String protocol;

		if (t.http11) 
		{
			protocol = "HTTP/1.1";
		} 
		else 
		{
			protocol = "HTTP/1.0";
		}

		writeLine(t, protocol + " " + errorType + " " + statusMsg);
		writeLine(t);
		writeLine(t, "<HTML><HEAD>");
		writeLine(t, "<TITLE>" + errorType + " " + statusMsg + "</TITLE>");
		writeLine(t, "</HEAD><BODY BGCOLOR=\"#99cc99\">");
		writeLine(t, "<H2>TEST" + errorType + " " + statusMsg + "</H2>");
		writeLine(t, "<HR>");
		writeLine(t, "</BODY></HTML>");
		t.bos.flush();
	}
	
	/**
	 * Returns the output language tag if set, otherwise the requested
	 * language tags.  If neither is set then null is returned.
	 * @return Output language tag.
	 */
	public static String getLanguage(TransactionThread t) {
		String langId = null;
		// Gives priority to the negotiated output tag over the requested tags.
		if (t.outLangTags != null)
			langId = t.outLangTags;
		else
			if (t.langTags != null)
				langId = t.langTags;
		return langId;
	}
	

} //end of TransactionThread class
