package com.ibm.itccli.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes "key=value" lines of a profile file such as cimom.properties, optionally
 * inside an INI style "[section]". Lines that start with a comment marker are not read as values;
 * a key that is written and not found as a value line is, depending on the mode set with
 * setUncommentInsteadOfInsert:
 * 0 - appended at the end (of the section);
 * 1 - written over the commented line of the same key, if there is one, else appended;
 * 2 - inserted after the commented line of the same key, if there is one, else appended.
 */
public class ICAProfileParser {

    private boolean caseSensitive;
    private String[] commentArray = new String[] { "#" };
    private int uncommentInsteadOfInsert = 0;

    /**
     * Keys are matched without regard to case, as the CIM agent reads them.
     */
    public ICAProfileParser() {
        this(false);
    }

    /**
     * @param caseSensitive true to match keys with regard to case
     */
    public ICAProfileParser(boolean caseSensitive) {
        this.caseSensitive = caseSensitive;
    }

    /**
     * Sets the markers that start a comment line, for example {"//", "#"}.
     */
    public void setCommentArray(String[] commentArray) {
        this.commentArray = commentArray;
    }

    /**
     * Sets how a key missing as a value line is written (0, 1 or 2, see the class comment).
     */
    public void setUncommentInsteadOfInsert(int mode) {
        this.uncommentInsteadOfInsert = mode;
    }

    /**
     * Returns the value of the key, or dflt if the key has no value line.
     *
     * @param file the profile file
     * @param section the section, or null for the whole file
     * @param key the key
     * @param dflt the value returned for a missing key
     * @param trim true to return the value without leading and trailing blanks
     * @exception IOException the file cannot be read
     */
    public String getProfileString(String file, String section, String key, String dflt, boolean trim)
            throws IOException {
        // The whole file is read again on every call; nothing is kept between calls.
        List lines = read(file, false);
        int line = findLine(lines, section, key, false);
        if (line < 0) {
            return dflt;
        }
        String text = (String) lines.get(line);
        // The value is everything after the first '=', so "a=b=c" gives "b=c".
        String value = text.substring(text.indexOf('=') + 1);
        return trim ? value.trim() : value;
    }

    /**
     * Writes the key with the value into an existing file.
     *
     * @exception IOException the file cannot be read or written
     */
    public void setProfileString(String file, String section, String key, String value) throws IOException {
        setProfileString(file, section, key, value, false);
    }

    /**
     * Writes the key with the value: over its value line, or as the mode says.
     *
     * @param create true to create the file if it does not exist
     * @exception IOException the file is missing (and not to be created), or cannot be read or written
     */
    public void setProfileString(String file, String section, String key, String value, boolean create)
            throws IOException {
        List lines = read(file, create);
        String newLine = key + "=" + value;
        int line = findLine(lines, section, key, false);
        if (line >= 0) {
            String text = (String) lines.get(line);
            // The line is kept up to and including its first '=', so the key's spelling and any
            // blanks before '=' stay as they were; only the value changes.
            lines.set(line, text.substring(0, text.indexOf('=') + 1) + value);
        } else {
            // Mode 0 never looks for a commented line.
            int commented = uncommentInsteadOfInsert == 0 ? -1 : findLine(lines, section, key, true);
            if (commented >= 0 && uncommentInsteadOfInsert == 1) {
                // The commented line is replaced by key=value, with the key as the caller spells
                // it.
                lines.set(commented, newLine);
            } else if (commented >= 0) {
                // Any mode other than 0 and 1 inserts after the commented line.
                lines.add(commented + 1, newLine);
            } else {
                int end = sectionEnd(lines, section);
                // A missing section is added as a new section at the end of the file. With a null
                // section sectionEnd returns the list size, so this branch is not reached.
                if (end < 0) {
                    lines.add("[" + section + "]");
                    lines.add(newLine);
                } else {
                    lines.add(end, newLine);
                }
            }
        }
        // The whole file is rewritten from the list, in the platform default encoding and with the
        // platform line separator.
        PrintWriter out = new PrintWriter(new FileWriter(file));
        try {
            for (int i = 0; i < lines.size(); i++) {
                out.println((String) lines.get(i));
            }
        } finally {
            out.close();
        }
        // PrintWriter swallows IOExceptions, including those of close; checkError reports any of
        // them afterwards.
        if (out.checkError()) {
            throw new IOException("cannot write " + file);
        }
    }

    private List read(String file, boolean create) throws IOException {
        List lines = new ArrayList();
        if (create && !new File(file).exists()) {
            return lines;
        }
        if (file == null) {
            throw new FileNotFoundException("null");
        }
        BufferedReader in = new BufferedReader(new FileReader(file));
        try {
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                lines.add(line);
            }
        } finally {
            in.close();
        }
        return lines;
    }

    /**
     * Returns the comment marker that starts the trimmed line, or null.
     */
    private String commentMarker(String trimmed) {
        // Null and empty markers are skipped, since an empty marker would match every line.
        for (int i = 0; commentArray != null && i < commentArray.length; i++) {
            if (commentArray[i] != null && commentArray[i].length() > 0 && trimmed.startsWith(commentArray[i])) {
                return commentArray[i];
            }
        }
        return null;
    }

    private static boolean isSectionLine(String trimmed) {
        return trimmed.startsWith("[") && trimmed.endsWith("]");
    }

    /**
     * Index of the first value line (or commented value line) of the key in the section, or -1.
     */
    private int findLine(List lines, String section, String key, boolean commented) {
        // With a section given, lines before the first header belong to no section and are never
        // matched.
        boolean inSection = section == null;
        for (int i = 0; i < lines.size(); i++) {
            String text = ((String) lines.get(i)).trim();
            if (section != null && isSectionLine(text)) {
                // Section names are compared without regard to case, even when keys are case
                // sensitive. A later header of the same name enters the section again.
                inSection = text.substring(1, text.length() - 1).trim().equalsIgnoreCase(section);
                continue;
            }
            if (!inSection) {
                continue;
            }
            String marker = commentMarker(text);
            if (commented) {
                if (marker == null) {
                    continue;
                }
                // Strips stacked markers too, so "# # key=v" with marker "#" reads as "key=v".
                while (marker != null) {
                    text = text.substring(marker.length()).trim();
                    marker = commentMarker(text);
                }
            } else if (marker != null) {
                continue;
            }
            int eq = text.indexOf('=');
            // A line that starts with '=' has no key and never matches.
            if (eq > 0) {
                String k = text.substring(0, eq).trim();
                if (caseSensitive ? k.equals(key) : k.equalsIgnoreCase(key)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Index after the last line of the section (the end of the file for no section), or -1 if
     * the section is not in the file.
     */
    private static int sectionEnd(List lines, String section) {
        if (section == null) {
            return lines.size();
        }
        // The result is the index after the last non-blank line of the first matching section, so
        // blank lines before the next header stay below the new key. For example, lines "[a]",
        // "x=1", "", "[b]" with section "a" give 2.
        int end = -1;
        for (int i = 0; i < lines.size(); i++) {
            String text = ((String) lines.get(i)).trim();
            if (isSectionLine(text)) {
                if (end >= 0) {
                    return end;
                }
                if (text.substring(1, text.length() - 1).trim().equalsIgnoreCase(section)) {
                    end = i + 1;
                }
            } else if (end >= 0 && text.length() > 0) {
                end = i + 1;
            }
        }
        return end;
    }
}
