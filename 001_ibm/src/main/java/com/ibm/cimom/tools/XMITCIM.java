/*
 * Sends a request file to a CIM server over HTTP and prints the reply. main parses flags into an
 * instance and reads the file's lines. It computes a byte count for the XML body, from the <?xml
 * line through the </CIM> line, then opens an HTTPClient and writes each line with CRLF endings,
 * putting that count in place of any Content-Length line. The response is then read line by line
 * through a shared input buffer and echoed until a line containing </CIM> arrives. Most failures
 * end the process with exit code 12.
 */
package com.ibm.cimom.tools;

import com.ibm.cimom.util.FileReaderWriter;
import com.ibm.cimom.util.Utils;
import com.ibm.http.HTTPClient;
import com.ibm.http.HTTPReader;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import javax.net.ssl.SSLSocket;

/**
 * This class is invoked as a application that can send xmlCIM requests to
 * a running cimom.
 */
public class XMITCIM {

   private OutputStream os;

   private BufferedOutputStream bos;

   private SSLSocket sslsocket;

   private Socket socket;

   private HTTPReader httpReader;

   private HTTPClient output;
	
   private boolean ssl = false;
	
   private String cimomHost = null;
	
   /**
    * Default port, used unless -p is given; Integer.parseInt on a non-numeric -p value throws
    * NumberFormatException, which main does not catch.
    */
   private int cimomPort = 5988;
	
   private String userName = "guest";

   private String password = "guest";

   private boolean digest = false;
	
   private String trustStore = "truststore";
	
   private String trustPassword = "TRUSTSTORE_PASSWORD";
  
   /**
    * CRLF: every line sent ends with these two bytes, and the Content-Length count adds
    * lineTerm.length per line to match.
    */
   public static byte lineTerm[] = { 0xd,0xa };

   public static byte unixLineTerm[] = { 0xa };

   public String fileName = null;

   public String parmFile = null;

   // Line accumulation buffer
   public static String line;
   /**
    * bufSize counts the unread bytes left in inputBuf starting at bufPos; readLine refills only
    * when it reaches zero, so bytes past one line stay for the next call.
    */
   private int       bufSize = 0;
   private int       bufPos = 0;
   private int       maxBufSize = 512000;
   private byte[]    inputBuf = new byte[maxBufSize];

   public static int copyBufferSize = 512000;

   /**
    * Holds one response line without CR or LF; a line longer than copyBufferSize bytes makes
    * readLine throw ArrayIndexOutOfBoundsException.
    */
   public byte[]    copyBuffer = new byte[copyBufferSize];

