package com.ibm.itccli.provider;

import com.ibm.itccli.utils.Coder;
import com.ibm.itccli.utils.EncryptionException;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Reads the provider configuration file.
 */
public class ProviderConfigReader {

    /** Whether the parser validates the document. */
    protected boolean useValidator= false;

    /** The name of the provider configuration file. */
    protected String fileName;




    /**
     * Builds the reader.
     *
     * @param fname       Name of the provider configuration file.
     */
    public ProviderConfigReader(String fname) {
        this.fileName= fname;
    }


    /**
     * Retrieves all the esscli elements stored in the EssProvider section of the
     * config file.
     *
     * @param decrypt       If true, all passwords will be decrypted. If FALSE, the
     *                             array will contain all the passwords encrypted.
     * @return an array in which each element corresponds to an esscli (of the form
     *             ip:user:pwd), or a void array if the EssProvider section or its
     *             esscli elements do not exist.
     * @exception IOException If the parser fails
     * @exception ParserConfigurationException If the parser resets incorrectly
     * @exception SAXException If the file is not a valid XML file or if thrown by
     *                              the parser
     * @exception EncryptionException If the decryption fails
     */
    public String[] getEsscli (boolean decrypt)
                 throws IOException, ParserConfigurationException, SAXException,
                        EncryptionException {
        Document document=       null;
        String   url=            new File(fileName).toURI().toString();
        DocumentBuilderFactory   factory=
                                 DocumentBuilderFactory.newInstance();
        // Validation follows the protected field, which is false unless a subclass changes it.
        // With validation on, a file that does not match its declared grammar makes parse report
        // errors.
        factory.setValidating(useValidator);
        factory.setNamespaceAware(true);
        // external general entities are never resolved
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        DocumentBuilder  builder=
                         factory.newDocumentBuilder();
        document=        builder.parse (url);

        NodeList elements=
            document.getElementsByTagName ("EssProvider");
        // An absent EssProvider section yields an empty array rather than null. Callers of this
        // method therefore see length 0 for "nothing configured", unlike the other section
        // readers.
        if (elements.getLength()==0) return new String [0];

        Element      element=
                     (Element)elements.item(0);
        NodeList     sideNodes=
                     element.getElementsByTagName ("esscli");
        int          n=          sideNodes.getLength();
        if (n==0) return new String [0];

        // These three locals are reassigned on every pass. The else branches reset them so that a
        // missing attribute never carries over the previous element's value.
        String       ip=         "";
        String       user=       "";
        String       pwd=        "";
        Node         node=       null;
        String[]     content=    new String [n];
        for (int i=0; i<n; i++)
            {
            Attr     at=
                     ((Element)sideNodes.item(i)).getAttributeNode ("ip");
            if (at != null) ip=at.getValue();
            else ip="";
            at=
               ((Element)sideNodes.item(i)).getAttributeNode ("user");
            if (at != null) user=at.getValue();
            else user="";
            at=
               ((Element)sideNodes.item(i)).getAttributeNode ("pwd");
            if (at != null) pwd=at.getValue();
            else pwd="";

            // An empty or missing password is never passed to decrypt and stays empty. Any other
            // value is decrypted only when asked for, and a decryption failure propagates and
            // aborts the whole listing.
            if ( decrypt && (!"".equals (pwd)) ) pwd=Coder.decrypt (pwd);

            content[i]=
                new StringBuffer().append(ip).append(':')
                                  .append(user).append(':')
                                  .append(pwd).toString();
            }
        return  content;
        }


    /**
     * Retrieves all the esscli elements stored in the EssProvider section of the
     * configuration file, with the passwords decrypted.
     *
     * @return an array in which each element corresponds to an esscli
     *             (of the form ip:user:pwd), or a void array if the esscli
     *             section does not exist.
     * @exception IOException If the parser fails
     * @exception ParserConfigurationException If the parser resets wrongly
     * @exception SAXException If the file is not a valid XML file or if thrown by
     *                         the parser
     * @exception EncryptionException If the password decryption fails
     */
    public String[] getEsscli ()
                 throws IOException, ParserConfigurationException, SAXException,
                        EncryptionException {
        // Convenience form that decrypts every password.
        return  getEsscli (true);
        }


    /**
     * Retrieves a single esscli, which is identified through its URL.
     *
     * @param name       URL of the esscli to get.
     * @param decrypt       Whether the password must be decrypted.  If FALSE, it is
     *                             returned encrypted.
     * @return a string containing the values separated by colons (user:pwd with the
     *             password encrypted if decrypt==false or decrypted otherwise), or
     *             NULL if the esscli does not exist.
     * @exception IOException If the parser fails
     * @exception ParserConfigurationException If the parser resets wrongly
     * @exception SAXException If the file is not a valid XML file or if thrown by
     *                         the parser
     * @exception EncryptionException If the decryption fails
     */
    public String getEsscli (String name, boolean decrypt)
                 throws IOException, ParserConfigurationException, SAXException,
                        EncryptionException {
        // Reads all entries with passwords still encrypted, so only the matching entry's password
        // is decrypted below.
        String[]  esscli= getEsscli (false);
        // Guards a null array. getEsscli(boolean) itself returns an empty array when nothing is
        // configured, in which case the loop does not run and the method returns null.
        if (esscli==null) return null;
        String[]  values=
                  new String [3];
        for (int i=0; i<esscli.length; i++)
            {
            // split3 puts everything after the second colon into the third field. A password
            // containing ':' therefore stays whole, for example "h:u:a:b" gives {"h","u","a:b"}.
            values=split3 (esscli[i]);
            // The scan stops at the first entry whose ip is empty and reports no match, even if a
            // later entry would have matched.
            if ( values[0].equals ("") ) return  null;
            // The first entry with an equal ip wins. The result drops the ip and is "user:pwd",
            // for example "admin:secret".
            if (values[0].equals (name))
                return  new StringBuffer().append(values[1]).append(':')
                                          .append( decrypt&&(!"".equals(values[2])) ?
                                                      Coder.decrypt (values[2]) : values[2] )
                                          .toString();
            }

        return  null;
        }


        /**
     * Retrieves a single esscli, which is identified through its URL.
     *
     * @param name       URL of the esscli to get.
     * @return a string containing the values separated by colons (user:pwd with
     *             the password decrypted), or NULL if the esscli does not exist.
     * @exception IOException If the parser fails
     * @exception ParserConfigurationException If the parser resets wrongly
     * @exception SAXException If the file is not a valid XML file or if thrown by
     *                         the parser
     * @exception EncryptionException If the decryption fails
     */
    public String getEsscli (String name)
                 throws IOException, ParserConfigurationException, SAXException,
                        EncryptionException {
        // Convenience form returning "user:pwd" with the password decrypted.
        return  getEsscli (name, true);
        }


