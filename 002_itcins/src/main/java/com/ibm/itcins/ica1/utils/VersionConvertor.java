package com.ibm.itcins.ica1.utils;

import java.util.StringTokenizer;

/**
 * Title:        Version Class
 * Description:  Formats a given version
 */

public class VersionConvertor {

    /**
     * The format used to convert versions
     */
    public String[] instanceFormat;

    /**
     * The main constructor.
     * Checks the format string sent for validity.
     *
     * @param	format	String []
     * an array of string containing the format for the version string.
     * It is usually in the form: {"VV.RR","MM","FFFF"}. The
     * following characters are allowed: "V", "R", "M", "F" (if any
     * other characters are present, the default format is used).
     *
     * @return	Nothing
     */
    public VersionConvertor(String[] format) {
        // The array is cloned so later changes by the caller do not alter this converter's format.
        if (checkFormatString(format))
            instanceFormat = format.clone();
        else
            instanceFormat = new String[] { "V.R", "M", "F" };
    }

    /**
     * A simple constructor that uses the default format
     *
     * @param		none
     *
     * @return		nothing
     */
    public VersionConvertor() {
        //Create a default instance of a VersionConvertor
        instanceFormat = new String[] { "V.R", "M", "F" };
    }

    /**
     * This is not a public method. It checks the format string for validity.
     *
     * @param	format
     * string array containing the format string used for the
     * formatted string output (ie: {"VV.RR","MM","FFFF"})
     *
     * @return	boolean
     * true - format is ok
     * false - format string has a wrong value (other than 'V', 'R','M', 'F')
     */
    private boolean checkFormatString(String[] format) {
        // A null or empty format is invalid, so the constructor falls back to {"V.R","M","F"}.
        if (format == null || format.length == 0)
            return false;

        for (int ii = 0; ii < format.length; ii++) {
            if (format[ii] == null || format[ii].length() == 0)
                return false;

            // Empty parts between dots are skipped by StringTokenizer, so "V..R" is accepted like
            // "V.R".
            StringTokenizer versCompTok = new StringTokenizer(format[ii], ".");

            while (versCompTok.hasMoreTokens()) {
                String versComp = versCompTok.nextToken();

                char firstChar = versComp.charAt(0);

                if ((firstChar != 'V') && (firstChar != 'R') && (firstChar != 'M') &&
                    (firstChar != 'F'))
                    return false;

                // Each dot-separated part must repeat one letter, like "VV" or "FFFF"; "VR" is
                // rejected.
                for (int jj = 1; jj < versComp.length(); jj++) {
                    if (versComp.charAt(jj) != firstChar)
                        return false;
                }
            }
        }
        return true;
    } //end of checkFormatString

    /**
     * This method returns the format string as an array
     */
    public String[] getFormatString() {
        return instanceFormat;
    }


    /**
     * This method changes a version string from a VRMF format:
     * VV.RR.MM.FFFF to a user specified format (ie VV.RR, MM, FFFF)
     *
     * @param vrmfArray - string array containing the version to be converted
     *                 array[0] - version
     *                 array[1] - release
     *                 array[2] - modification
     *                 array[3] - fix
     *
     * @return	String []
     *	The converted version
     *	null if vrmfArray is not a valid version
     */

    public String[] formatVRMF(String[] vrmfArray) {

        //Validate the array containing the version to be formatted
        if ((vrmfArray == null) || (vrmfArray.length != 4))
            return null;

        // poz is the index into the VRMF array: 0 version, 1 release, 2 modification, 3 fix.
        int ii, poz;

        //Validate if all components of the version number are numbers
        for (ii = 0; ii < 4; ii++) {
            if (vrmfArray[ii] == null)
                return null;
            try {
                // Checks that each value is numeric only; the value kept is the original string,
                // so a sign or extra leading zeros stay in the output.
                Integer.parseInt(vrmfArray[ii]);
            }

            catch (NumberFormatException nbfEx) {
                return null;
            }
        }

        //Create an array for the formated string. The array has
        //the same length as the format string
        String[] formatedVRMF = new String[instanceFormat.length];

        for (ii = 0; ii < instanceFormat.length; ii++) {
            String versComp = instanceFormat[ii];
            formatedVRMF[ii] = "";
            //Get a string containing the components of the versComp
            StringTokenizer versCompTok = new StringTokenizer(versComp, ".");

            //Compose the formated version component using versCompTok tokens
            //to feed it with the useful info
            while (versCompTok.hasMoreTokens()) {
                String element = versCompTok.nextToken();

                // Formats already checked by the constructor hold only V, R, M and F, so the
                // default branch is only reached if instanceFormat was changed directly.
                switch (element.charAt(0)) {
                case 'V':
                    poz = 0;
                    break;
                case 'R':
                    poz = 1;
                    break;
                case 'M':
                    poz = 2;
                    break;
                case 'F':
                    poz = 3;
                    break;
                default:
                    poz = 3;
                    break; //by default take the fix part
                }

                //Format a token of version component
                int zeros = element.length() - vrmfArray[poz].length();
                String tempFormated = "";

                //Add leading 0's to the number in the version component/poz.
                if (zeros > 0) {
                    for (int jj = 0; jj < zeros; jj++)
                        tempFormated += "0";
                }
                //Add a number from the sent version component
                tempFormated += vrmfArray[poz];

                //Add a formated version component to a string array member
                if (formatedVRMF[ii].length() == 0) {
                    formatedVRMF[ii] = tempFormated;
                } else {
                    formatedVRMF[ii] += "." + tempFormated;
                }

            } //end while

        } //end for
        return formatedVRMF;
    }

