package com.ibm.itccli.utils;

import java.io.BufferedReader;
import java.io.Console;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * Title:        Itcli
 * Description:  Utility class to Display Message
 *
 */


public class CliDispMes implements Cloneable {

/**
 * Prompts, messages and tables for the command line, with one shared instance per id, stored in a
 * static table.
 */
public final static boolean PASSWDWITHOUTECHO = true;
private String bundleName;
private Locale currentLocale = Locale.getDefault();
private ResourceBundle resBundle;
/**
 * Shared by every caller in this class loader. Access through gi and makeClone is synchronized on
 * the class.
 */
private static Hashtable instances = new Hashtable();
private InputStream in = System.in;
/**
 * By default messages go to standard error, not standard out.
 */
private PrintStream out = System.err;
private BufferedReader reader;
private InputStream readerIn;
private static String bundleDefName;

/***
    * This method returns the instance of the Class CliDispMes with the
    * speciefied ID, in the scope of the current ClassLoader.
    *
    * @param id    The unique ID used to find the CliDispMes
    * @param in    The inputStream intercepted by the CliDispMes.
    *               if null, no direct action are performed on the inputStream
    * @param out   the printStream intercepted by the CliDispMes.
    *               if null, no direct action are performed on the outputStream
    * @param bundleName   the resource bundle dealt by the CliDispMes.
    *               if null, no operation is performed on the bundle. Note that,
    *               if the instance is newly created and no bundle name is
    *               given, the default bundle name is used if it is set.
    *
    * @return   The instance of CliDispMes with the searched id. If the id is
    *           null, the instance with id <code>DEFAULT</code> is returned.
    *
    */
public synchronized static CliDispMes gi(String id, Object in, Object out, String bundleName) {
    // A null id is folded into "DEFAULT", so both return the same shared instance.
    if (id == null) return gi("DEFAULT", in, out,bundleName);
    CliDispMes mes;
    mes = (CliDispMes)instances.get(id);
    if (mes == null) {
        mes = new CliDispMes();
        instances.put(id, mes);
        // The default bundle name only applies when the instance is first created and the caller
        // gave no name. Later calls never apply it.
        if ((bundleName == null) & (bundleDefName != null)) {
            mes.bundleName = bundleDefName;
            // getBundle stores the name and locale only when the load succeeds. A missing bundle
            // leaves resBundle null, and messages then fall back to their defaults.
            mes.resBundle = mes.getBundle(bundleDefName,mes.currentLocale);
        }
    }
    // Arguments of the wrong type are ignored, and the streams already set on the instance stay as
    // they are.
    if ((in != null) && (in instanceof InputStream))
        mes.in = (InputStream)in;
    if ((out != null) && (out instanceof PrintStream))
        mes.out = (PrintStream)out;
    // A non-null name replaces the bundle even on an instance that already exists, so every holder
    // of this id sees the change.
    if (bundleName != null) {
        mes.bundleName = bundleName;
        mes.resBundle = mes.getBundle(mes.bundleName,mes.currentLocale);
    }
    return mes;
}

/***
    * This method returns the instance of the Class CliDispMes with the
    * speciefied ID, in the scope of the current ClassLoader.
    *
    * @param id    The unique ID used to find the CliDispMes
    *
    * @return   The instance of CliDispMes with the searched id. If the id is
    *           null, the instance with id <code>DEFAULT</code> is returned.
    *
    */
public static CliDispMes gi(String id) {
    return gi(id, null, null, null);
}

/***
    * This method returns the default instance of the Class CliDispMes
    * default's id is <code>DEFAULT</code>, in the scope of the current ClassLoader.
    *
    *
    * @return   The default instance.
    *
    */
public static CliDispMes gi() {
    return gi("DEFAULT");
}

/***
    * This method returns the resolution of the given resource key. This method
    * performs a Now substitution. Substiution values are passed as parameter
    * in the array.
    *
    * @param resKey   A string representing the key in the selected resource bundle.
    * @param vals   An array used to substitute value in message.
    *
    * @return   The formated message.
    *
    */
private String resolveNow(String resKey, String[] vals) {
    String resolvedMes = null;
    MessageFormat form = new MessageFormat("");
    try {
        // A missing key or a null bundle leaves resolvedMes null. That is then caught when the
        // pattern is applied, and the result falls back to an empty format.
        resolvedMes = resBundle.getString(resKey);
    }
    catch (MissingResourceException mre) {}
    catch (NullPointerException npe) {}
    try {
        // applyPattern follows MessageFormat quoting rules, so a single quote in a bundle text
        // must be doubled or it hides the {n} placeholders.
        form.applyPattern(resolvedMes);
    }
    catch (NullPointerException npe) {}
    // When no pattern was applied, this formats the empty pattern and returns "". resolve treats
    // that "" as "not found".
    resolvedMes = form.format(vals);
    return resolvedMes;
}

/***
    * This method returns the resolution of the given resource key. This method
    * performs a Now substitution without substitution values.
    *
    * @param resKey   A string representing the key in the selected resource bundle.
    *
    * @return   The formated message.
    *
    */
private String resolveNow(String resKey) {
    return resolveNow(resKey, null);
}

/***
    * This method returns the resolution of the given resource key. This method
    * performs a Now substitution. Substiution values are passed through an
    * array.
    * The returned string must not be modified since it belongs to a resource
    * bundle.
    *
    * @param resKey   A string representing the key in the selected resource bundle.
    * @param vals1   An array of Object used to substitution value in message.
    * @param defaultValue   default value if we cnnt find resource from bundle.
    * @return   string.
    *
    */
public String resolve(Object resKey, Object[] vals1, Object defaultValue) {
    String resolvedMes ="";
    String[] subVals =null;
    String keyStr = convertToString(resKey);

    // A null or empty key gives "", never null.
    if ( (keyStr==null) || (keyStr.length()<= 0) ) return resolvedMes;

    if ( (vals1 != null) && (vals1.length>0) ) {
        subVals = new String[vals1.length];
        for (int i=0; i < vals1.length; i++) {
            // Each value becomes a string before formatting. A Date is shown in the default
            // date-time style, and null becomes the literal "null".
            subVals[i] = (vals1[i] == null) ? "null" : convertToString(vals1[i]);
            // if not string, just call toString on the passed in value
        }
        resolvedMes = resolveNow(keyStr, subVals);
    }
    else
        resolvedMes = resolveNow(keyStr);

    // Both a missing key and an empty bundle text fall back to defaultValue.
    if ((resolvedMes == null) || (resolvedMes.length() == 0))
        resolvedMes = convertToString(defaultValue);
    if (resolvedMes == null) {
        // With no default, the key and its values are returned, each value after three spaces. For
        // key "K" and values {"a","b"} the result is "K   a   b".
        resolvedMes = keyStr;
        if (subVals != null) {
            for (int i = 0; i < subVals.length; i++) {
                resolvedMes += "   " + subVals[i];
            }
        }
    }
    return resolvedMes;
}

/***
 * This method returns the resolution of the given resource key. This method
 * performs a Now substitution. Substiution values are passed through an
 * array.
 * The returned string must not be modified since it belongs to a resource
 * bundle.
 *
 * @param resKey   A string representing the key in the selected resource bundle.
 * @param vals1   An array of Object used to substitution value in message.
 * @return   string.
 *
 */
public String resolve(Object resKey, Object[] vals1) {
    return resolve(resKey, vals1, null);
}

/***
 * This method returns the resolution of the given resource key without
 * substitution values.
 * The returned string must not be modified since it belongs to a resource
 * bundle.
 *
 * @param resKey   A string representing the key in the selected resource bundle.
 * @param defaultValue   default value if we cnnt find resource from bundle.
 * @return   string.
 *
 */
public String resolve0(Object resKey, Object defaultValue) {
    return resolve(resKey, null, defaultValue);
}

/***
 * This method returns the resolution of the given resource key without
 * substitution values.
 * The returned string must not be modified since it belongs to a resource
 * bundle.
 *
 * @param resKey   A string representing the key in the selected resource bundle.
 * @return   string.
 *
 */
public String resolve0(Object resKey) {
    return resolve(resKey, null, null);
}

/**
 * Construct a string with a single substitution argument in it.
 * @return string.
 */
public String resolve1(Object key, Object val1, Object defaultValue) {
    Object[] subVals = { val1 };
    return resolve(key, subVals, defaultValue);
}

public String resolve1(Object key, Object val1) {
    Object[] subVals = { val1 };
    return resolve(key, subVals, null);
}

/**
 * Construct a string with two substitution arguments in it.
 * @return string.
 */
public String resolve2(Object key, Object val1, Object val2, Object defaultValue) {
    Object[] subVals = { val1, val2 };
    return resolve(key, subVals, defaultValue);
}

public String resolve2(Object key, Object val1, Object val2) {
    Object[] subVals = { val1, val2 };
    return resolve(key, subVals, null);
}

/***
    * This method displays the resolution of the message supplied by the
    * resource key.
    *
    *
    * @param key   A string representing the key in the selected resource bundle.
    * @param crlf  boolean value to do or not to do a crlf at the end of message.
    *
    */
public void display(String key, boolean crlf) {
    // The key doubles as the default, so a string that is not a key is printed as it is. This lets
    // display take literal text.
    String mes = resolve0(key, key);
    if (crlf)
        out.println(mes);
    else
        out.print(mes);
}

/***
    * This method displays the resolution of the given string without a crlf.
    *
    *
    * @param outString The string to output.
    *
    */
public void display(String outString) {
    display(outString, false);
}

/***
    * This method displays the resolution of the error message supplied by the
    * resource key.
    *
    *
    * @param key   A string representing the key in the selected resource bundle.
    *
    */
public void displayError(String key) {
    // The header is itself localized through the key "ERROR", and reads ERROR when the bundle has
    // no such key.
    String header = resolve0("ERROR","ERROR");
    String mes = resolve0(key, key);
    out.println(header + " " + mes);
}

/***
    * This method displays the resolution of the warning message supplied by the
    * resource key.
    *
    *
    * @param key   A string representing the key in the selected resource bundle.
    *
    */
public void displayWarning(String key) {
    // The header is localized through the key "WARNING", and reads WARNING when the bundle has no
    // such key.
    String header = resolve0("WARNING","WARNING");
    String mes = resolve0(key, key);
    out.println(header + " " + mes);
}

/**
 * Method to determine the maximum length of strings within a vector.
 *
 * This is mostly used when formatting tabular output.
 *
 * @param vector The input data.
 * @return An array containing maximum lengths of output strings at
 *         each column index.
 */
private int[] maxVector(Vector vector) {
    // Returns the widest printed width of each column, trimmed after the last non-zero column.
    // Null or empty input gives null.
    if ((vector == null) || (vector.size() == 0))
        return null;
    Object h;
    Object[] c;
    // Only 15 columns are supported. A row with more throws ArrayIndexOutOfBoundsException.
    int[] buf = new int[15];
    String s;
    int size;
    size = vector.size();

    for (int i = 0; i < size; i++) {
        // Get the current line. Make sure it is not null
        // and that it is of the expected type
        h = vector.elementAt(i);

        // Rows that are null or not Object[] are skipped, in the same way displayTable skips them.
        if ((h == null) || !(vector.elementAt(i) instanceof Object[]))
            continue;

        c = (Object[]) vector.elementAt(i);
        for (int j = 0; j < c.length; j++) {
            // The current element
            s = convertToString(c[j],true);

            // Keep the largest length seen for this column
            buf[j] = buf[j] > s.length() ? buf[j] : s.length();
        }
    }

    // Truncate the values of buf
    int k = buf.length - 1;
    for (; k >= 0; k--) {
        // We found a non-zero value
        if (buf[k] != 0)
            break;
    }

    // The array length is the last non-zero column index plus one. Widths of [3,5,0,...] give
    // length 2, and a table whose cells are all empty gives length 0.
    int[] nbuf = new int[k + 1];
    System.arraycopy(buf, 0, nbuf, 0, k + 1);
    return nbuf;
}

/***
    * This method displays the contents of a Vector as a Table.
    *
    *
    * @param vect The vector to output. This table will be indexed.
    * @param sepline This paramater does not use localization. It is a string
    *        to insert between columns. Will not be used at the
    *        end of the line.
    * @param padSpace forces padding around the items in the table.
    *
    */
public void displayTable(Vector vect, String sepline, boolean padSpace) {
    if (sepline == null) sepline = " ";
    int elemwidth[] = maxVector(vect);

    if ((elemwidth == null) || (elemwidth.length == 0))
        return;
    // ncol is the index of the last column that has a width, not the row length. A row with more
    // cells than that prints each extra cell on its own line.
    int ncol = elemwidth.length - 1;
    String preSpace = "";
    StringBuffer outBuf = new StringBuffer();

    if (padSpace) {
        preSpace = " ";
    }

    for (int i = 0; i < vect.size(); i++) {
        // Skip over invalid type items or missing items
        if ((vect.elementAt(i) == null)
                || (!(vect.elementAt(i) instanceof Object[])))
            continue;

        Object[] item = (Object[]) vect.elementAt(i);

        // Loop through all columns
        for (int j = 0; j < item.length; j++) {
            String itemStr = convertToString(item[j],true);

            // If we are padding, determine the size to pad
            if (padSpace) {
                outBuf.setLength(0);

                // The padding is width - length + 1 spaces, so the widest item still gets one
                // space before the separator. For width 5 and item "ab" the padding is 4 spaces.
                for (int y = 0; j < elemwidth.length && y <= (elemwidth[j] - itemStr.length()); y++) {
                    outBuf.append(" ");
                }
            }

            if (!(j < ncol)) {
                // We are on the last column
                display(preSpace + itemStr, true);
            } else {
                // We are not on the last column
                display(preSpace + itemStr + outBuf.toString() + sepline);
            }
        }
    }
}

/***
    * This method displays the contents of a Vector as a padded Table.
    *
    *
    * @param vect The vector to output. This table will be indexed.
    * @param sepline This paramater does not use localization. It is a string
    *        to insert between columns. Will not be used at the
    *        end of the line.
    *
    */
public void displayTable(Vector vect, String sepline) {
    displayTable(vect, sepline, true);
}

/***
    * This method returns the line of text that the user enter.
    *
    *
    * @return   A string resulting the typing of the user.
    *
    */
public String readText() {
    BufferedReader stdin = getReader();
    String result = "";
    try {
        result = stdin.readLine();
    }
    catch (IOException ioe){
    }
    return result;
}

private BufferedReader getReader() {
    if ((reader == null) || (readerIn != in)) {
        reader = new BufferedReader(new InputStreamReader(in));
        readerIn = in;
    }
    return reader;
}

/***
    * This method ask the user for plain text information
    *
    *
    * @param displayMes   A string containing the localized message to display.
    * @param validEmpty   a boolean who is true if we want a empty result
    *
    * @return   A string resulting the typing of the user.
    *
    */
public String askText(String displayMes, boolean validEmpty) {
    String result = "";
    display(displayMes);
    result = readText();
    // At end of input readLine returns null, and the method returns "" at once without asking
    // again, even when validEmpty is false.
    if (result == null) return result = "";
    if (!validEmpty & result.equals("")) {
        display(displayMes);
        result = readText();
        // This loop has no null check, so end of input during the repeat prompt throws
        // NullPointerException.
        while (result.equals("")) {
            display(displayMes);
            result = readText();
        }
    }
    return result;
}

/***
    * This method ask the user for plain text information
    *
    *
    * @param displayMes   A string containing the localized message to display.
    *
    * @return   A string resulting the typing of the user.
    *
    */
public String askText(String displayMes) {
    return askText(displayMes, false);
}

/***
    * This method ask the user to select an option (for instance YESNO).
    * This method supports variable number of arguments for theoptions.
    *
    *
    * @param displayMes   A string containing the localized message to display.
    * @param options   An array of Strings who contain possible options to select.
    * @param index   position of the option which is used as default .
    *
    * @return   index of option choosen.
    *
    */
public int askOption(String displayMes, String[] options, int index) {

    if ((options == null) || (options.length == 0)) {
        options = new String[1];
        options[0] = "OK";
    }
    int opLen = options.length;
    int defIndex = 0;

    // The prompt lists the options and the default, as in "Msg (YES, NO; default=YES) ".
    String dispMes = resolve(displayMes,null,displayMes) + " (";
    String[] opStr, opDescStr;
    opStr = new String[opLen];
    opDescStr = new String[opLen];
    int i;
    // An out-of-range default index is clamped into 0 to opLen-1.
    if (index < 0)  index = 0;
    else if (index >= opLen) index = opLen - 1;

    defIndex = index;

    for (i = 0; i < opLen; i++) {
        opDescStr[i] = resolve(options[i], null, options[i]);
        opStr[i] = opDescStr[i];
        dispMes = dispMes + opStr[i];
        if (i == opLen - 1)  dispMes = dispMes + "; ";
        else  dispMes = dispMes + ", ";
    }

    String def = resolve("DEFAULT",null,"default");
    dispMes = dispMes + def + "=" + opStr[defIndex];
    dispMes = dispMes + ") ";



    boolean end = true;
    while (end) {
        String result = askText(dispMes, true);

       // An empty answer, or end of input, picks the default option.
       if (result.equals("")) {
            // use default and break.
            index = defIndex;
            end = false;
            break;
        }

        for (i = 0; i < opLen; i++) {

            // An answer matches if it equals an option's text, ignoring case, or is a single
            // character equal to the option's first character. When options share a first letter,
            // the earliest one wins.
            if (  (opDescStr[i].toLowerCase().
                equals(result.toLowerCase()))
            ||   (((opDescStr[i].substring(0,1)).toLowerCase().
                equals(result.substring(0,1).toLowerCase())) &
                (result.length() == 1)) ) {
                index = i;
                end = false;
                break;
            }
        }
    }
    return index;
}

/***
    * This method ask the user to select an option (for instance YESNO).
    * This method supports variable number of arguments for theoptions.
    *
    *
    * @param displayMes   A string containing the localized message to display.
    * @param options   An array of Strings who contain possible options to select.
    *
    * @return   index of option choosen.
    *
    */
public int askOption(String displayMes, String[] options) {

    if ((options == null) || (options.length == 0)) {
        options = new String[1];
        options[0] = "OK";
    }
    int opLen = options.length;

    String dispMes = resolve(displayMes,null,displayMes) + " (";
    String[] opStr, opDescStr;
    opStr = new String[opLen];
    opDescStr = new String[opLen];
    int i, index;
    for (i = 0; i < opLen; i++) {
        opDescStr[i] = resolve(options[i], null, options[i]);
        opStr[i] = opDescStr[i];
        dispMes = dispMes + opStr[i];
        dispMes = dispMes + ((i == opLen-1) ? "" : ", ");
    }

    dispMes = dispMes + ") ";

    boolean end = true;
    index = 0;
    while (end) {

        // There is no default here. askText keeps asking while the answer is empty, and an answer
        // that matches nothing asks again.
        String result = askText(dispMes);

        for (i = 0; i < opLen; i++) {

            if (  (opDescStr[i].toLowerCase().
                equals(result.toLowerCase()))
            ||   (((opDescStr[i].substring(0,1)).toLowerCase().
                equals(result.substring(0,1).toLowerCase())) &
                (result.length() == 1)) ) {
                index = i;
                end = false;
                break;
            }

        }
    }
    return index;
}

/***
    * This method ask the user a Yes/No question, index is the default anwser
    *
    *
    * @param displayMes   A string containing the localized message as question.
    * @param index   position of the option which is used as default .
    *
    * @return   index of anwser choosen 0(yes) or 1(no).
    *
    */
public int askYesNo(String displayMes, int index) {
    String[] options = {"YES", "NO"};
    return askOption (displayMes, options, index);
}

/***
    * This method ask the user a Yes/No question.
    *
    *
    * @param displayMes   A string containing the localized message as question.
    *
    * @return   index of anwser choosen 0(yes) or 1(no).
    *
    */
public int askYesNo(String displayMes) {
    String[] options = {"YES", "NO"};
    return askOption (displayMes, options);
}

/***
    * This method ask the user a Yes/No/Cancel question, index is the default
    * anwser
    *
    *
    * @param displayMes   A string containing the localized message as question.
    * @param index   position of the option which is used as default .
    *
    * @return   index of anwser choosen 0(yes) or 1(no)  or 2(cancel).
    *
    */
public int askYesNoCancel(String displayMes, int index) {
    String[] options = {"YES", "NO", "CANCEL"};
    return askOption (displayMes, options, index);
}

/***
    * This method ask the user a Yes/No/Cancel question.
    *
    *
    * @param displayMes   A string containing the localized message as question.
    *
    * @return   index of anwser choosen 0(yes) or 1(no)  or 2(cancel).
    *
    */
public int askYesNoCancel(String displayMes) {
    String[] options = {"YES", "NO", "CANCEL"};
    return askOption (displayMes, options);
}

/***
    * This method ask the user to enter a password twice, without echo.
    *
    *
    * @param passwdMes   A string containing the localized message to display.
    * @param confPasswdMes   A string containing the localized message to confirm the password.
    * @param passwdErrorMes   A string containing the localized error message.
    *
    * @return   The password, or null if the two entries differ.
    *
    */
public String askPassword(String passwdMes,
                          String confPasswdMes, String passwdErrorMes) {
    String result = "";
    // Each prompt repeats until it gets a non-empty line. At end of input or on a read error
    // askTextWithoutEcho returns null, and null is returned.
    while (((result = askTextWithoutEcho(passwdMes)) != null) && result.equals("")) {}
    if (result == null) return null;
    String confResult = "";
    while (((confResult = askTextWithoutEcho(confPasswdMes)) != null) && confResult.equals("")) {}
    if (confResult == null) return null;
    if (confResult.equals(result)) return result;
    display(passwdErrorMes, true);
    return null;
}

/***
    * This method set the Bundle to be used for getting resources.
    * Note that the bundle has to be available through the CLassPath.
    *
    *
    * @param bundle  The name of the Bundle to use.
    *
    */
public synchronized void setBundle(String bundle) {
    if (bundle != null) bundleName = bundle;
    try {
       // The name is only kept when it is non-null, while the load is always tried. A null name or
       // a missing bundle leaves resBundle as it was.
       resBundle = ResourceBundle.getBundle(bundle, currentLocale);
    }
    catch (MissingResourceException mre) {
    }
    catch (NullPointerException npe) {
    }
}

/***
    * This methode set the Bundle and the actual locale to be used for getting resources.
    * Note that the bundle has to be available through the CLassPath.
    *
    *
    * @param bundle  The name of the Bundle to use.
    * @param l   The Locale to use for displays.
    *
    */
public synchronized void setBundle(String bundle, Locale l) {
    if (bundle != null) bundleName = bundle;
    if (l != null) currentLocale = l;
    try {
           // This loads with l itself, not currentLocale, so a null locale throws and is caught,
           // and the bundle stays unchanged.
           resBundle = ResourceBundle.getBundle(bundle, l);
       }
    catch (MissingResourceException mre) {
    }
    catch (NullPointerException npe) {
    }
}

/***
    * This method returns the bundle used.
    *
    *
    *
    * @return   The bundle used.
    *
    */
public synchronized String getBundleName() {
    return bundleName;
}

/***
    * This method returns the actual locale used.
    *
    *
    *
    * @return   The actual locale used.
    *
    */
public synchronized Locale getLocale() {
    return currentLocale;
}

/***
    * This method returns the bundle used.
    *
    *
    *
    * @return   The bundle used.
    *
    */
public synchronized ResourceBundle getBundle() {
    return resBundle;
}

/***
    * This method set the default name to initialize the bundle of messages.
    * this name is used only for default object which aren't initialized
    * (call to gi resulting in the creation of an object).
    *
    *
    * @param bundle  The name of the Bundle to use.
    *
    */
public static void setBundleDefName(String bundle) {
    bundleDefName = bundle;
}

/***
    * This method get the default bundle name which is used by the default
    * instanciated objects.
    *
    *
    * @return   The name of the Bundle to use.
    *
    */
public static String getBundleDefName() {
    return bundleDefName;
}

/***
    * This methode get the Bundle for the given local
    *
    * @param bundle  The name of the Bundle to use.
    * @param l   The Locale to use for displays.
    *
    */
private synchronized ResourceBundle getBundle(String bundle, Locale l) {

    ResourceBundle tmpBundle = null;

    try {
        // Name and locale are stored only when the load succeeds. The caller in gi has already set
        // bundleName itself anyway.
        tmpBundle = ResourceBundle.getBundle(bundle, l);
        bundleName = bundle;
        currentLocale = l;
    }
    catch (MissingResourceException mre) {
    }
    catch (NullPointerException npe) {
    }

    return tmpBundle;
}

/***
    * This method allows the change of the OutputStream Object used by this object
    * All writing for this object will be redirect to this new object.
    * If the given Object implements the PrintStream Interface, it is implicity
    * cast in PrintStream. Otherwise no opertion are made.
    *
    *
    * @param obj   The Object who will be used for writing.
    *
    */
public void setOut(Object obj) {
    if ((obj != null) && (obj instanceof PrintStream))
        out = (PrintStream)obj;
}

/***
    * This method allows the change of the InputStream Object used by this object
    * All reading for this object will be done from this new object.
    * If the given Object is none null and implements the InputStream Interface,
    * it is implicity cast in InputStream. Otherwise no opertion are made.
    *
    *
    * @param rhs   The Object who will be used for Inputting.
    *
    */
public void setInt(Object rhs) {
    if ((rhs != null) && (rhs instanceof InputStream))
        in = (InputStream)rhs;
}
/***
    * Converts the object to string
    * If object is a Date return its in a date format
    * if null, returns null, or an empty string when isTable is true
    *
    * @param obj The object to convert
    *
    *
    */
public static String convertToString(Object obj,boolean isTable) {
    String outStr = null;
    if (obj != null) {

        if ( obj instanceof Date) {
            // The format uses the default locale, not currentLocale.
            outStr = DateFormat.getDateTimeInstance().format((Date) obj);
        }
        else {
            outStr = obj.toString();
        }
    }
    if (outStr == null && isTable)
    outStr = "";
    return outStr;
}
public static String convertToString(Object obj) {
    return convertToString(obj,false);
}
/***
    * This method make a clone of the CliDispMes specified by the name.
    *
    *
    * @param id   The id of the CliDispMes to clone
    * @param nID   The id of the new CliDispMes.
    *               If NULL, it is replaced by "DEFAULT".
    *
    */
public synchronized static void makeClone(String id, String nID) {
    CliDispMes mes = null;
    // gi creates the source id if it is missing, so cloning an unknown id copies a fresh instance.
    mes = gi(id);
    if (nID == null) nID = "DEFAULT";
    try {
           // Object.clone is shallow, so the copy shares the streams and the bundle with the
           // source.
           instances.put(nID, mes.clone());
        }
    catch (CloneNotSupportedException e) {}
}
/**
 * Redraws the prompt every 50 ms while a line is being typed, to write over the echoed characters.
 * This only works on terminals that honour \r.
 */
private static class PasswordMaskingThread extends Thread {
    /**
     * stop is not volatile. The loop relies on the sleep being broken up to see it become true.
     */
    public boolean stop;
    public String messageToRedisplay;
    private final CliDispMes owner;
    private PasswordMaskingThread(CliDispMes owner) {
        this.owner = owner;
        stop = false;
        messageToRedisplay = "";
    }
    public void run() {
        while (!stop) {
            try {sleep(50);}
            catch (InterruptedException ie) {}
            if (!stop) owner.out.print(messageToRedisplay);
            // Runs even on the final pass after stop is set, flushing any output still pending.
            owner.out.flush();
        }
    }
}
/***
    * This method returns the line of text that the user enter, read with echo
    * turned off on a terminal; otherwise the prompt is redrawn repeatedly to
    * hide the typed characters.
    *
    *
    * @return   A string resulting the typing of the user.
    *
    */
private String askTextWithoutEcho(String displayMes) {
    String result = null;
    Console console = System.console();
    if ((console != null) && (in == System.in)) {
        char[] typed = console.readPassword("%s", displayMes);
        return (typed == null) ? null : new String(typed);
    }
    PasswordMaskingThread maskingThread = new PasswordMaskingThread(this);
    // Carriage return, the prompt, eleven spaces to blank typed text, then a return and the prompt
    // again. Input longer than eleven characters can stay visible.
    maskingThread.messageToRedisplay = "\r" + displayMes + "           " + "\r" + displayMes;
    BufferedReader stdin = getReader();
    maskingThread.start();
    try { result = stdin.readLine(); } catch (IOException ioe) {}
    // The thread ends on its own within one more sleep. It is not joined, so it can print once
    // more after this method returns.
    maskingThread.stop = true;
    return result;
}
}
