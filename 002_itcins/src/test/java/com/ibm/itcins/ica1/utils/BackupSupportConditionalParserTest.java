/*
 * Calls two installer library routines directly on files in a JUnit temporary folder. One merges
 * an installed properties file into the kit's new one during an upgrade. The other resolves a
 * conditional template from the old and new versions and the destination and kit directories.
 */
package com.ibm.itcins.ica1.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.text.ParseException;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The installer's library calls: merging properties on an upgrade, conditional templates.
 */
public class BackupSupportConditionalParserTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Writes the text to a new file in the temporary folder and returns that file.
     */
    private File write(String name, String text) throws Exception {
        File f = new File(tmp.getRoot(), name);
        FileWriter w = new FileWriter(f);
        w.write(text);
        w.close();
        return f;
    }

    @Test
    public void mergesTheOldPropertiesIntoTheNewFile() throws Exception {
        File old = write("old.properties", "Port=6000\nVersion=1\nDigestAuthentication=false\n");
        File nev = write("new.properties", "# settings\nPort=5999\n#DigestAuthentication=true\nVersion=2\n");
        // Port takes the old value 6000. Version keeps the new value 2 because it is in the list
        // of keys kept from the new file. DigestAuthentication=false is added right after the
        // commented-out default. NullTruststore=true is added at the end, and 0 means success.
        assertEquals(0, BackupSupport.mergePropertiesFiles(old.getPath(), nev.getPath(), "1.2.0.0", "1.2.0.1",
                new String[] { "Version" }, new String[][] { { "NullTruststore", "true" } }));
        assertEquals(Arrays.asList("# settings", "Port=6000", "#DigestAuthentication=true", "DigestAuthentication=false",
                "Version=2", "NullTruststore=true"), Files.readAllLines(nev.toPath()));
        // A missing old file returns BCK_FILE_NOT_FOUND, and the null version and key arguments
        // are accepted on this path.
        assertEquals(BackupSupport.BCK_FILE_NOT_FOUND, BackupSupport.mergePropertiesFiles(
                new File(tmp.getRoot(), "none").getPath(), nev.getPath(), null, null, null, null));
    }

    @Test
    public void resolvesATemplate() throws Exception {
        File kit = tmp.newFolder("kit");
        File dst = tmp.newFolder("dst");
        new File(kit, "a.txt").createNewFile();
        String template = "[[IF UPGRADE]]upgrade[[ELSE]]install[[END]] from [[OLDVER]] to [[NEWVER]]"
                + "[[IF EXISTONKITDIF a.txt]], copy a.txt[[END]]";
        // The old and new versions differ, so the UPGRADE branch is taken. a.txt exists in a kit
        // directory that differs from the destination, so the copy text is added.
        assertEquals("upgrade from 1.2.0.0 to 1.2.0.1, copy a.txt", ConditionalParser.parseConditionalString(
                template, null, "1.2.0.0", "1.2.0.1", dst.getPath(), kit.getPath(), null));
        // Equal versions select the ELSE text. Passing the kit directory as the destination drops
        // the EXISTONKITDIF part even though a.txt exists.
        assertEquals("install from 1.2.0.1 to 1.2.0.1", ConditionalParser.parseConditionalString(
                template, null, "1.2.0.1", "1.2.0.1", kit.getPath(), kit.getPath(), null));
        try {
            // An IF without a closing END must throw ParseException; fail() catches the case where
            // it returns normally.
            ConditionalParser.parseConditionalString("[[IF TRUE]]x", null, null, null, null, null, null);
            fail();
        } catch (ParseException e) {
        }
    }
}