    /**
     * It take a string version and return it as an array of int.
     *
     * @param String []
     * The version as a string array
     *
     * @return int[]
     * Array with the version converted; components that are missing or
     * not numeric are 0.
     * null if the version array is null.
     *
     */
    public static int[] getVersion(String[] formatedVrmf) {
        String tmpStr = "";

        if (formatedVrmf == null)
            return null;
        // Java fills the array with zeros, so components that cannot be parsed stay 0.
        int[] rez = new int[4];

        String versStr = "";
        for (int ii = 0; ii < formatedVrmf.length; ii++) {
            StringTokenizer st = new StringTokenizer(formatedVrmf[ii], ".", false);
            while (st.hasMoreTokens()) {
                tmpStr = st.nextToken().trim();
                if (versStr.length() == 0)
                    versStr = tmpStr;
                else
                    versStr += "." + tmpStr;
            }
        }
        // The ".x" padding keeps enough tokens for four reads when fewer than four components are
        // given; "x" does not parse, so those components become 0.
        versStr += ".x.x.x.x.";

        StringTokenizer st = new StringTokenizer(versStr, ".", false);
        // Only the first four components are read; extra ones, as in {"1.2","3","4","5"}, are
        // ignored.
        for (int i = 0; i < 4; i++) {
            rez[i] = 0;
            try {
                // Catching Exception also covers values beyond the int range, which become 0.
                rez[i] = Integer.parseInt(st.nextToken().trim());
            } catch (Exception e) {
                //the component stays 0
            }
        }

        return rez;
    }


    /**
     * Helper method that converts a formated version-array to a string array that
     * contains on place the version component.
     *
     * @param String[] - an array containing the version components (ie. "VV.RR","MM","FFFF")
     * @param boolean - true for strict mode: returns null if a non-numeric character is encountered inside a string
     *					false for non-strict mode
     *
     * @return String[] - an array of size 4 containing the components of the formated version string
     */
    public static String[] getStringVersion(String[] formatedVrmf, boolean strict) {
        String tmpStr = "";

        if (formatedVrmf == null)
            return null;

        // With the ".x" padding, missing components end up as "0" through the non-numeric branch,
        // and each one counts as an error.
        String[] rez = { "0", "0", "0", "0" };

        String versStr = "";
        boolean error = false;
        for (int ii = 0; ii < formatedVrmf.length; ii++) {
            StringTokenizer st = new StringTokenizer(formatedVrmf[ii], ".", false);
            while (st.hasMoreTokens()) {
                tmpStr = st.nextToken().trim();
                if (versStr.length() == 0)
                    versStr = tmpStr;
                else
                    versStr += "." + tmpStr;
            }
        }
        versStr += ".x.x.x.x.";


        StringTokenizer st = new StringTokenizer(versStr, ".", false);
        for (int i = 0; i < 4; i++) {
            try {
                rez[i] = st.nextToken().trim();
                int tmpInt = Integer.parseInt(rez[i]);
                // Round trip through int drops leading zeros: "0007" gives "7".
                rez[i] = Integer.toString(tmpInt);
            } catch (NumberFormatException nfEx) {
                // Any component that is not a plain int, including one of the padded "x"
                // components, makes strict mode return null, so strict mode needs at least four
                // components.
                error = true;
                boolean foundFirstNonZeroDigit = false;
                //If there is an error (non-numeric) then keep the leading digits
                //of the component without leading zeros, or "0" if there are none.
                //Example: "1Z" gives "1", "Z" gives "0"
                String str = "";

                rez[i] = rez[i].trim();

                for (int k = 0; k < rez[i].length(); k++) {
                    char ch = (rez[i]).charAt(k);
                    if (!Character.isDigit(ch))
                        break;
                    // Zeros are copied only after the first nonzero digit, so "05A" gives "5" and
                    // "00" gives "0".
                    if (Character.digit(ch, 10) != 0 || foundFirstNonZeroDigit == true) {
                        foundFirstNonZeroDigit = true;
                        str += ch;
                    }
                }
                rez[i] = str;
                if (rez[i].length() == 0)
                    rez[i] = "0";
            }

        }

        if (error == true && strict == true)
            return null;
        return rez;
    }


} //The end of the VersionConvertor class