    /**
     * Retrieves ONLY the password of the specified esscli.
     *
     * @param name       URL of the esscli to get.
     * @return the password in clear text (decrypted), or NULL if the esscli does
     *             not exist.
     * @exception IOException If the parser fails
     * @exception ParserConfigurationException If the parser resets wrongly
     * @exception SAXException If the file is not a valid XML file or if thrown by
     *                         the parser
     * @exception EncryptionException If the decryption fails
     */
    public String getEsscliPwd (String name)
                 throws IOException, ParserConfigurationException, SAXException,
                        EncryptionException {
        // Same scan as the lookup by name, but only the password field is returned.
        String[]  esscli= getEsscli (false);
        if (esscli==null) return null;
        String[]  values=
                  new String [3];
        for (int i=0; i<esscli.length; i++)
            {
            values=split3 (esscli[i]);
            // As in the lookup by name, an entry with an empty ip ends the search with null.
            if ( values[0].equals ("") ) return  null;
            // An empty password comes back as "" without calling decrypt, so the caller can tell
            // "found, no password" ("") from "not found" (null).
            if (values[0].equals (name))
                return  "".equals(values[2]) ? "" : Coder.decrypt (values[2]);
            }

        return  null;
        }


    /**
     * Retrieves all the media managers stored in the ErmmProvider section of the
     * config file.
     *
     * @param decrypt       If true, all passwords will be decrypted. If FALSE, the
     *                             array will contain all the passwords encrypted.
     * @return an array in which each element corresponds to a media manager
     *             (of the form ip:port:pwd), or null if the media_manager section
     *             does not exist.
     * @exception IOException If the parser fails
     * @exception ParserConfigurationException If the parser resets incorrectly
     * @exception SAXException If the file is not a valid XML file or if thrown by
     *                              the parser
     * @exception EncryptionException If the decryption fails
     */
    public String[] getMediaManager (boolean decrypt)
                 throws IOException, ParserConfigurationException, SAXException,
                        EncryptionException {
        Document document=       null;
        String   url=            new File(fileName).toURI().toString();
        DocumentBuilderFactory   factory=
                                 DocumentBuilderFactory.newInstance();
        // Same parser set-up as getEsscli. Changes to the feature settings need to be made in each
        // section reader.
        factory.setValidating(useValidator);
        factory.setNamespaceAware(true);
        // external general entities are never resolved
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        DocumentBuilder  builder=
                         factory.newDocumentBuilder();
        document=        builder.parse (url);

        NodeList elements=
            document.getElementsByTagName ("ErmmProvider");
        // Unlike getEsscli, a missing ErmmProvider section gives null, and so does a section with
        // no media_manager elements.
        if (elements.getLength()==0) return null;

        Element      element=
                     (Element)elements.item(0);
        NodeList     sideNodes=
                     element.getElementsByTagName ("media_manager");
        int          n=          sideNodes.getLength();
        if (n==0) return null;

        String       ip=         "";
        String       port=       "";
        String       pwd=        "";
        Node         node=       null;
        String[]     content=    new String [n];
        for (int i=0; i<n; i++)
            {
            // Attributes are ip, port and pwd. The port is kept as text here and parsed only by
            // the lookups that filter on it.
            Attr     at=
                     ((Element)sideNodes.item(i)).getAttributeNode ("ip");
            if (at != null) ip=at.getValue();
            else ip="";
            at=
               ((Element)sideNodes.item(i)).getAttributeNode ("port");
            if (at != null) port=at.getValue();
            else port="";
            at=
               ((Element)sideNodes.item(i)).getAttributeNode ("pwd");
            if (at != null) pwd=at.getValue();
            else pwd="";

            // Empty passwords are left untouched. Others are decrypted only when decrypt is true,
            // and a failure aborts the listing.
            if ( decrypt && (!"".equals (pwd)) ) pwd=Coder.decrypt (pwd);

            content[i]=
                new StringBuffer().append(ip).append(':')
                                  .append(port).append(':')
                                  .append(pwd).toString();
            }
        return  content;
        }


    /**
     * Retrieves all the media managers stored in the media_manager section of
     * the configuration file, with the passwords decrypted.
     *
     * @return an array in which each element corresponds to a media_manager
     *             (of the form ip:port:pwd), or null if the media_manager
     *             section does not exist.
     * @exception IOException If the parser fails
     * @exception ParserConfigurationException If the parser resets wrongly
     * @exception SAXException If the file is not a valid XML file or if thrown by
     *                         the parser
     * @exception EncryptionException If the password decryption fails
     */
    public String[] getMediaManager ()
                 throws IOException, ParserConfigurationException, SAXException,
                        EncryptionException {
        // Convenience form that decrypts every password.
        return  getMediaManager (true);
        }


    /**
     * Retrieves the media managers identified through their URL.
     *
     * @param name       URL of the media manager to get.
     * @param decrypt       If true, all passwords will be decrypted. If FALSE, the
     *                             array will contain all the passwords encrypted.
     * @return an array of strings, one for each media manager with that URL
     *             (of the form ip:port:pwd, with the password encrypted if
     *             decrypt==false or decrypted otherwise), or null if the media
     *             manager does not exist.
     * @exception IOException If the parser fails
     * @exception ParserConfigurationException If the parser resets wrongly
     * @exception SAXException If the file is not a valid XML file or if thrown by
     *                         the parser
     * @exception EncryptionException If the decryption fails
     */
    public String[] getMediaManager (String name, boolean decrypt)
                 throws IOException, ParserConfigurationException, SAXException,
                        EncryptionException {
        // Entries are read encrypted, and only the returned matches are decrypted.
        String[]  mediaManager= getMediaManager (false);
        if (mediaManager==null) return null;
        // Sized for the worst case in which every entry matches. It is trimmed to numMatches
        // before returning.
        String[]  matches=
                  new String [mediaManager.length];
        String[]  values=
                  new String [3];
        int       numMatches=
                  0;
        for (int i=0; i<mediaManager.length; i++)
            {
            values=split3(mediaManager[i]);
            // Here an entry with an empty ip is skipped and the scan goes on, unlike the esscli
            // lookup, which stops at such an entry.
            if (values[0].equals (""))
                continue;
            // Every entry with that ip is kept, not just the first, in file order. The name passed
            // in is written back as the first field, giving "name:port:pwd".
            if (values[0].equals (name))
                matches[numMatches++]=
                    new StringBuffer().append(name).append(':')
                                      .append(values[1]).append(':')
                                      .append( decrypt&&(!"".equals(values[2])) ?
                                                  Coder.decrypt (values[2]) : values[2] )
                                      .toString();
            }

        // No match gives null rather than an empty array.
        if (numMatches==0) return  null;
        else {
            // Copies into an exactly sized array, so that callers never see trailing null slots.
            // For example, 2 matches out of 5 entries give a 2-element array.
            String[] result= new String [numMatches];
            System.arraycopy (matches, 0, result, 0, numMatches);
            return  result;
            }
        }


    /**
     * Retrieves the media managers identified through their URL.
     *
     * @param name       URL of the media manager to get.
     * @return an array containing the values in the clear form (in the same order
     *             as they appear in the configuration file), or null if the media
     *             manager does not exist.
     * @exception IOException If the parser fails
     * @exception ParserConfigurationException If the parser resets wrongly
     * @exception SAXException If the file is not a valid XML file or if thrown by
     *                         the parser
     * @exception EncryptionException If the decryption fails
     */
    public String[] getMediaManager (String name)
                 throws IOException, ParserConfigurationException, SAXException,
                        EncryptionException {
        // Convenience form with the passwords decrypted.
        return  getMediaManager (name, true);
        }


