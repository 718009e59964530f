/*
 * Detects the running Linux distribution from its release files and package queries made through
 * RPMUtl. It stores the distribution, version, release, edition and init-script directory in
 * static fields, so every instance shares one set of values. The constructor runs detection, but
 * once the distribution field is non-null, later constructors skip it. checkSystem and
 * checkSystemExtendedWithRelease score rows of {distribution, version, edition[, release]} against
 * these values and return the index of the best row, the latter using checkRelease to rank the
 * release column.
 */
package com.ibm.itcins.ica1.utils;

import java.io.File;
import java.io.IOException;

public class LINUXSystem {
    static final String SUSE_DISTRIBUTION = "SuSE";
    static final String REDHAT_DISTRIBUTION = "Red Hat";
    static final String UNKNOWN_DISTRIBUTION = "Unknown Distributin";
    static final String UNKNOWN_VERSION = "Unknown Version";
    static final String UNKNOWN_RELEASE = "Unknown Release";
    static final String UNKNOWN_EDITION = "Unknown Edition";
    /**
     * Non-null after the first constructor call, because detection always ends with a value or the
     * unknown marker; this is the guard that stops detection from running again.
     */
    private static String runtimeDistribution = null;
    private static String runtimeVersion = null;
    private static String runtimeRelease = null;
    /**
     * Set to an empty string during detection, and no code in this class assigns it anything else.
     */
    private static String runtimeEdition = null;
    /**
     * Stays null when neither release file exists.
     */
    private static String runtimeInitScriptsDir = null;
    private static boolean linuxLibLoaded = false;

    private void setLINUXSystemInfo() {
        if (runtimeDistribution == null) {
            runtimeEdition = "";
            if (new File("/etc/redhat-release").exists()) {
                runtimeDistribution = "Red Hat";
                // Uses /etc/rc.d/init.d/ only when it is an existing directory; otherwise it falls
                // back to /etc/init.d/.
                if (new File("/etc/rc.d/init.d/").isDirectory()) {
                    runtimeInitScriptsDir = "/etc/rc.d/init.d/";
                } else {
                    runtimeInitScriptsDir = "/etc/init.d/";
                }
                String[] redhatPckgs = (String[])null;
                // A failed package query is ignored, so version and release then fall through to
                // the unknown markers below.
                try {
                    redhatPckgs = RPMUtl.getPckgsLabel("redhat-release", false);
                } catch (IOException e) {}

                if (redhatPckgs != null && redhatPckgs.length > 0) {
                    // Only the first returned package label supplies the version and release.
                    runtimeVersion = RPMUtl.getPckgVersionOnly(redhatPckgs[0]);
                    runtimeRelease = RPMUtl.getPckgReleaseAsString(redhatPckgs[0]);
                }
            } else if (new File("/etc/SuSE-release").exists()) {
                runtimeDistribution = "SuSE";
                runtimeInitScriptsDir = "/etc/init.d/";
                try {
                    // Both values come from the label of the aaa_base package, which is looked up
                    // once for each value.
                    runtimeVersion = RPMUtl.getPckgVersionOnly(RPMUtl.getPckgLabel("aaa_base"));
                    runtimeRelease = RPMUtl.getPckgReleaseAsString(RPMUtl.getPckgLabel("aaa_base"));
                } catch (IOException e) {}
            }
            // Defaults are filled here, so after construction the distribution, version and
            // release are never null, and isRedHat and isSuse can call equals on the distribution
            // directly.
            if (runtimeDistribution == null) {
                runtimeDistribution = "Unknown Distributin";
            }
            if (runtimeVersion == null || runtimeVersion.equals("")) {
                runtimeVersion = "Unknown Version";
            }
            if (runtimeRelease == null || runtimeRelease.equals("")) {
                runtimeRelease = "Unknown Release";
            }
        }
    }

    public LINUXSystem() {
        setLINUXSystemInfo();
    }

    public String getInitScriptsDir() {
        return runtimeInitScriptsDir;
    }

    public String getSystemDistribution() {
        return runtimeDistribution;
    }

    public String getSystemRelease() {
        return runtimeRelease;
    }

    public String getSystemVersion() {
        return runtimeVersion;
    }

    public String getSystemEdition() {
        return runtimeEdition;
    }

    public boolean isRedHat() {
        return runtimeDistribution.equals("Red Hat");
    }

    public boolean isSuse() {
        return runtimeDistribution.equals("SuSE");
    }

