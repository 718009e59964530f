/*
 * Helpers for lists of port numbers: converting between int and String arrays, joining them into
 * comma-separated text, checking range and duplicates, and finding which ports are in use on the
 * local machine. getPortsInUse runs netstat with options chosen by the os.name property and
 * rewrites its output into lines of the form ":port". getWasPortsInUse searches that text, and
 * getNextAvailablePortValue repeats the search port by port until one is free. Nothing is cached,
 * so every lookup runs netstat again.
 */
package com.ibm.itcins.ica1.utils;

import java.io.IOException;
import java.util.StringTokenizer;

public class PortUtils
{
    public static final int NO_ERROR = 0;
    public static final int ERROR_INVALID_PORT_NUMBER = 1;
    public static final int ERROR_DUPLICATED_PORT = 2;
    public static final int ERROR_PORT_IN_USE = 3;
    
    public static final int MINIMUM_PORT_NUMBER = 1;
    public static final int MAXIMUM_PORT_NUMBER = 65535;

    /**
     * A null array gives null; any entry that Integer.parseInt rejects throws
     * NumberFormatException out of the method.
     */
    public int[] a2i(String array[]) throws NumberFormatException
    {
        if (array == null) {
            return null;
        }

        int ln = array.length;
        int intArray[] = new int[ln];

        for (int idx = 0; idx < ln; idx++) {
            intArray[idx] = Integer.parseInt(array[idx]);
        }

        return intArray;
    }

    public String[] i2a(int array[])
    {
        if (array == null) {
            return null;
        }

        int ln = array.length;
        String stringArray[] = new String[ln];

        for (int idx = 0; idx < ln; idx++) {
            stringArray[idx] = Integer.toString(array[idx]);
        }

        return stringArray;
    }

    public String getList(String array[])
    {
        if ((array == null) || (array.length == 0)) {
            return "";
        }

        StringBuffer list = new StringBuffer();
        String listSeparator = ", ";

        // Every entry gets the separator in front, and the first one is cut off afterwards: {"a",
        // "b"} builds ", a, b" and returns "a, b".
        for (int i = 0; i < array.length; i++) {
            list.append(listSeparator).append(array[i]);
        }

        return list.substring(listSeparator.length());
    }

    public boolean isPortValid(int port)
    {
        // Both bounds are inclusive, so 1 and 65535 are valid and 0 is not.
        if ((port >= MINIMUM_PORT_NUMBER) && (port <= MAXIMUM_PORT_NUMBER)) {
            return true;
        } else {
            return false;
        }
    }

    // return the index of the first duplicated port
    // return -1 if there are no duplicated ports
    public int firstDuplicatedPort(int ports[])
    {
        if (ports == null) {
            return -1;
        }

        int noPorts = ports.length;

        // Compares every pair, so the cost grows with the square of the length; {80, 443, 80}
        // returns 0, the index of the earlier copy.
        for (int k = 0; k < noPorts; k++) {
            for (int i = k + 1; i < noPorts; i++) {
                if (ports[k] == ports[i]) {
                    return k;
                }
            }
        }

        return -1;
    }

    // return true if there are no duplicated ports
    public boolean existDuplicatedPorts(int ports[])
    {
        if (firstDuplicatedPort(ports) == -1) {
            return true;
        } else {
            return false;
        }
    }

    // return the comma separated list of the given ports that are in use on this machine
    public String getWasPortsInUse(int wasPorts[])
    {
        if ((wasPorts == null) || (wasPorts.length == 0)) {
            return "";
        }

        // A failed netstat run yields an empty string, and then every given port is reported as
        // free.
        String portsInUse = getPortsInUse();

        if ((portsInUse == null) || (portsInUse.length() == 0)) {
            return "";
        }

        String wasPortsUsed = "";

        for (int i = 0; i < wasPorts.length; i++) {
            // Searching for ":" + port + "\n" matches whole entries only, so port 80 does not
            // match the entry ":8080".
            if (portsInUse.indexOf(new StringBuffer(":").append(wasPorts[i]).append("\n").toString()) >= 0) {
                wasPortsUsed = new StringBuffer(String.valueOf(wasPortsUsed)).append((wasPortsUsed.length() > 0) ? ", " : "").append(wasPorts[i]).toString();
            }
        }

        return wasPortsUsed;
    }