    /**
     * Retrieves the password of the media manager specified by URL and PORT.
     *
     * @param url        URL of the media manager to get.
     * @param port       Port of the media manager to get.
     * @return the password in clear form, or null if the media manager does not
     *             exist.  Note that if the password is found empty, it is
     *             returned empty.
     * @exception IOException If the parser fails
     * @exception ParserConfigurationException If the parser resets wrongly
     * @exception SAXException If the file is not a valid XML file or if thrown by
     *                         the parser
     * @exception EncryptionException If the password decryption fails
     */
    public String getMediaManager (String url, int port)
                 throws IOException, ParserConfigurationException, SAXException,
                        EncryptionException {
        // The file is parsed before the url is checked, so a parse error is reported even when the
        // url argument is blank.
        String[]  mediaManager= getMediaManager (false);
        if (mediaManager==null) return null;
        // A null or blank url always gives null, even if an entry with an empty ip exists.
        if ((url==null) || (url.trim().length()==0))
            return  null;
        String[]  values=
                  new String [3];
        int portNum;
        for (int i=0; i<mediaManager.length; i++)
            {
            values= split3(mediaManager[i]);
            // Reset on each pass. The value only matters when parsing succeeds, because a failed
            // parse skips the entry.
            portNum= -1;
            try {
                // A port field that is empty or not an integer (for example "abc") makes that
                // entry unmatchable, and the scan continues with the next entry.
                portNum= Integer.parseInt (values[1]);
                }
            catch (NumberFormatException ex) { continue; }
            // Both the ip and the numeric port must match. "3260" and " 3260 " are equal here
            // because split3 trims the fields. The first such entry wins.
            if ( (values[0].equals (url)) && (portNum==port) )
                return  "".equals(values[2]) ? "" : Coder.decrypt (values[2]);
            }

        return  null;
        }


    /**
     * Retrieves all the svccli elements stored in the SVCProvider section of the
     * config file (of the form ip:user:pwd), or null if the section does not
     * exist.  A password that cannot be decrypted is returned empty.
     */
    public String[] getSvccli (boolean decrypt)
                 throws IOException, ParserConfigurationException, SAXException,
                        EncryptionException {
        Document document=       null;
        String   url=            new File(fileName).toURI().toString();
        DocumentBuilderFactory   factory=
                                 DocumentBuilderFactory.newInstance();
        // Same parser set-up as the other section readers.
        factory.setValidating(useValidator);
        factory.setNamespaceAware(true);
        // external general entities are never resolved
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        DocumentBuilder  builder=
                         factory.newDocumentBuilder();
        document=        builder.parse (url);

        NodeList elements=
            document.getElementsByTagName ("SVCProvider");
        // A missing SVCProvider section, or one with no svccli elements, gives null.
        if (elements.getLength()==0) return null;

        Element      element=
                     (Element)elements.item(0);
        NodeList     sideNodes=
                     element.getElementsByTagName ("svccli");
        int          n=          sideNodes.getLength();
        if (n==0) return null;

        String       ip=         "";
        String       user=       "";
        String       pwd=        "";
        Node         node=       null;
        String[]     content=    new String [n];
        for (int i=0; i<n; i++)
            {
            Attr     at=
                     ((Element)sideNodes.item(i)).getAttributeNode ("ip");
            if (at != null) ip=at.getValue();
            else ip="";
            at=
               ((Element)sideNodes.item(i)).getAttributeNode ("user");
            if (at != null) user=at.getValue();
            else user="";
            at=
               ((Element)sideNodes.item(i)).getAttributeNode ("pwd");
            if (at != null) pwd=at.getValue();
            else pwd="";

            // Unlike the esscli and media manager readers, a password that fails to decrypt is
            // replaced by "" and the listing goes on. EncryptionException therefore never escapes
            // this method from decryption.
            try {
                if ( decrypt && (!"".equals (pwd)) ) pwd=Coder.decrypt (pwd);
                }
            catch (EncryptionException ex) {
                pwd="";
                }

            // Each entry is "ip:user:pwd". It can hold an empty password either because none was
            // configured or because decryption failed, and the two cases cannot be told apart
            // here.
            content[i]=
                new StringBuffer().append(ip).append(':')
                                  .append(user).append(':')
                                  .append(pwd).toString();
            }
        return  content;
        }


    /**
     * Retrieves all the svccli elements with the passwords decrypted.
     */
    public String[] getSvccli ()
                 throws IOException, ParserConfigurationException, SAXException,
                        EncryptionException {
        // Convenience form that decrypts every password.
        return  getSvccli (true);
        }


    /**
     * Retrieves the svccli elements with the given URL (of the form ip:user:pwd),
     * or null if none exists.  A password that cannot be decrypted is returned
     * empty.
     */
    public String[] getSvccli (String name, boolean decrypt)
                 throws IOException, ParserConfigurationException, SAXException,
                        EncryptionException {
        // Entries are read encrypted and decrypted one at a time below, so a single bad password
        // affects only its own match.
        String[]  svccli= getSvccli (false);
        if (svccli==null) return null;
        String[]  matches=
                  new String [svccli.length];
        String[]  values=
                  new String [3];
        String    pwd=
                  "";
        int       numMatches=
                  0;
        for (int i=0; i<svccli.length; i++)
            {
            values=split3(svccli[i]);
            // Entries with an empty ip are skipped rather than ending the search.
            if (values[0].equals ("")) continue;
            if (values[0].equals (name))
                {
                // Reset before each decryption, so that a failure leaves "" rather than the
                // previous match's password.
                pwd=     "";
                try {
                    // When decrypt is false the stored encrypted text is kept. When it is true, an
                    // empty password is kept as "" without calling decrypt.
                    pwd= decrypt&&(!"".equals(values[2])) ?
                         Coder.decrypt (values[2]) : values[2];
                    }
                catch (EncryptionException ex) { }
                // Each match is "name:user:pwd" in file order. Several entries with the same ip
                // all appear.
                matches[numMatches++]=
                        new StringBuffer().append(name).append(':')
                                          .append(values[1]).append(':')
                                          .append(pwd)
                                          .toString();
                }
            }

        // No match gives null. Otherwise the array is trimmed to exactly numMatches entries.
        if (numMatches==0) return  null;
        else {
            String[] result= new String [numMatches];
            System.arraycopy (matches, 0, result, 0, numMatches);
            return  result;
            }
        }


    /**
     * Retrieves the svccli elements with the given URL, with the passwords
     * decrypted.
     */
    public String[] getSvccli (String name)
                 throws IOException, ParserConfigurationException, SAXException,
                        EncryptionException {
        // Convenience form with the passwords decrypted.
        return  getSvccli (name, true);
        }


