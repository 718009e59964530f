package com.ibm.http;

import java.security.MessageDigest;
import java.util.Base64;
import java.util.Vector;

/**
 * Helpers for the HTTP authentication headers and for header lines that go on over several
 * lines. Basic credentials are "user:password" in Base64. The "Digest" credentials of this
 * product are the user name and the hex MD5 of the password, sent as
 * "Authorization: Digest username=USER," followed by a line "     response=MD5".
 */
public class HTTPUtilities {

    /**
     * @param line the header value from "Basic" on
     * @return {user, password}; both null when the credentials cannot be read
     */
    public static String[] extractBasicAuthentication(String line) {
	String[] credentials = new String[2];
	try {
	    String encoded = line.trim();
	    if (encoded.regionMatches(true, 0, "Basic", 0, 5))
		encoded = encoded.substring(5).trim();
	    String decoded = new String(Base64.getDecoder().decode(encoded), "ISO-8859-1");
	    int colon = decoded.indexOf(':');
	    if (colon != -1) {
		credentials[0] = decoded.substring(0, colon);
		credentials[1] = decoded.substring(colon + 1);
	    }
	} catch (Exception e) {
	    credentials[0] = null;
	    credentials[1] = null;
	}
	return credentials;
    }

    /**
     * @param headerLines the lines of the Authorization header
     * @return {user, MD5 response}; an entry is null when it is not found
     */
    public static String[] extractDigestAuthentication(Vector headerLines) {
	String[] credentials = new String[2];
	for (int i = 0; i < headerLines.size(); i++) {
	    String line = (String) headerLines.elementAt(i);
	    if (credentials[0] == null)
		credentials[0] = digestValue(line, "username=");
	    if (credentials[1] == null)
		credentials[1] = digestValue(line, "response=");
	}
	return credentials;
    }

    private static String digestValue(String line, String key) {
	int i = line.indexOf(key);
	if (i == -1)
	    return null;
	String value = line.substring(i + key.length());
	int end = value.indexOf(',');
	if (end != -1)
	    value = value.substring(0, end);
	value = value.trim();
	if (value.length() > 1 && value.startsWith("\"") && value.endsWith("\""))
	    value = value.substring(1, value.length() - 1);
	return value;
    }

    /**
     * A header line goes on in the next line when it ends with a comma (trailing blanks aside).
     */
    public static boolean isContinued(String line) {
	if (line == null)
	    return false;
	int end = line.length();
	while (end > 0 && Character.isWhitespace(line.charAt(end - 1)))
	    end--;
	return end > 0 && line.charAt(end - 1) == ',';
    }

    /**
     * @return the Base64 form of "user:password", or null when there is no user
     */
    public String encodeB64(String user, String password) {
	if (user == null)
	    return null;
	String s = user + ":" + ((password != null) ? password : "");
	try {
	    return Base64.getEncoder().encodeToString(s.getBytes("ISO-8859-1"));
	} catch (java.io.UnsupportedEncodingException e) {
	    return null;
	}
    }

    /**
     * @return the MD5 digest of the text as lower case hex digits
     */
    public String encodeMD5(String s) throws Exception {
	byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
	StringBuffer hex = new StringBuffer();
	for (int i = 0; i < digest.length; i++) {
	    hex.append(Character.forDigit((digest[i] >> 4) & 0xF, 16));
	    hex.append(Character.forDigit(digest[i] & 0xF, 16));
	}
	return hex.toString();
    }
}