   public InputStream in = null;
   /**
    * Main module of the class
    * 
    * @param args[]
    *                - String array of command line arguments
    */
   public static void main(String args[]) {
      FileReaderWriter frw;
      String[] sourceData = null;
      int lastLine;
      int lineLoop;
      int contentLength;
      int contentLengthLine;
      int startXml;
      int sentLines;

      XMITCIM instance = new XMITCIM();
      // check parameter info...
      for (int c = 0; c < args.length; c++) {
         // Each value flag consumes the next argument through ++c, so the loop skips it; an
         // unknown flag, or a value flag with nothing after it, exits with 12.
         if (args[c].equalsIgnoreCase("-f")) {
            if (c+1 >= args.length) {
               System.err.println("Missing parameter");
               System.exit(12);
            }
            instance.fileName = args[++c];
         } else if (args[c].equalsIgnoreCase("-h")) {
            if (c+1 >= args.length) {
               System.out.println("Missing parameter");
               System.exit(12);
            }
            instance.cimomHost = args[++c];
         }else if (args[c].equalsIgnoreCase("-p")) {
            if (c+1 >= args.length) {
               System.out.println("Missing parameter");
               System.exit(12);
            }
            instance.cimomPort = Integer.parseInt(args[++c]);
         } else if (args[c].equalsIgnoreCase("-u")) {
            if (c+1 >= args.length) {
               System.out.println("Missing parameter");
               System.exit(12);
            }
            instance.userName = args[++c];
         }else if (args[c].equalsIgnoreCase("-w")) {
            if (c+1 >= args.length) {
               System.out.println("Missing parameter");
               System.exit(12);
            }
            instance.password = args[++c];
         } else if (args[c].equalsIgnoreCase("-s")) {
				instance.ssl = true;
         }  else if (args[c].equalsIgnoreCase("-d")) {
				instance.digest = true;
         }else {
            System.out.println("Invalid parameter");
            System.exit(12);
         }
      }
      // start processing
      // confirm all parameters present

      if (instance.fileName == null || instance.cimomHost == null) {
         System.err.println("Missing argument");
         System.exit(12);
      }

      frw = new FileReaderWriter(".");
      try {
         sourceData = frw.readLines(instance.fileName);
      } catch (Exception e) {
         e.printStackTrace();
         System.exit(12);
      }
      // calculate the length of the xml in the data we just read in
      contentLength = 0;
      contentLengthLine = -1;
      startXml = -1;
      lastLine = sourceData.length;
      for (lineLoop = 0; lineLoop < sourceData.length; lineLoop++) {
		 System.out.println(sourceData[lineLoop]);
         if (lineLoop > lastLine) {
            break;
         }
         // A null or empty line counts as two bytes; blank lines before the <?xml line are
         // discarded by the reset below.
         if (sourceData[lineLoop] == null || sourceData[lineLoop].length() == 0) {
            contentLength += lineTerm.length;
            continue;
         }
         String tokens[] = Utils.splitStr(sourceData[lineLoop]);
         // The Content-Length line is only remembered, not counted, because it is rewritten when
         // sending.
         if (tokens[0].equalsIgnoreCase("Content-Length:")) {
            contentLengthLine = lineLoop;
            continue;
         }
         // not contentlength, not blank
         if (tokens[0].equalsIgnoreCase("<?xml")) {
            startXml = lineLoop;
            // Assignment rather than += drops everything counted before the XML start, such as
            // header lines and the blank separator.
            contentLength = sourceData[lineLoop].getBytes().length + lineTerm.length;
            continue;
         }
         if (tokens[0].equalsIgnoreCase("</CIM>")) {
            contentLength += sourceData[lineLoop].getBytes().length + lineTerm.length;
            // lastLine marks the final line to send, so lines after </CIM> are neither counted nor
            // sent; without a </CIM> line, lastLine stays sourceData.length and every line is
            // sent.
            lastLine = lineLoop;
            break;
         }
         // it's xml in the middle
         if (lineLoop > startXml) {
            contentLength += sourceData[lineLoop].getBytes().length + lineTerm.length;
         }
      } // for-loop- find Content length
      if (startXml == -1) {
         System.err.println("Could not find start of XML");
         System.exit(12);
      }
      // we have the content length
      // connect up
	  System.out.println("Connecting to CIMOM...");
      try {
			instance.output = 
             new HTTPClient(null, instance.digest , false, instance.cimomHost,
                            instance.cimomPort , instance.ssl ,
                            instance.trustStore , instance.trustPassword );
			instance.output.setCredentials(instance.userName, instance.password);
      	instance.os = instance.output.getOutputStream();
         instance.bos = new BufferedOutputStream(instance.os, 8*1024);
			instance.in = instance.output.getInputStream();
      } catch (Exception e) {
			e.printStackTrace();
			System.exit(12);
      }
      sentLines = 0;
      try {
         // The bound lineLoop <= lastLine includes the </CIM> line itself.
         for (lineLoop = 0; lineLoop < sourceData.length && lineLoop <= lastLine; lineLoop++) {
            sentLines++;
            if (lineLoop == contentLengthLine) {
               // Sent in place of the file's own header, so the value matches the bytes actually
               // written with CRLF endings.
               instance.writeLine("Content-Length: "+contentLength);
               continue;
            }
            if (sourceData[lineLoop] == null) {
               instance.writeLine();
            } else {
               instance.writeLine(sourceData[lineLoop]);
            }
         }
         instance.flush();
      } catch (Exception e) {
         try {
            instance.output.close();
            System.exit(12);
         } catch (Exception e2) {
         }
      }
      if (sentLines > 0) {
			// Echoes each reply line until one containing </CIM>, which is not printed. A blank
			// line makes readLine return null, which prints as null and does not stop the loop.
			while (true) {
				try {
					line = instance.readLine(instance.in);
					if (line != null && line.indexOf("</CIM>") != -1)
						break;
				} catch (Exception e) {
					e.printStackTrace();
					try {
						instance.output.close();
						System.exit(12);
					} catch (Exception e2) {
					}
				}
				System.out.println(line);
			}
      }
      try {
			instance.output.close();
      } catch (Exception e3) {
      }
   }
   public void flush() throws IOException {
     bos.flush();
   }
   public void writeLine(String data) throws IOException {
      bos.write(data.getBytes());
      bos.write(lineTerm);

   }
   public void writeLine() throws IOException {
      bos.write(lineTerm);
   }
   private void readIntoBuffer(InputStream in) throws IOException {
      bufPos = 0;
      // End of stream (-1) throws, so a connection that closes before </CIM> arrives leads to the
      // stack trace and exit 12 in main.
      bufSize = in.read(inputBuf, 0, maxBufSize);
      if (bufSize < 0) {
         bufSize = 0;
         throw new IOException("IO terminated in HTTP headers");
      }
   }

   /**
    * Bytes are cast to char and back to byte, so each byte is kept unchanged, and the String is
    * decoded with the platform default charset. CR bytes are dropped anywhere in the line, while
    * LF ends it.
    */
   public String readLine(InputStream in) throws IOException {
      int count = 0;
      char ch;
      while(true) {
         if (bufSize == 0) {
            readIntoBuffer(in);
            if (bufSize == 0) {
               break; // nothing more was read
            }
         }
         ch = (char)inputBuf[bufPos++];
         bufSize--;
         if (ch == '\n') { // got LF so break out of while loop
            break;
         }
         if (ch == '\r') {
            continue;
         } else {
            copyBuffer[count++] = (byte)ch;
         }
      } // while
      if (count == 0) {
         return null;
      }
      return (new String(copyBuffer, 0, count));
   }
}