    /**
     * Retrieves the decrypted password of the svccli with the given URL and user,
     * or null if it does not exist.  A password that cannot be decrypted is
     * returned empty.
     */
    public String getSvccli (String name, String usr)
                 throws IOException, ParserConfigurationException, SAXException,
                        EncryptionException {
        String[]  svccli= getSvccli (false);
        if (svccli==null) return null;
        // A null or blank name always gives null. This check runs after the file has been parsed.
        if ((name==null) || (name.trim().length()==0))
            return  null;
        String[]  values=
                  new String [3];
        String    pwd;
        for (int i=0; i<svccli.length; i++)
            {
            values= split3(svccli[i]);
            // Both the ip and the user must match exactly. A null usr never matches, because
            // equals(null) is false. The first matching entry wins.
            if ( (values[0].equals (name))&&(values[1].equals (usr)) )
                {
                // Starts empty, so that a decryption failure returns "" instead of throwing.
                pwd=     "";
                try {
                    pwd= "".equals(values[2]) ? "" : Coder.decrypt (values[2]);
                    }
                catch (EncryptionException ex) { }
                // Returns "" both for an empty password and for one that failed to decrypt, and
                // null only when no entry matched.
                return  pwd;
                }
            }

        return  null;
        }


    /**
     * Splits a string of the form a:b:c.
     *
     * @param  val       String to split.
     * @return an array of 3 strings containing the fields read.  If only
     *             one colon is present, the 3rd string of the array is empty.
     *             If no colon is present, the last two strings are both empty.
     */
    public static String[] split3 (String val) {
        // The result always has three non-null fields, so callers can call equals on any of them
        // without a null check.
        String[] result= {"", "", ""};
        if (val==null) return result;
        int       pos= val.indexOf (':');
        // With no colon the whole trimmed string is the first field, for example "host" gives
        // {"host","",""}.
        if (pos<0) { result[0]=val.trim(); return result; }
        result[0]=val.substring (0, pos).trim();
        // Only the first two colons split. Everything after the second colon goes into the third
        // field, for example "a : b:c:d" gives {"a","b","c:d"}.
        int       pos2= val.indexOf (':', pos+1);
        // With one colon, "a:b" gives {"a","b",""}.
        if (pos2<0)
            { result[1]=val.substring (pos+1).trim(); return result; }
        else
            { result[1]=val.substring (pos+1, pos2).trim();
              result[2]=val.substring (pos2+1).trim(); return result; }
        }


    /**
     * Splits a string of the form a:b:c:d.
     *
     * @param  val       String to split.
     * @return an array of 4 strings containing the fields read.  Each ":" is taken
     *             into account in order, so if there are less ":" in the string
     *             than expected, the last corresponding elements(s) are empty.
     */
    public static String[] split4 (String val) {
        // All four fields are always non-null, and a null input gives four empty strings.
        String[] result= {"", "", "", ""};
        if (val==null) return result;
        String[] v2={"","",""};
        // Splits off the first two fields. The third field still holds the rest of the string,
        // colons included.
        v2= split3(val);
        String v3;
        // The first colon of the remainder separates the third field from the fourth. The fourth
        // keeps any further colons, for example "i:u:p:x:y" gives {"i","u","p","x:y"}.
        int       pos= v2[2].indexOf (':');
        // Already trimmed by split3, so trimming again changes nothing.
        if (pos<0) { v3=""; v2[2]=v2[2].trim(); }
        else {
            v3=    v2[2].substring (pos+1).trim();
            v2[2]= v2[2].substring (0,pos).trim();
        }

        for(int i=0; i<3; i++) result[i]= v2[i];
        result[3]= v3;
        return result;
        }


    /**
     * Splits a string of the form a:b:c:d:e.
     *
     * @param  val       String to split.
     * @return an array of 5 strings containing the fields read.  Each ":" is taken
     *             into account in order, so if there are less ":" in the string
     *             than expected, the last corresponding elements(s) are empty.
     */
    public static String[] split5 (String val) {
        // All five fields are always non-null, and a null input gives five empty strings.
        String[] result= {"", "", "", "", ""};
        if (val==null) return result;
        String[] v2={"","","",""};
        // Splits off the first three fields, leaving the rest in the fourth.
        v2= split4(val);
        String v3;
        // Splits the fourth field at its first colon, for example "i:u:p:n:(s1,s2)" gives
        // {"i","u","p","n","(s1,s2)"}.
        int       pos= v2[3].indexOf (':');
        if (pos<0) { v3=""; v2[3]=v2[3].trim(); }
        else {
            v3=    v2[3].substring (pos+1).trim();
            v2[3]= v2[3].substring (0,pos).trim();
        }

        for(int i=0; i<4; i++) result[i]= v2[i];
        result[4]= v3;
        return result;
        }


    /**
     * Retrieves all the esscli elements which match the input ip and user.
     *
     * @param ip  ip of the esscli elements to get (if null, any ip).
     * @param usr user of the esscli elements to get (if null, any user).
     * @param decrypt     If true, all passwords will be decrypted. If FALSE, the
     *                           array will contain all the passwords encrypted.
     * @return a bidimensional array in which the dimensions identify, respectively,
     *             the esscli matched and ip,usr,pwd, or null if there is no esscli.
     * @exception IOException If the parser fails
     * @exception ParserConfigurationException If the parser resets incorrectly
     * @exception SAXException If the file is not a valid XML file or if thrown by
     *                              the parser
     * @exception EncryptionException If the decryption fails
     */
    public String[][] getEsscliArray (String ip, String usr, boolean decrypt)
                      throws IOException, ParserConfigurationException, SAXException,
                             EncryptionException {
        // Reads every entry with passwords encrypted. Filtering is done here, not in the parser.
        String[]  esscli=
                  getEsscli (false);
        // getEsscli(false) returns an empty array when nothing is configured, so that case lands
        // here and yields null.
        if ((esscli==null)||(esscli.length==0)) return null;
        // Sized for the worst case, then trimmed below.
        String[][] matches= new String [esscli.length][];
        String[]  values=   null;
        int       numMatches=
                  0;

        for (int i=0; i<esscli.length; i++)
            {
            values= split3 (esscli[i]);
            // A null ip or null usr acts as a wildcard, so (null, null) selects every entry.
            // Comparisons are exact on the trimmed fields.
            if ( ((ip==null) || ip.equals(values[0]))&&
                 ((usr==null) || usr.equals(values[1])) )
                {
                // Unlike the single-entry lookups, an empty password is also passed to decrypt
                // when decrypt is true. A decryption failure propagates and aborts the whole call.
                if (decrypt)
                    values[2]=
                        Coder.decrypt (values[2]);
                // The array from split3 is stored as is, as {ip, user, pwd}. Each row is a fresh
                // array, so callers may modify rows independently.
                matches[numMatches++]=
                                values;
                }
            }

        // With entries present but none matching, this returns an empty array, not null. Null
        // means only that no entries exist.
        String[][] result= new String [numMatches][];
        System.arraycopy (matches, 0, result, 0, numMatches);
        return  result;
        }