    /**
     * Returns the index of the best-matching row, or -1. Each row needs at least three columns. A
     * non-empty column adds 1 on a match and subtracts the row length on a mismatch. For a row of
     * length 3 with distribution and edition matching but version not, the score is 1 - 3 + 1 =
     * -1. One mismatch therefore always scores below 0. Empty or null columns act as wildcards, so
     * an all-empty row scores 0.
     */
    public int checkSystem(String[][] supportedSystems) {
        int jj = 0;
        int counterbalance = 0;

        int[] matchIndex = {-1,-1};
        for(int ii=0; ii < supportedSystems.length; ii++) {
            int match = 0;
            counterbalance = supportedSystems[ii].length;
            if( (supportedSystems[ii][0]!=null) && (!supportedSystems[ii][0].equals(""))) {
                if( supportedSystems[ii][0].equals(runtimeDistribution)) {
                    match++;
                } else {
                    match-=counterbalance;
                }
            }

            if( (supportedSystems[ii][1]!=null) && (!supportedSystems[ii][1].equals(""))) {
                if(supportedSystems[ii][1].equals(runtimeVersion))
                    match++;
                else
                    match-=counterbalance;
            }

            if( (supportedSystems[ii][2]!=null) && (!supportedSystems[ii][2].equals(""))) {
                if(supportedSystems[ii][2].equals(runtimeEdition))
                    match++;
                else
                    match-=counterbalance;
            }

            // The best score starts at -1, so a row needs at least 0 to be chosen; the strict
            // comparison keeps the earlier row on ties.
            if(match > matchIndex[1]) {
                matchIndex[0] = ii;
                matchIndex[1] = match;
            }

        }

        return matchIndex[0];
    }

    /**
     * Drops any row whose non-empty distribution, edition or version differs from the detected
     * values. Among the remaining rows, it returns the index of the row with the highest
     * checkRelease score, or -1 if none is left. A row with no version, or no fourth column,
     * scores 0.
     */
    public int checkSystemExtendedWithRelease(String[][] supportedSystems) {
        int ii=0,jj=0;
        int[] matchIndex = {-1,-1};

        while(ii < supportedSystems.length) {
            int match = 0;
            if( (supportedSystems[ii][0]!=null) && (!supportedSystems[ii][0].equals(""))) {
                if( !supportedSystems[ii][0].equals(runtimeDistribution)) {
                    ii++;
                    continue;
                }
            }

            if( (supportedSystems[ii][2]!=null) && (!supportedSystems[ii][2].equals(""))) {
                if(!supportedSystems[ii][2].equals(runtimeEdition)) {
                    ii++;
                    continue;
                }
            }

            if( (supportedSystems[ii][1]!=null) && (!supportedSystems[ii][1].equals(""))) {
                if(!supportedSystems[ii][1].equals(runtimeVersion)) {
                    ii++;
                    continue;
                }
                // The fourth column is optional and is only scored when the version column is
                // non-empty and matched.
                if(supportedSystems[ii].length>3)
                    match = checkRelease(supportedSystems[ii][3]);
            }

            if( match>matchIndex[1] ) {
                matchIndex[0] = ii;
                matchIndex[1] = match;
            }
            ii++;
        }

        return matchIndex[0];
    }

    /**
     * Only the first distribution branch needs the rpm-build package; every other distribution
     * returns true without a query. IOException from the lookup propagates to the caller.
     */
    public boolean checkRPMBuild() throws IOException {
        if(isRedHat()) {
            if(RPMUtl.getPckgLabel("rpm-build")!= null)
                return true;
            else
                return false;
        } else {
            return true;
        }
    }

    /**
     * Scores how well the detected release meets a requirement such as ">=5", "<3", ">2" or a bare
     * "4", where a bare value means "=". Null or empty requirements score 0. The score is 4 when
     * the operator is satisfied. Near misses score 3 or 2, and a comparison result other than -1,
     * 0 or 1 scores 1.
     */
    public int checkRelease(String requiredRelease) {
        if ((requiredRelease != null) && (!requiredRelease.equals(""))) {
            String sign = "";
            try {
                sign = requiredRelease.substring(0, 1);
                // Any first character other than '>', '<' or '=' means there is no operator, and
                // the whole string is the release.
                if (!sign.equals(">") && !sign.equals("<") && !sign.equals("=")) {
                    sign = "";
                }
                // For a one-character requirement such as ">", substring(1, 2) throws; the empty
                // catch keeps the one-character sign.
                if ( sign.equals(">") || sign.equals("<") ) {
                    if ( requiredRelease.substring(1, 2).equals("=")) {
                        sign = sign + "=";
                    }
                }
            } catch (IndexOutOfBoundsException e) {
            }

            // Strips the operator, so ">=5" leaves "5" with sign ">=".
            requiredRelease = requiredRelease.substring(sign.length(), requiredRelease.length());
            if (sign.equals("")) {
                sign = "=";
            }

            // Example: with sign ">" and cmp 0, the result is 2; with sign "<=" and cmp -1, it is
            // 4; with sign "=" and cmp 1, it is 3.
            int cmp = RPMUtl.rpmVerCmp(runtimeRelease, requiredRelease);
            if (cmp == 1) {
                if (sign.startsWith(">")) {
                    return 4;
                } else {
                    return 3;
                }
            } else if (cmp == 0) {
                if (sign.endsWith("=")) {
                    return 4;
                } else if (sign.equals(">")) {
                    return 2;
                } else {
                    return 3;
                }
            } else if (cmp == -1) {
                if (sign.startsWith("<")) {
                    return 4;
                } else {
                    return 2;
                }
            } else {
                return 1;
            }
        } else {
            return 0;
        }
    }
}
