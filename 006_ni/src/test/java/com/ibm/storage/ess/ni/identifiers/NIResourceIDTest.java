package com.ibm.storage.ess.ni.identifiers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeSet;

import org.junit.Test;

/**
 * Identifier ordering and equality as the copy services server sorts, groups and compares them,
 * and as the ESS provider matches identifiers it rebuilds from CIM keys.
 */
public class NIResourceIDTest {

    /**
     * A worldwide node name is set here; identifiers rebuilt without one must still compare equal.
     */
    static final NIESSID ESS = new NIESSID("2107", "922", "75", "12341", 0x5005076303FFC000L);

    static NIVolumeID vol(int lss, int ssid, int vol) {
        return new NIVolumeID(new NILSSID(ESS, lss, ssid), vol);
    }

    @Test
    public void volumesAndPairsSortByLssThenVolume() {
        // NICopyServerPPRCService collects relationships found from both ends in a TreeSet
        // ordered by their pairs, and the FlashCopy range query tests volumes against the range.
        TreeSet pairs = new TreeSet();
        pairs.add(new NIResourceIDPair(vol(0x11, 0x1011, 0), vol(0x20, 0x1020, 1)));
        pairs.add(new NIResourceIDPair(vol(0x10, 0x1010, 5), vol(0x20, 0x1020, 2)));
        pairs.add(new NIResourceIDPair(vol(0x10, 0x1010, 5), vol(0x20, 0x1020, 0)));
        // A duplicate of the first pair; the set keeps one, hence size 3.
        pairs.add(new NIResourceIDPair(vol(0x11, 0x1011, 0), vol(0x20, 0x1020, 1)));
        assertEquals(3, pairs.size());
        // Sorted by source LSS, then source volume, then target, so the two 0x10 pairs come first.
        Iterator it = pairs.iterator();
        assertEquals(vol(0x20, 0x1020, 0), ((NIResourceIDPair)it.next()).getTarget());
        assertEquals(vol(0x20, 0x1020, 2), ((NIResourceIDPair)it.next()).getTarget());
        assertEquals(vol(0x11, 0x1011, 0), ((NIResourceIDPair)it.next()).getSource());

        // LSS outranks volume: 0x10 volume 255 sorts before 0x11 volume 0.
        assertTrue(vol(0x10, 0x1010, 255).compareTo(vol(0x11, 0x1011, 0)) < 0);
        // A null target sorts before any target.
        assertTrue(new NIResourceIDPair(new NILSSID(ESS, 1), null)
            .compareTo(new NIResourceIDPair(new NILSSID(ESS, 1), new NILSSID(ESS, 2))) < 0);
    }

    @Test
    public void lookupsMatchAcrossHowTheIdWasBuilt() throws Exception {
        // The provider rebuilds ids from the key "2107.7512341" with an unknown plant and SSID.
        NIESSID fromKey = new NIESSID("2107", "Unknown", "7512341", 0L);
        // The same unit although plant, serial split and node name differ.
        assertEquals(0, fromKey.compareTo(ESS));
        NIVolumeID rebuilt = new NIVolumeID(new NILSSID(fromKey, 0x10), 5);
        // The rebuilt LSS has no SSID yet equals one with 0x1010 and hashes alike, so hashed
        // lookups find it.
        assertEquals(vol(0x10, 0x1010, 5), rebuilt);
        assertEquals(vol(0x10, 0x1010, 5).hashCode(), rebuilt.hashCode());
        // A different serial is a different unit.
        assertFalse(ESS.equals(new NIESSID("2107", "75", "12342", 0L)));

        // Ports of the two link types never match, even with the same ESS and port ID.
        assertFalse(new NIFCPPortID(ESS, 3).equals(new NIESCONPortID(ESS, 3)));

        // The server groups volume pairs into tasks keyed by the LSS's text.
        Hashtable tasks = new Hashtable();
        // Every volume of an LSS gives the same key; another LSS does not.
        tasks.put(vol(0x10, 0x1010, 1).getLSS().toString(), "a");
        assertEquals("a", tasks.get(vol(0x10, 0x1010, 7).getLSS().toString()));
        assertFalse(tasks.containsKey(vol(0x11, 0x1011, 1).getLSS().toString()));

        // Ids cross the wire between client and server.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        // A null target must survive serialization.
        out.writeObject(new NIResourceIDPair(vol(0x10, 0x1010, 5), null));
        out.close();
        Object read = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals(new NIResourceIDPair(vol(0x10, 0x1010, 5), null), read);
    }

    @Test
    public void validity() {
        // One side may be null, and SSID -1 is accepted.
        assertTrue(new NIResourceIDPair(null, vol(0x10, -1, 0)).isValid());
        // Volume 256 is out of range.
        assertFalse(new NIResourceIDPair(vol(0x10, 0x1010, 256), vol(0x10, 0x1010, 0)).isValid());
        assertFalse(new NIResourceIDPair(null, null).isValid());
        // An unknown sequence makes the LSS invalid.
        assertFalse(new NILSSID(new NIESSID("2105", "Unknown", NIESSID.SEQUENCE_UNKNOWN, 0L), 1).isValid());
        // Session numbers run from 1 to 255.
        assertTrue(NISessionID.validate(1) && NISessionID.validate(255));
        assertFalse(NISessionID.validate(0) || NISessionID.validate(256));
    }
}