    /**
     * Retrieves all the svccli elements which match the input ip and user.
     *
     * @param ip  ip of the svccli elements to get (if null, any ip).
     * @param usr user of the svccli elements to get (if null, any user).
     * @param decrypt     If true, all passwords will be decrypted. If FALSE, the
     *                           array will contain all the passwords encrypted.
     * @return a bidimensional array in which the dimensions identify, respectively,
     *             the svccli matched and ip,usr,pwd, or null if there is no svccli.
     * @exception IOException If the parser fails
     * @exception ParserConfigurationException If the parser resets incorrectly
     * @exception SAXException If the file is not a valid XML file or if thrown by
     *                              the parser
     * @exception EncryptionException If the decryption fails
     */
    public String[][] getSvccliArray (String ip, String usr, boolean decrypt)
                      throws IOException, ParserConfigurationException, SAXException,
                             EncryptionException {
        // Uses getSvccli(false), which already turns missing sections into null. Passwords that
        // failed to decrypt are not involved at this point because nothing has been decrypted yet.
        String[]  svccli=
                  getSvccli (false);
        if ((svccli==null)||(svccli.length==0)) return null;
        String[][] matches= new String [svccli.length][];
        String[]  values=   null;
        int       numMatches=
                  0;

        for (int i=0; i<svccli.length; i++)
            {
            values= split3 (svccli[i]);
            // Null arguments act as wildcards, as in getEsscliArray.
            if ( ((ip==null) || ip.equals(values[0]))&&
                 ((usr==null) || usr.equals(values[1])) )
                {
                // Here decryption failures are not caught, unlike the other svccli lookups, so an
                // EncryptionException aborts the call.
                if (decrypt)
                    values[2]=
                        Coder.decrypt (values[2]);
                matches[numMatches++]=
                                values;
                }
            }

        // An empty array when entries exist but none match. null only when there are no entries.
        String[][] result= new String [numMatches][];
        System.arraycopy (matches, 0, result, 0, numMatches);
        return  result;
        }


    /**
     * Retrieves all the media managers which match the input url and port.
     *
     * @param url  url of the media managers to get (if null, any url).
     * @param port port of the media managers to get (if null or not a number,
     *             any port).
     * @param decrypt     If true, all passwords will be decrypted. If FALSE, the
     *                           array will contain all the passwords encrypted.
     * @return a bidimensional array in which the dimensions identify, respectively,
     *             the media managers matched and ip,port,pwd, or null if there is
     *             no media manager.
     * @exception IOException If the parser fails
     * @exception ParserConfigurationException If the parser resets incorrectly
     * @exception SAXException If the file is not a valid XML file or if thrown by
     *                              the parser
     * @exception EncryptionException If the decryption fails
     */
    public String[][] getMediaManagerArray (String url, String port, boolean decrypt)
                      throws IOException, ParserConfigurationException, SAXException,
                             EncryptionException {
        String[]  mediaManager=
                  getMediaManager (false);
        // No entries, or a missing section, gives null.
        if ((mediaManager==null)||(mediaManager.length==0)) return null;
        String[][] matches= new String [mediaManager.length][];
        int       portNum=  -1;
        // A port string that is not an integer is treated as "any port" by setting port to null,
        // for example "abc" matches every port.
        if (port!=null)
            {
            try {
                portNum= Integer.parseInt (port);
                }
            catch (NumberFormatException ex) { port= null; }
            }
        // Already covered by the check above, so this line never returns.
        if (mediaManager==null) return null;
        String[]  values=   null;
        int       numMatches=
                  0;

        for (int i=0; i<mediaManager.length; i++)
            {
            values= split3 (mediaManager[i]);
            // A null url matches every entry. Otherwise the ip must be equal.
            if ((url==null) || url.equals(values[0]))
                {
                try {
                    // When a port filter applies, entries whose port differs are skipped.
                    if ((port!=null) && (Integer.parseInt (values[1])!=portNum))
                        continue;
                    }
                catch (NumberFormatException ex) { continue; }
                // An empty password is passed to decrypt too, and any failure propagates.
                if (decrypt)
                    values[2]=
                        Coder.decrypt (values[2]);
                matches[numMatches++]=
                                values;
                }
            }

        // Empty array for no matches among existing entries, null for no entries.
        String[][] result= new String [numMatches][];
        System.arraycopy (matches, 0, result, 0, numMatches);
        return  result;
        }


    /**
     * Retrieves all the media managers which match the input url and port.
     *
     * @param url  url of the media managers to get (if null, any url).
     * @param port port of the media managers to get (if negative, any port).
     * @param decrypt     If true, all passwords will be decrypted. If FALSE, the
     *                           array will contain all the passwords encrypted.
     * @return a bidimensional array in which the dimensions identify, respectively,
     *             the media managers matched and ip,port,pwd, or null if there is
     *             no media manager.
     * @exception IOException If the parser fails
     * @exception ParserConfigurationException If the parser resets incorrectly
     * @exception SAXException If the file is not a valid XML file or if thrown by
     *                              the parser
     * @exception EncryptionException If the decryption fails
     */
    public String[][] getMediaManagerArray (String url, int port, boolean decrypt)
                      throws IOException, ParserConfigurationException, SAXException,
                             EncryptionException {
        String[]  mediaManager=
                  getMediaManager (false);
        // No entries, or a missing section, gives null.
        if ((mediaManager==null)||(mediaManager.length==0)) return null;
        String[][] matches= new String [mediaManager.length][];
        String[]  values=   null;
        int       numMatches=
                  0;

        for (int i=0; i<mediaManager.length; i++)
            {
            values= split3 (mediaManager[i]);
            // A null url matches every ip.
            if ((url==null) || url.equals(values[0]))
                {
                try {
                    // A negative port means any port. Then the entry's port is not parsed, so
                    // entries with non-numeric ports are kept. With port >= 0, a non-numeric entry
                    // port is skipped.
                    if ((port>=0) && (Integer.parseInt (values[1])!=port))
                        continue;
                    }
                catch (NumberFormatException ex) { continue; }
                // An empty password is passed to decrypt too, and failures propagate.
                if (decrypt)
                    values[2]=
                        Coder.decrypt (values[2]);
                matches[numMatches++]=
                                values;
                }
            }

        // Trimmed to the matches. Empty when none matched among existing entries.
        String[][] result= new String [numMatches][];
        System.arraycopy (matches, 0, result, 0, numMatches);
        return  result;
        }


