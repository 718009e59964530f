/*
 * Round-trips results and events through Java serialization in memory and checks that the copy
 * read back reports the same values, including derived ones such as the relationship state. A PPRC
 * status event is built with a new and an old relationship on one pair. An increment status result
 * is checked in both its successful and its failed form.
 */
package com.ibm.storage.ess.ni.event;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Date;

import org.junit.Test;

import com.ibm.storage.ess.ni.application.event.NIPPRCStatusEvent;
import com.ibm.storage.ess.ni.application.results.NIPPRCAttribute;
import com.ibm.storage.ess.ni.application.results.NIXDCIncrementStatus;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.identifiers.NIResourceIDPair;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.results.NIPPRCAttributeImpl;
import com.ibm.storage.ess.ni.results.NIRelationshipImpl;
import com.ibm.storage.ess.ni.results.NIXDCIncrementStatusImpl;

/**
 * Results and events cross the connection between the server and its clients as serialized
 * objects; what the client reads back must say what the server built.
 */
public class NIWireSerializationTest
{
	/**
	 * Uses a fresh stream pair per call, so every class in the object graph must be serializable
	 * or writeObject throws.
	 */
	private static Object roundTrip(Object o) throws Exception
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(o);
		out.close();
		return new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
	}

	/**
	 * Varies only the suspended, full duplex and secondary suspended flags and the suspension
	 * date; all other arguments are fixed, including the 5 that comes back as the suspend reason.
	 */
	private static NIPPRCAttributeImpl pprc(boolean suspended, boolean fullDuplex, boolean secondarySuspended, Date when)
	{
		return new NIPPRCAttributeImpl(false, true, fullDuplex, false, false, false, suspended,
				secondarySuspended, false, 0, 2, true, 5, when, false, false, 0, 0);
	}

	@Test
	public void pprcStatusEventKeepsBothRelationshipsAndTheirState() throws Exception
	{
		NIESSID ess = new NIESSID("2105", "800", "13", "22399", 0x5005076300C00000L);
		NILSSID lss = new NILSSID(ess, 0x11, 0x2211);
		NIResourceIDPair pair = new NIResourceIDPair(new NIVolumeID(lss, 1), new NIVolumeID(lss, 2));
		Date when = new Date(1000000L);

		// The new relationship is suspended at when; the old one is in full duplex with no date.
		NIPPRCStatusEvent event = (NIPPRCStatusEvent)roundTrip(new NIPPRCStatusEventImpl(when,
				new NIRelationshipImpl(pair, pprc(false, true, false, null)),
				new NIRelationshipImpl(pair, pprc(true, false, false, when))));

		assertEquals(when, event.getDate());
		assertEquals(pair, event.getRelationship().getResourcePair());
		NIPPRCAttribute now = (NIPPRCAttribute)event.getRelationship().getAttributes();
		NIPPRCAttribute before = (NIPPRCAttribute)event.getOldRelationship().getAttributes();
		// the primary's state wins over the secondary's: 2 full duplex, 4 suspended, 32 secondary suspended
		assertEquals(2, before.getRelationshipState());
		assertEquals(4, now.getRelationshipState());
		// Built directly, not round-tripped: setting only the secondary suspended flag gives 32.
		assertEquals(32, pprc(false, false, true, null).getRelationshipState());
		assertEquals(5, now.getSuspendReason());
		// The date survives serialization because only the new relationship was given when.
		assertEquals(when, now.whenSuspended());
	}

	@Test
	public void statusResultCarriesItsInformationCodesHighByteFirst() throws Exception
	{
		// 0x0102A0FF comes back as the bytes 1, 2, 0xA0, 0xFF, high byte first.
		NIXDCIncrementStatus ok = (NIXDCIncrementStatus)roundTrip(new NIXDCIncrementStatusImpl(0x0102A0FF, 0));
		assertTrue(ok.isSuccessful());
		assertArrayEquals(new byte[] { 1, 2, (byte)0xA0, (byte)0xFF }, ok.getRawData());

		// The other constructor takes an int array, a code and a flag; the 2 and false passed here
		// come back as the code and as a failed result.
		NIXDCIncrementStatus failed = (NIXDCIncrementStatus)roundTrip(new NIXDCIncrementStatusImpl(new int[] { 0 }, 2, false));
		assertFalse(failed.isSuccessful());
		assertEquals(2, failed.getCode());
	}
}