    private static String getPortsInUse()
    {
        ProcUtl proc = new ProcUtl();
        String setupCmd[] = (String[])null;

        // Unix-style options are only set for exact names LINUX and AIX; other names leave the
        // command array null.
        if (System.getProperty("os.name", "").toUpperCase().startsWith("WINDOWS")) {
            setupCmd = new String[] { "netstat", "-a", "-n" };
        } else if (System.getProperty("os.name", "").toUpperCase().equals("LINUX")) {
            setupCmd = new String[] { "netstat", "-a", "-t", "-u", "-n" };
        } else if (System.getProperty("os.name", "").toUpperCase().equals("AIX")) {
            // The AIX command contains a pipe to awk, so it is joined into one string and run
            // through proc.system instead of execcmd.
            setupCmd = new String[] { "netstat", "-an", "|", "awk '{printf \"%s %s \\n\",$4,$6}'"};
        }

        int rc = -1;
        StringBuffer sb = new StringBuffer();

        try {
            if (System.getProperty("os.name", "").toUpperCase().equals("AIX")) {
                String aixCmd = ICAStringUtils.arrayToString(setupCmd, " ");
                rc = proc.system(aixCmd, true, null, sb, sb);
            } else {
            	rc = proc.execcmd(setupCmd, true, null, sb, sb);
            }
            // A non-zero exit status means no usable list, and every port then looks free to
            // callers.
            if (rc != 0) {
                return "";
            }
        } catch (IOException ioe) {
            // An IOException is only logged, and parsing continues on whatever output was
            // captured.
            ShowMessage.writeLogOutput("err", ioe.getLocalizedMessage());
        }

        String out = sb.toString().trim();
        StringTokenizer token = new StringTokenizer(out, "\n");

        // The buffer is reused to collect the normalized ":port" lines.
        sb.setLength(0);

        if (System.getProperty("os.name", "").toUpperCase().startsWith("WINDOWS")) {
            while (token.hasMoreElements()) {
                String sbLine = (String)token.nextElement();
                int p = sbLine.indexOf(":");

                if (p >= 0) {
                    sb.append(new StringBuffer(String.valueOf(sbLine.substring(p, p + 10).trim())).append("\n").toString());
                }
            }
        } else if (System.getProperty("os.name", "").toUpperCase().equals("LINUX")) {
            String established = "ESTABLISHED";
            String listen = "LISTEN";

            while (token.hasMoreElements()) {
                String sbLine = (String)token.nextElement();
                int p = sbLine.indexOf(":");

                if ((p >= 0) && ((sbLine.indexOf(established) >= 0) || (sbLine.indexOf(listen) >= 0))) {
                    sb.append(new StringBuffer(String.valueOf(sbLine.substring(p, sbLine.indexOf(' ', p + 1)))).append("\n").toString());
                }
            }
        } else if (System.getProperty("os.name", "").toUpperCase().equals("AIX")) {
            String established = "ESTABLISHED";
            String listen = "LISTEN";

            // each line starts with the local address, the port follows its last dot
            while (token.hasMoreElements()) {
                String sbLine = (String)token.nextElement();
                if ((sbLine.indexOf(established) < 0) && (sbLine.indexOf(listen) < 0))
                    continue;
                StringTokenizer localToken = new StringTokenizer(sbLine, " ");
                String ipAddressAndPort = localToken.nextToken().trim();
                // AIX separates the port with a dot, so "*.9080" becomes ":9080"; an address with
                // no dot after position 0 is skipped.
                int p = ipAddressAndPort.lastIndexOf('.');
                if (p >0)
                    sb.append(new StringBuffer(":").append(ipAddressAndPort.substring(p+1)).append("\n").toString());
            }

        }

        return sb.toString();
    }

    public String[] concatenateArrays(String first[], String second[])
    {
        // Null arrays count as empty, but when both are empty the result is null rather than an
        // empty array.
        int ln_a = (first == null) ? 0 : first.length;
        int ln_b = (second == null) ? 0 : second.length;
        int ln_c = ln_a + ln_b;

        if (ln_c == 0) {
            return null;
        }

        String joined[] = new String[ln_c];

        for (int i = 0; i < ln_c; i++) {
            if (i < ln_a) {
                joined[i] = first[i];
            } else {
                joined[i] = second[i - ln_a];
            }
        }

        return joined;
    }

    public String[] generatePortsRange(int base, int noPorts)
    {
        if (noPorts <= 0) {
            return null;
        }

        String range[] = new String[noPorts];

        // generatePortsRange(9080, 3) gives {"9080", "9081", "9082"}; no upper bound is checked.
        for (int i = 0; i < noPorts; i++) {
            range[i] = new String(Integer.toString(base + i));
        }

        return range;
    }

    // return the next available port value
    // if port < 1 or port > 65535 it starts the search from 1
	public int getNextAvailablePortValue(int port)
	{
       // Each pass runs netstat through getWasPortsInUse. Past 65535 the port becomes invalid and
       // wraps to 1, and the loop returns only when a port is not reported as in use.
       while(true) {
    	   if (!isPortValid(port)) {
               port = 1;
           }
		   String portInUse = this.getWasPortsInUse(new int[] {port});
		   if (portInUse.trim().length() == 0) {
			   return port;
		   } else {
			   port++;
		   }
       }
	}
}