        /**
     * Retrieves all the avantis stored in the avanti section of the config file.
     *
     * @param decrypt       if true, all passwords will be decrypted. If FALSE, the
     *                             array will contain all the passwords encrypted.
     * @return an array in which each element corresponds to an avanti
     *             (of the form ip:usr:pwd:name:switches), or null if the avanti section
     *             does not exist.
     * @exception IOException If the parser fails
     * @exception ParserConfigurationException If the parser resets incorrectly
     * @exception SAXException If the file is not a valid XML file or if thrown by
     *                              the parser
     * @exception EncryptionException If the decryption fails
     */
    public String[] getAvanti (boolean decrypt)
                 throws IOException, ParserConfigurationException, SAXException,
                        EncryptionException {
        Document document=       null;
        String   url=            new File(fileName).toURI().toString();
        DocumentBuilderFactory   factory=
                                 DocumentBuilderFactory.newInstance();
        // Same parser set-up as the other section readers.
        factory.setValidating(useValidator);
        factory.setNamespaceAware(true);
        // external general entities are never resolved
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        DocumentBuilder  builder=
                         factory.newDocumentBuilder();
        document=        builder.parse (url);

        NodeList elements=
            document.getElementsByTagName ("AvantiProvider");
        // A missing AvantiProvider section, or one with no avanti elements, gives null.
        if (elements.getLength()==0) return null;

        Element      element=
                     (Element)elements.item(0);
        NodeList     sideNodes=
                     element.getElementsByTagName ("avanti");
        int          n=          sideNodes.getLength();
        if (n==0) return null;

        String       ip=         "";
        String       usr=        "";
        String       pwd=        "";
        String       name=       "";
        String       switches=   "";
        Node         node=       null;
        String[]     content=    new String [n];

        for (int i=0; i<n; i++)
            {
            Attr     at=
                     ((Element)sideNodes.item(i)).getAttributeNode ("ip");
            if (at != null) ip=at.getValue();
            else ip="";
            at=
               ((Element)sideNodes.item(i)).getAttributeNode ("user");
            if (at != null) usr=at.getValue();
            else usr="";
            at=
               ((Element)sideNodes.item(i)).getAttributeNode ("pwd");
            if (at != null) pwd=at.getValue();
            else pwd="";
            at=
               ((Element)sideNodes.item(i)).getAttributeNode ("name");
            if (at != null) name=at.getValue();
            else name="";
            at=
               ((Element)sideNodes.item(i)).getAttributeNode ("switches");
            // The switches value is wrapped in parentheses, for example "s1,s2" becomes "(s1,s2)".
            // getAvantiSwitches strips these by position, so the wrapping and the stripping must
            // stay in step. A missing attribute gives "", not "()".
            if (at != null) switches=new StringBuffer().append("(").append(at.getValue()).append(")").toString();
            else switches="";

            // Empty passwords are left alone, others are decrypted when asked, and failures
            // propagate.
            if ( decrypt && (!"".equals (pwd)) ) pwd=Coder.decrypt (pwd);

            content[i]=
                new StringBuffer().append(ip).append(':')
                                  .append(usr).append(':')
                                  .append(pwd).append(':')
                                  .append(name).append(':')
                                  .append(switches).toString();
            }
        return  content;
        }


    /**
     * Retrieves all the avanti elements stored in the avanti section of the
     * configuration file, with the passwords decrypted.
     *
     * @return an array in which each element corresponds to an avanti
     *             (of the form ip:usr:pwd:name:switches), or null if the avanti
     *             section does not exist.
     * @exception IOException If the parser fails
     * @exception ParserConfigurationException If the parser resets wrongly
     * @exception SAXException If the file is not a valid XML file or if thrown by
     *                         the parser
     * @exception EncryptionException If the password decryption fails
     */
    public String[] getAvanti ()
                 throws IOException, ParserConfigurationException, SAXException,
                        EncryptionException {
        // Convenience form that decrypts every password.
        return  getAvanti (true);
        }


    /**
     * Retrieves a single avanti, which is identified through its URL.
     *
     * @param ip         URL of the avanti to get.
     * @param decrypt       If true, the password will be decrypted. If FALSE, it
     *                             is returned encrypted.
     * @return a string containing the values separated by colons (usr:pwd:name:switches with the
     *             password encrypted if decrypt==false or decrypted otherwise), or
     *             NULL if the avanti does not exist.
     * @exception IOException If the parser fails
     * @exception ParserConfigurationException If the parser resets wrongly
     * @exception SAXException If the file is not a valid XML file or if thrown by
     *                         the parser
     * @exception EncryptionException If the decryption fails
     */
    public String getAvanti (String ip, boolean decrypt)
                 throws IOException, ParserConfigurationException, SAXException,
                        EncryptionException {
        // Entries are read encrypted, and only the matching one is decrypted.
        String[]  avanti= getAvanti (false);
        if (avanti==null) return null;
        String[]  values=
                  new String [5];
        for (int i=0; i<avanti.length; i++)
            {
            // split5 gives five non-null fields, so equals is safe on each.
            values=split5 (avanti[i]);
            // An entry with an empty ip ends the search with null.
            if ( values[0].equals ("") ) return  null;
            // The first entry with that ip wins. The result drops the ip and is
            // "usr:pwd:name:switches", with the switches still in parentheses.
            if (values[0].equals (ip))
                return  new StringBuffer().append(values[1]).append(':')
                                          .append( decrypt&&(!"".equals(values[2])) ?
                                                      Coder.decrypt (values[2]) : values[2] )
                                          .append( ':' ).append(values[3])
                                          .append( ':' ).append(values[4])
                                          .toString();
            }

        return  null;
        }


    /**
     * Retrieves a single avanti, which is identified through its URL, with the
     * password decrypted.
     */
    public String getAvanti (String ip)
                 throws IOException, ParserConfigurationException, SAXException,
                        EncryptionException {
        // Convenience form with the password decrypted.
        return  getAvanti (ip, true);
        }


    /**
     * Retrieves all the avantis stored in the avanti section which have "ip" as corresponding to
     * the input argument.
     *
     * @param ip  ip of the avantis to get (if null, any ip).
     * @param usr user of the avantis to get (if null, any user).
     * @param decrypt     If true, all passwords will be decrypted. If FALSE, the
     *                           array will contain all the passwords encrypted.
     * @return a bidimensional array in which the dimensions identify, respectively,
     *             the avanti matched and ip,usr,pwd,name,switches (in the usual order).
     * @exception IOException If the parser fails
     * @exception ParserConfigurationException If the parser resets incorrectly
     * @exception SAXException If the file is not a valid XML file or if thrown by
     *                              the parser
     * @exception EncryptionException If the decryption fails
     */
    public String[][] getAvantiArray (String ip, String usr, boolean decrypt)
                      throws IOException, ParserConfigurationException, SAXException,
                             EncryptionException {
        String[]  avanti=
                  getAvanti (false);
        // No entries, or a missing section, gives null.
        if ((avanti==null)||(avanti.length==0)) return null;
        String[][] matches= new String [avanti.length][];
        String[]  values=   null;
        int       numMatches=
                  0;

        for (int i=0; i<avanti.length; i++)
            {
            values= split5 (avanti[i]);
            // Null ip and null usr act as wildcards.
            if ( ((ip==null) || ip.equals(values[0]))&&
                 ((usr==null) || usr.equals(values[1])) )
                {
                // An empty password is passed to decrypt as well, and failures propagate.
                if (decrypt)
                    values[2]=
                        Coder.decrypt (values[2]);
                // Each row is {ip, usr, pwd, name, switches}, with the switches still wrapped in
                // parentheses.
                matches[numMatches++]=
                                values;
                }
            }

        // Empty array when entries exist but none match.
        String[][] result= new String [numMatches][];
        System.arraycopy (matches, 0, result, 0, numMatches);
        return  result;
        }


    /**
     * Retrieves ONLY the password of the specified avanti.
     *
     * @param ip           ip of the avanti to get.
     * @return the password in clear text (decrypted), or NULL if the avanti
     *             does not exist.
     * @exception IOException If the parser fails
     * @exception ParserConfigurationException If the parser resets wrongly
     * @exception SAXException If the file is not a valid XML file or if thrown by
     *                         the parser
     * @exception EncryptionException If the decryption fails
     */
    public String getAvantiPwd (String ip)
                 throws IOException, ParserConfigurationException, SAXException,
                        EncryptionException {
        // Same scan as getAvanti(String, boolean), returning only the password.
        String[]  avanti= getAvanti (false);
        if (avanti==null) return null;
        String[]  values=
                  new String [5];
        for (int i=0; i<avanti.length; i++)
            {
            values=split5 (avanti[i]);
            // An entry with an empty ip ends the search with null.
            if ( values[0].equals ("") ) return  null;
            // An empty password is returned as "" without calling decrypt. Otherwise the first
            // match's password is decrypted.
            if (values[0].equals (ip))
                return  "".equals(values[2]) ? "" : Coder.decrypt (values[2]);
            }

        return  null;
        }


    /**
     * Splits a string getting the elements splitted by an input delimiter.
     *
     * @param  string String to cut.
     * @param  delim  String delimiter to split by.
     * @return        An array of strings in which each element corresponds to
     *                a cut piece.
     */
    public String[] getElemfromString (String string, String delim) {
        // null gives null and "" gives an empty array, while any other string gives at least one
        // element.
        if (string==null) return null;
        if ("".equals(string)) return new String [0];

        Vector v= new Vector();

        int  posdelim=
             0;
        int  pos=   0;

        // Each occurrence of delim closes a piece. The search then resumes one character later,
        // which steps over a one-character delimiter such as ",".
        while ((posdelim=string.indexOf(delim,posdelim))>=0) {
            // The piece runs from the end of the previous delimiter up to this one, so adjacent
            // delimiters yield empty pieces, for example "a,,b" gives {"a","","b"}.
            v.addElement(string.substring (pos,posdelim));
            posdelim++;
            pos=posdelim;
        }
        // The text after the last delimiter is always added, so "a," gives {"a",""} and "," gives
        // {"",""}.
        v.addElement (string.substring (pos, string.length()));

        // The Vector is raw, so its elements are cast back to String one by one.
        Object[] o= v.toArray();
        int siz= o.length;
        String[] result= new String [siz];
        for (int i=0; i<siz; i++) result[i]= (String) o[i];
        return result;
    }


    /**
     * Retrieves ONLY the switches of the specified avanti.
     *
     * @param ip           ip of the avanti to get.
     * @return the switches of the avanti, or NULL if the avanti does not exist.
     * @exception IOException If the parser fails
     * @exception ParserConfigurationException If the parser resets wrongly
     * @exception SAXException If the file is not a valid XML file or if thrown by
     *                         the parser
     * @exception EncryptionException If the decryption fails
     */
    public String[] getAvantiSwitches (String ip)
                 throws IOException, ParserConfigurationException, SAXException,
                        EncryptionException {
        // Entries are read encrypted. The password is not used here, so nothing is decrypted.
        String[]  avanti= getAvanti (false);
        if (avanti==null) return null;
        String[]  values=
                  new String [5];
        String    switches="";
        for (int i=0; i<avanti.length; i++)
            {
            values=split5 (avanti[i]);
            // An entry with an empty ip ends the search with null.
            if ( values[0].equals ("") ) return  null;
            // Strips the surrounding parentheses that getAvanti added, so "(s1,s2)" gives
            // {"s1","s2"}. When there are no switches this gives an empty array, not null.
            if (values[0].equals (ip))
                return getElemfromString("".equals(values[4]) ? "" : values[4].substring(1,values[4].length()-1),",");
            }

        return  null;
        }


    /**
     * Retrieves all the essservers stored in the essserver section of the config file.
     *
     * @param decrypt       If true, all passwords will be decrypted. If FALSE, the
     *                             array will contain all the passwords encrypted.
     * @return an array in which each element corresponds to an essserver (of the form
     *             ip:usr:pwd:ipa), or null if the essserver section does not exist.
     * @exception IOException If the parser fails
     * @exception ParserConfigurationException If the parser resets incorrectly
     * @exception SAXException If the file is not a valid XML file or if thrown by
     *                              the parser
     * @exception EncryptionException If the decryption fails
     */
    public String[] getEssserver (boolean decrypt)
                 throws IOException, ParserConfigurationException, SAXException,
                        EncryptionException {
        Document document=       null;
        String   url=            new File(fileName).toURI().toString();
        DocumentBuilderFactory   factory=
                                 DocumentBuilderFactory.newInstance();
        // Same parser set-up as the other section readers.
        factory.setValidating(this.useValidator);
        factory.setNamespaceAware(true);
        // external general entities are never resolved
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        DocumentBuilder  builder=
                         factory.newDocumentBuilder();
        document=        builder.parse (url);

        // essserver elements live in the same EssProvider section as the esscli elements.
        NodeList elements=
            document.getElementsByTagName ("EssProvider");
        // A missing section, or one with no essserver elements, gives null. getEsscli returns an
        // empty array in the same situation.
        if (elements.getLength()==0) return null;

        Element      element=
                     (Element)elements.item(0);
        NodeList     sideNodes=
                     element.getElementsByTagName ("essserver");
        int          n=          sideNodes.getLength();
        if (n==0) return null;

        Node         node=       null;
        String[]     content=    new String [n];
        for (int i=0; i<n; i++)
            {
            // ip, user and pwd are read without null checks, so an essserver element missing any
            // of them causes a NullPointerException. Only ipa is optional.
            Element elem = (Element)sideNodes.item(i);
            String ipa=null;
            if (elem.getAttributeNode("ipa") != null)
                ipa=elem.getAttributeNode("ipa").getValue();
            //prepare the information to store in the essserver element
            String []info = {
                    elem.getAttributeNode("ip").getValue(),
                    elem.getAttributeNode("user").getValue(),
                    elem.getAttributeNode("pwd").getValue(),
                    ipa
                };
            //decrypt the password if necessary
            if (decrypt && info[2] != null)
                info[2] =Coder.decrypt(info[2]);
            //assign space to all the fields that are empty (so they can be parsed with another method)
            for (int j=0; j<4;j++){
                if (info[j]==null||info[j].length()==0)
                    info[j] = " ";
            }
            // Each entry is "ip:user:pwd:ipa".
            content[i]=
                new StringBuffer().append(info[0]).append(':')
                                  .append(info[1]).append(':')
                                  .append(info[2]).append(':')
                                  .append(info[3]).toString();


            }
        return  content;
        }


    /**
     * Retrieves all the essserver elements stored in the essserver section of the
     * configuration file, with the passwords decrypted.
     *
     * @return an array in which each element corresponds to an essserver
     *             (of the form ip:usr:pwd:ipa), or null if the essserver
     *             section does not exist.
     * @exception IOException If the parser fails
     * @exception ParserConfigurationException If the parser resets wrongly
     * @exception SAXException If the file is not a valid XML file or if thrown by
     *                         the parser
     * @exception EncryptionException If the password decryption fails
     */
    public String[] getEssserver ()
                 throws IOException, ParserConfigurationException, SAXException,
                        EncryptionException {
        // Convenience form that decrypts every password.
        return  getEssserver (true);
        }


    /**
     * Retrieves a single essserver, which is identified through its URL.
     *
     * @param name       URL of the essserver to get.
     * @param decrypt       Whether the password must be decrypted.  If FALSE, it is
     *                             returned encrypted.
     * @return a string containing the values separated by colons (user:pwd with the
     *             password encrypted if decrypt==false or decrypted otherwise), or
     *             NULL if the essserver does not exist.
     * @exception IOException If the parser fails
     * @exception ParserConfigurationException If the parser resets wrongly
     * @exception SAXException If the file is not a valid XML file or if thrown by
     *                         the parser
     * @exception EncryptionException If the decryption fails
     */
    public String getEssserver (String name, boolean decrypt)
                 throws IOException, ParserConfigurationException, SAXException,
                        EncryptionException {
        // Entries are read encrypted.
        String[]  essserver= getEssserver (false);
        if (essserver==null) return null;
        String[]  values=
                  new String [3];
        for (int i=0; i<essserver.length; i++)
            {
            // split4 separates the ipa from the password, for example "h:u:p:a" gives
            // {"h","u","p","a"}. Only the password field is decrypted or returned below.
            values=split4 (essserver[i]);
            // An empty ip ends the search with null. Because getEssserver pads empty fields to a
            // space and split4 trims it, an element with an empty ip attribute also ends the
            // search here.
            if ( values[0].equals ("") ) return  null;
            // The first entry with that ip wins. The result is "user:" followed by the password
            // field.
            if (values[0].equals (name))
                return  new StringBuffer().append(values[1]).append(':')
                                          .append( decrypt&&(!"".equals(values[2])) ?
                                                      Coder.decrypt (values[2]) : values[2] )
                                          .toString();
            }

        return  null;
        }


        /**
     * Retrieves a single essserver, which is identified through its URL.
     *
     * @param name       URL of the essserver to get.
     * @return a string containing the values separated by colons (user:pwd with
     *             the password decrypted), or NULL if the essserver does not exist.
     * @exception IOException If the parser fails
     * @exception ParserConfigurationException If the parser resets wrongly
     * @exception SAXException If the file is not a valid XML file or if thrown by
     *                         the parser
     * @exception EncryptionException If the decryption fails
     */
    public String getEssserver (String name)
                 throws IOException, ParserConfigurationException, SAXException,
                        EncryptionException {
        // Convenience form with the password decrypted.
        return  getEssserver (name, true);
        }


    /**
     * Retrieves ONLY the password of the specified essserver.
     *
     * @param name       URL of the essserver to get.
     * @return the password in clear text (decrypted), or NULL if the essserver does
     *             not exist.
     * @exception IOException If the parser fails
     * @exception ParserConfigurationException If the parser resets wrongly
     * @exception SAXException If the file is not a valid XML file or if thrown by
     *                         the parser
     * @exception EncryptionException If the decryption fails
     */
    public String getEssserverPwd (String name)
                 throws IOException, ParserConfigurationException, SAXException,
                        EncryptionException {
        // Same scan as getEssserver(String, boolean), returning only the third field.
        String[]  essserver= getEssserver (false);
        if (essserver==null) return null;
        String[]  values=
                  new String [3];
        for (int i=0; i<essserver.length; i++)
            {
            values=split4 (essserver[i]);
            // An empty ip ends the search with null.
            if ( values[0].equals ("") ) return  null;
            // The third field from split4 holds only the password, for example {"h","u","p","a"}
            // gives "p". A field of "" is returned without calling decrypt.
            if (values[0].equals (name))
                return  "".equals(values[2]) ? "" : Coder.decrypt (values[2]);
            }

        return  null;
        }


    /**
     * Retrieves all the essservers stored in the essserver section which match the input
     * ip, either in the ip or in the ipa field.
     *
     * @param ip  ip of the essservers to get (if null, any ip).
     * @param usr user of the esservers to get (if null, any user).
     * @param decrypt     If true, all passwords will be decrypted. If FALSE, the
     *                           array will contain all the passwords encrypted.
     * @return a bidimensional array in which the dimensions identify, respectively,
     *             the essservers matched and ip,usr,pwd,ipa (in the usual order).
     * @exception IOException If the parser fails
     * @exception ParserConfigurationException If the parser resets incorrectly
     * @exception SAXException If the file is not a valid XML file or if thrown by
     *                              the parser
     * @exception EncryptionException If the decryption fails
     */
    public String[][] getEssserverArray (String ip, String usr, boolean decrypt)
                      throws IOException, ParserConfigurationException, SAXException,
                             EncryptionException {
        String[]  essserver=
                  getEssserver (false);
        // No entries, or a missing section, gives null.
        if ((essserver==null)||(essserver.length==0)) return null;
        String[][] matches= new String [essserver.length][];
        String[]  values= new String[4];
        int       numMatches=
                  0;

        for (int i=0; i<essserver.length; i++)
            {
            // split4 yields {ip, user, pwd, ipa}. The space padding added by getEssserver has
            // already been trimmed, so an absent ipa reads as "".
            values= split4 (essserver[i]);
            // match on the ip or the ipa field, then on the user
            if ( ((ip==null) || ip.equals(values[0]) ||
                  (values[3]==null) || ip.equals(values[3]))&&
                 ((usr==null) || usr.equals(values[1])) )
                {
                // The password field is never empty here, because getEssserver pads it to " " and
                // split4 trims it to "". When decrypt is true, that "" is passed to decrypt, and
                // failures propagate.
                if (decrypt)
                    values[2]=
                        Coder.decrypt (values[2]);
                // Each row is {ip, user, pwd, ipa}.
                matches[numMatches++]=
                            values;
                }
            }

        // Empty array when entries exist but none match.
        String[][] result= new String [numMatches][];
        System.arraycopy (matches, 0, result, 0, numMatches);
        return  result;
        }


    /**
     * Same as {@link #getSvccli(boolean)}.
     */
    public String[] getLodestonecli (boolean decrypt)
                 throws IOException, ParserConfigurationException, SAXException,
                        EncryptionException {
        // Same behaviour as the svccli lookups: same section, same decryption handling.
        return  getSvccli (decrypt);
        }


    /**
     * Same as {@link #getSvccli()}.
     */
    public String[] getLodestonecli ()
                 throws IOException, ParserConfigurationException, SAXException,
                        EncryptionException {
        return  getSvccli ();
    }


    /**
     * Same as {@link #getSvccli(String)}.
     */
    public String[] getLodestonecli (String name)
                 throws IOException, ParserConfigurationException, SAXException,
                        EncryptionException {
        return  getSvccli (name);
    }


    /**
     * Same as {@link #getSvccli(String, boolean)}.
     */
    public String[] getLodestonecli (String name, boolean decrypt)
                 throws IOException, ParserConfigurationException, SAXException,
                        EncryptionException {
        return  getSvccli (name, decrypt);
    }


    /**
     * Same as {@link #getSvccli(String, String)}.
     */
    public String getLodestonecli (String name, String usr)
                 throws IOException, ParserConfigurationException, SAXException,
                        EncryptionException {
        return  getSvccli (name, usr);
    }


    /**
     * Same as {@link #getSvccliArray(String, String, boolean)}.
     */
    public String[][] getLodestonecliArray (String name, String usr, boolean decrypt)
                 throws IOException, ParserConfigurationException, SAXException,
                     EncryptionException {
        // Same filtering as getSvccliArray. name plays the role of ip there.
        return getSvccliArray (name, usr, decrypt);
    }




}
