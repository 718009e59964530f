/*
 * Starts the network interface server in this JVM from its main, on loopback and on free ports,
 * and checks its services end to end through NIServices. One login is written to a temporary users
 * file, and the system property makes the server's authenticator read it. The tests share one
 * server and one connected client, ni, and JUnit fixes no order for them. For that reason, each
 * test that creates relationships, sessions or async PPRC removes them before it ends. Results of
 * calls made on the server's own threads, such as events and returned tokens, are checked by
 * polling with a bounded wait.
 */
package com.ibm.storage.ess.ni.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.storage.ess.ni.application.event.NIEvent;
import com.ibm.storage.ess.ni.application.event.NIEventListener;
import com.ibm.storage.ess.ni.application.event.NIFlashCopyEstablishEvent;
import com.ibm.storage.ess.ni.application.resource.NIESS;
import com.ibm.storage.ess.ni.application.results.NIAsyncPPRCResult;
import com.ibm.storage.ess.ni.application.results.NICandidateConnectionResult;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.application.results.NICopyResult;
import com.ibm.storage.ess.ni.application.results.NICopyServicesQueryResult;
import com.ibm.storage.ess.ni.application.results.NIFlashCopyAttribute;
import com.ibm.storage.ess.ni.application.results.NIPPRCAttribute;
import com.ibm.storage.ess.ni.application.results.NIRelationship;
import com.ibm.storage.ess.ni.application.results.NISessionResult;
import com.ibm.storage.ess.ni.communication.common.NIClientConnectionToken;
import com.ibm.storage.ess.ni.communication.NIInitiator;
import com.ibm.storage.ess.ni.communication.common.NIConnectionFactory;
import com.ibm.storage.ess.ni.communication.common.NIOpenClientCommunication;
import com.ibm.storage.ess.ni.exception.NIAuthenticationFailureException;
import com.ibm.storage.ess.ni.exception.NIParameterInvalidServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.identifiers.NIResourceIDPair;
import com.ibm.storage.ess.ni.identifiers.NISessionID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.option.NIAsyncPPRC;
import com.ibm.storage.ess.ni.option.NIAsyncPPRCMaster;
import com.ibm.storage.ess.ni.option.NIFlashCopyEstablish;
import com.ibm.storage.ess.ni.option.NIFlashCopyEstablishNoBackgroundCopy;
import com.ibm.storage.ess.ni.option.NIFlashCopyEstablishRecordChanges;
import com.ibm.storage.ess.ni.option.NIFlashCopyWithdraw;
import com.ibm.storage.ess.ni.option.NIPPRCEstablish;
import com.ibm.storage.ess.ni.option.NIPPRCEstablishPath;
import com.ibm.storage.ess.ni.option.NIPPRCEstablishSuspendAfterCreate;
import com.ibm.storage.ess.ni.option.NIPPRCSuspend;
import com.ibm.storage.ess.ni.option.NIPPRCTerminate;
import com.ibm.storage.ess.ni.option.NISession;
import com.ibm.storage.ess.ni.option.NISessionMemberAdd;
import com.ibm.storage.ess.ni.option.NISessionOpen;
import com.ibm.storage.ess.ni.option.NIXDCQuerySession;
import com.ibm.storage.ess.ni.option.config.NIESSStateOnline;
import com.ibm.storage.ess.ni.security.common.NIAuthenticationInfo;
import com.ibm.storage.ess.ni.server.NIESSNIServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The NI server, started from its main on loopback ports against the copy-services engine
 * stand-in, driven through NIServices.
 */
public class NIServicesTest
{
	private static File users;
	private static NIServicesInfo info;
	private static NIServices ni;

	/**
	 * These are two units with different serial fields. ESS_B is the remote side for PPRC.
	 */
	private static final NIESSID ESS_A = new NIESSID("2105", "800", "Unknown", "12345", 0);
	private static final NIESSID ESS_B = new NIESSID("2105", "800", "Unknown", "67890", 0);

	@BeforeClass
	public static void startServer() throws Exception
	{
		// The file holds the single login admin with password secret, the one that ni uses.
		users = File.createTempFile("niusers", ".properties");
		FileWriter w = new FileWriter(users);
		w.write("admin=secret\n");
		w.close();
		System.setProperty("com.ibm.storage.ess.ni.users", users.getPath());
		// Each port property, suffixed 1718 and 1719, gets a free loopback port, so a running
		// server cannot clash with this one. clientWithoutEventConnection later opens a socket
		// with the number 1718 through the same connection factory.
		System.setProperty(NIConnectionFactory.BIND_ADDRESS_PROPERTY, "127.0.0.1");
		System.setProperty(NIConnectionFactory.PORT_PROPERTY + "1718", Integer.toString(freePort()));
		System.setProperty(NIConnectionFactory.PORT_PROPERTY + "1719", Integer.toString(freePort()));
		Thread server = new Thread()
		{
			public void run()
			{
				NIESSNIServer.main(new String[] { "-s", "127.0.0.1" });
			}
		};
		// As a daemon, the server thread does not keep the JVM alive once the tests finish.
		server.setDaemon(true);
		server.start();
		info = new NIServicesInfo(InetAddress.getByName("127.0.0.1"));
		ni = new NIServices(info, new NIAuthenticationInfo("admin", "secret"));
		// The server needs time to bind, so connecting is retried every 100 ms. The exception is
		// rethrown at i == 100, which means after 101 failed tries, roughly ten seconds.
		for (int i = 0; ; i++)
		{
			try
			{
				ni.connect();
				return;
			}
			catch (NIUnavailableServerException e)
			{
				if (i == 100)
					throw e;
				Thread.sleep(100);
			}
		}
	}

	@AfterClass
	public static void stop()
	{
		ni.disconnect();
		users.delete();
	}

	/**
	 * Binding port 0 lets the system pick a free port. The socket is closed at once so the server
	 * can bind that port, though another process could take it in between.
	 */
	private static int freePort() throws Exception
	{
		ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		int port = s.getLocalPort();
		s.close();
		return port;
	}

	private static NIVolumeID vol(NIESSID ess, int lss, int vol)
	{
		// The LSS id is built with 0 as its third argument, as everywhere in this test.
		return new NIVolumeID(new NILSSID(ess, lss, 0), vol);
	}

	private static NIResourceIDPair[] pair(NIVolumeID source, NIVolumeID target)
	{
		return new NIResourceIDPair[] { new NIResourceIDPair(source, target) };
	}

	/** Connect, log on (a wrong password is refused), reconnect after a lost command connection, disconnect */
	@Test
	public void connectLogOnReconnectDisconnect() throws Exception
	{
		// The test expects 5 from getConnectionType for this loopback setup.
		assertEquals(5, ni.getConnectionType());
		assertTrue(ni.checkConnection());
		// the server returns the token of a closed connection when it sees it closed
		int tokens = NIClientConnectionToken.numTokensInUse();
		try
		{
			new NIServices(info, new NIAuthenticationInfo("admin", "wrong")).connect();
			fail("wrong password accepted");
		}
		catch (NIAuthenticationFailureException expected)
		{
		}

		NIServices client = new NIServices(info, new NIAuthenticationInfo("admin", "secret"));
		assertEquals(0, client.connect());
		// A command timeout of 1 is too short for the establish to answer. The call therefore
		// fails with NIUnavailableServerException, and the command connection is left dead, as
		// checkConnection then shows.
		client.getEssniService().setCommandTimeout(1);
		try
		{
			client.getFlashCopyService().establish(pair(vol(ESS_A, 0x12, 14), vol(ESS_A, 0x12, 15)),
				new NIFlashCopyEstablish[0]);
			fail("no timeout");
		}
		catch (NIUnavailableServerException expected)
		{
		}
		assertFalse(client.checkConnection());
		client.getEssniService().setCommandTimeout(60000);
		assertEquals(0, client.connect());
		// The server returns the dropped connection's token on its own thread, so the test waits
		// up to five seconds. The new connection keeps exactly one token, hence tokens + 1.
		for (int i = 0; i < 50 && NIClientConnectionToken.numTokensInUse() != tokens + 1; i++)
			Thread.sleep(100);
		assertEquals(tokens + 1, NIClientConnectionToken.numTokensInUse());
		assertEquals(2, client.getDomainService().getAllESS().getResourceList().size());

		client.disconnect();
		// Once disconnected, the client holds no token, so the count drops back to the snapshot.
		for (int i = 0; i < 50 && NIClientConnectionToken.numTokensInUse() != tokens; i++)
			Thread.sleep(100);
		assertEquals(tokens, NIClientConnectionToken.numTokensInUse());
	}

	/** FlashCopy establish without background copy (its event reaches the listener), query with the tracks out of sync, withdraw */
	@Test
	public void flashCopyEstablishQueryWithdraw() throws Exception
	{
		// Events arrive on a thread other than the test's, so a synchronized Vector collects them.
		final Vector events = new Vector();
		NIEventListener listener = new NIEventListener()
		{
			public void process(NIEvent event)
			{
				events.add(event);
			}
		};
		assertTrue(ni.getEventService().addListener(listener));
		NIResourceIDPair[] pairs = pair(vol(ESS_A, 0x10, 0), vol(ESS_A, 0x10, 1));
		try
		{
			NICopyResult[] r = ni.getFlashCopyService().establish(pairs,
				new NIFlashCopyEstablish[] { NIFlashCopyEstablishNoBackgroundCopy.Option });
			assertTrue(r[0].isSuccessful());
			NIFlashCopyEstablishEvent event = null;
			// The test polls up to 50 times, 100 ms apart, for the first FlashCopy establish
			// event. It then checks that the event names the same source and target volume 1.
			for (int i = 0; i < 50 && event == null; i++)
			{
				for (int e = 0; e < events.size(); e++)
					if (events.get(e) instanceof NIFlashCopyEstablishEvent)
						event = (NIFlashCopyEstablishEvent) events.get(e);
				Thread.sleep(100);
			}
			assertNotNull(event);
			assertEquals(pairs[0].getSource(), event.getRelationship().getResourcePair().getSource());
			assertEquals(1, ((NIVolumeID) event.getRelationship().getResourcePair().getTarget()).getVolNumber());

			NICopyServicesQueryResult q = ni.getFlashCopyService().queryRelationship(pairs);
			assertEquals(pairs[0], ((NIRelationship) q.getRelationshipList().get(0)).getResourcePair());
			// No background copy was requested, so the tracks stay out of sync. The test expects
			// the count 163840 for this relationship.
			assertEquals(163840, ((NIFlashCopyAttribute) ((NIRelationship) q.getRelationshipList().get(0))
				.getAttributes()).getNumOutOfSyncTracks());
			assertTrue(ni.getFlashCopyService().isTargetIndicatorSet(vol(ESS_A, 0x10, 1)));

			assertTrue(ni.getFlashCopyService().withdraw(pairs, new NIFlashCopyWithdraw[0])[0].isSuccessful());
			// After the withdraw, a query by the source volume alone must find no relationship.
			assertEquals(0, ni.getFlashCopyService().queryRelationship(vol(ESS_A, 0x10, 0)).getRelationshipList().size());
		}
		finally
		{
			// The listener is removed even when an assertion fails, so events from later tests
			// never reach this Vector.
			ni.getEventService().removeListener(listener);
		}
	}

	/** PPRC path over an FCP link, pair establish, query (also over a volume range, with the tracks out of sync), suspend and terminate */
	@Test
	public void pprcPathPairSuspendTerminate() throws Exception
	{
		NILSSID source = new NILSSID(ESS_A, 0x11, 0);
		NILSSID target = new NILSSID(ESS_B, 0x11, 0);
		NIResourceIDPair[] pairs = pair(vol(ESS_A, 0x11, 0), vol(ESS_B, 0x11, 0));

		// No path between the two LSSs exists yet, so the pair establish must fail.
		assertFalse(ni.getPPRCService().establish(pairs, new NIPPRCEstablish[0])[0].isSuccessful());
		NICandidateConnectionResult links = ni.getPPRCService().queryFCPAvailableForPPRC(source, target);
		assertEquals(2, links.getFCPCandidates().length);
		assertTrue(ni.getPPRCService().establishPath(source, target, new NIPPRCEstablishPath[0],
			links.getFCPCandidates()).isSuccessful());
		// The test counts two entries in the path list for each logical path, so one path gives
		// size() == 2.
		assertEquals(1, ni.getPPRCService().queryPPRCPath(new NILSSID[] { source }).getLogicalPPRCPaths().size() / 2);

		assertTrue(ni.getPPRCService().establish(pairs, new NIPPRCEstablish[0])[0].isSuccessful());
		NIPPRCAttribute a = (NIPPRCAttribute) ((NIRelationship) ni.getPPRCService().queryRelationship(pairs)
			.getRelationshipList().get(0)).getAttributes();
		assertTrue(a.isFullDuplex());
		// Volume 3 to volume 7 is created already suspended, unlike the full-duplex pair above.
		NIResourceIDPair[] suspended = pair(vol(ESS_A, 0x11, 3), vol(ESS_B, 0x11, 7));
		assertTrue(ni.getPPRCService().establish(suspended,
			new NIPPRCEstablish[] { NIPPRCEstablishSuspendAfterCreate.Option })[0].isSuccessful());
		// The range runs from LSS 0x10 volume 0 to LSS 0x11 volume 15 on ESS_A. It must return
		// both PPRC pairs, in volume order.
		List range = ni.getPPRCService().queryRelationship(vol(ESS_A, 0x10, 0), vol(ESS_A, 0x11, 15)).getRelationshipList();
		assertEquals(pairs[0], ((NIRelationship) range.get(0)).getResourcePair());
		assertEquals(suspended[0], ((NIRelationship) range.get(1)).getResourcePair());
		assertEquals(163840, ((NIPPRCAttribute) ((NIRelationship) range.get(1)).getAttributes()).getOutofSyncTracks());
		// The suspended pair is terminated first. The full-duplex pair is then suspended, checked
		// and terminated, leaving no PPRC relationship on these volumes.
		assertTrue(ni.getPPRCService().terminate(suspended, new NIPPRCTerminate[0])[0].isSuccessful());
		assertTrue(ni.getPPRCService().suspend(pairs, new NIPPRCSuspend[0])[0].isSuccessful());
		a = (NIPPRCAttribute) ((NIRelationship) ni.getPPRCService().queryRelationship(pairs)
			.getRelationshipList().get(0)).getAttributes();
		assertTrue(a.isSuspended());
		assertTrue(ni.getPPRCService().terminate(pairs, new NIPPRCTerminate[0])[0].isSuccessful());
		assertEquals(0, ni.getPPRCService().queryRelationship(pairs).getRelationshipList().size());
	}

	/** getAllESS and getESSs, the consistency-group setting (both forms), a session open and member add, the session query of the LSS, async PPRC start, query and terminate */
	@Test
	public void domainConsistencyGroupSessionAsyncPPRC() throws Exception
	{
		NIConfigQueryResult all = ni.getDomainService().getAllESS();
		assertTrue(all.getResourceList().contains(ESS_A));
		assertTrue(all.getResourceList().contains(ESS_B));
		List units = ni.getDomainService().getESSs().getResourceList();
		assertEquals(2, units.size());
		// getESSs lists the units in a fixed order, and ESS_B comes second and online.
		assertEquals(ESS_B, ((NIESS) units.get(1)).getID());
		assertTrue(((NIESS) units.get(1)).getState() instanceof NIESSStateOnline);

		NILSSID lss = new NILSSID(ESS_A, 0x13, 0);
		assertTrue(ni.getCopyCommonService().setConsistencyGroupAttribute(lss, true, 300).isSuccessful());
		assertEquals(300, ni.getCopyCommonService().queryConsistencyGroupSetting(lss)
			.getConsistencyGroupAttribute().getConsistencyGroupTimeOut());
		// With the five-argument form, -1 in the last two places is accepted, and the timeout
		// becomes 240. Putting 5 in the fourth place instead is refused.
		assertTrue(ni.getCopyCommonService().setConsistencyGroupAttribute(lss, false, 240, -1, -1).isSuccessful());
		assertEquals(240, ni.getCopyCommonService().queryConsistencyGroupSetting(lss)
			.getConsistencyGroupAttribute().getConsistencyGroupTimeOut());
		try
		{
			ni.getCopyCommonService().setConsistencyGroupAttribute(lss, false, 240, 5, -1);
			fail("inconsistency timer accepted");
		}
		catch (NIParameterInvalidServerException expected)
		{
		}

		NISessionID session = new NISessionID(0, 7);
		NISessionResult open = ni.getSessionService().manageSession(lss, session, new NISession[] { NISessionOpen.Option });
		assertTrue(open.isSuccessful());
		// Opening a session that is already open is answered with code 201 rather than an
		// exception.
		assertEquals(201, ni.getSessionService().manageSession(lss, session,
			new NISession[] { NISessionOpen.Option }).getCode());
		assertTrue(ni.getSessionService().manageMemberSession(lss, session, new int[] { 2, 3 },
			new NISession[] { NISessionMemberAdd.Option }).isSuccessful());
		// After two volumes are added, the test expects 2 at index 3 of the session query's raw
		// data.
		assertEquals(2, ni.getAsyncPPRCService().queryXDCSession(lss, new NIXDCQuerySession[0]).getRawData()[3]);

		NIAsyncPPRC[] master = new NIAsyncPPRC[] { NIAsyncPPRCMaster.Option };
		NIAsyncPPRCResult start = ni.getAsyncPPRCService().startAsyncPPRC(session, 5, 30, 60, lss,
			new NIResourceIDPair[0], master);
		assertTrue(start.isSuccessful());
		// The same index reads 1 while async PPRC runs and 0 after it is terminated.
		assertEquals(1, ni.getAsyncPPRCService().queryAsyncPPRC(lss).getRawData()[3]);
		assertTrue(ni.getAsyncPPRCService().terminateAsyncPPRC(session, lss, new NIResourceIDPair[0], master)
			.isSuccessful());
		assertEquals(0, ni.getAsyncPPRCService().queryAsyncPPRC(lss).getRawData()[3]);
	}

	/** A timer-modifying resume refused for its invalid master LSS leaves no timer option (43) for the next pause */
	@Test
	public void asyncPPRCPauseAfterRefusedResume() throws Exception
	{
		NILSSID lss = new NILSSID(ESS_A, 0x11, 0);
		NISessionID session = new NISessionID(0, 9);
		NIAsyncPPRC[] master = new NIAsyncPPRC[] { NIAsyncPPRCMaster.Option };
		assertTrue(ni.getSessionService().manageSession(lss, session, new NISession[] { NISessionOpen.Option }).isSuccessful());
		assertTrue(ni.getAsyncPPRCService().startAsyncPPRC(session, 5, 30, 60, lss, new NIResourceIDPair[0], master)
			.isSuccessful());
		try
		{
			// The master LSS number 256 is refused with NIParameterInvalidServerException.
			ni.getAsyncPPRCService().resumeAsyncPPRC(session, 5, 30, 60, new NILSSID(ESS_A, 256, 0),
				new NIResourceIDPair[0], master);
			fail("invalid master LSS accepted");
		}
		catch (NIParameterInvalidServerException expected)
		{
		}
		// The server runs in this JVM and prints the task options it sends. Standard output is
		// captured for the pause and restored in finally, so later output is not lost.
		PrintStream console = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try
		{
			assertTrue(ni.getAsyncPPRCService().pauseAsyncPPRC(session, lss, new NIResourceIDPair[0], master)
				.isSuccessful());
		}
		finally
		{
			System.setOut(console);
		}
		// The printed options must be exactly 39 and 41. If the refused resume left its timer
		// option behind, it would appear in this list.
		assertTrue(printed.toString(), printed.toString().contains("wbCsTaskOptions[39, 41]"));
		assertTrue(ni.getAsyncPPRCService().terminateAsyncPPRC(session, lss, new NIResourceIDPair[0], master)
			.isSuccessful());
	}

	/** One establish whose pairs span more LSS combinations than a client has task threads */
	@Test(timeout = 60000)
	public void flashCopyBatchLargerThanThePool() throws Exception
	{
		// Pair i takes source LSS sources[i / 6], volume 10 + i % 6, and target LSS targets[i %
		// 6], volume 2 + i / 6. For example, i = 13 pairs LSS 0x13 volume 11 with LSS 0x01 volume
		// 4. The 17 pairs use 17 of the 18 possible LSS combinations.
		int[] sources = { 0x00, 0x01, 0x13 };
		int[] targets = { 0x00, 0x01, 0x10, 0x11, 0x12, 0x13 };
		NIResourceIDPair[] pairs = new NIResourceIDPair[17];
		for (int i = 0; i < pairs.length; i++)
			pairs[i] = new NIResourceIDPair(vol(ESS_A, sources[i / 6], 10 + i % 6), vol(ESS_A, targets[i % 6], 2 + i / 6));
		// The timeout makes the test fail rather than hang if the batch waits forever on a full
		// thread pool.
		NICopyResult[] r = ni.getFlashCopyService().establish(pairs, new NIFlashCopyEstablish[0]);
		assertEquals(17, r.length);
		for (int i = 0; i < r.length; i++)
			assertTrue(r[i].isSuccessful());
		r = ni.getFlashCopyService().withdraw(pairs, new NIFlashCopyWithdraw[0]);
		for (int i = 0; i < r.length; i++)
			assertTrue(r[i].isSuccessful());
	}

	/** the calls the server refuses: a bad option combination, an unknown volume */
	@Test
	public void refusedCalls() throws Exception
	{
		try
		{
			// Record changes without the persistent option is refused as a whole, with an
			// exception rather than a result.
			ni.getFlashCopyService().establish(pair(vol(ESS_A, 0x10, 4), vol(ESS_A, 0x10, 5)),
				new NIFlashCopyEstablish[] { NIFlashCopyEstablishRecordChanges.Option });
			fail("record changes without persistent accepted");
		}
		catch (NIParameterInvalidServerException expected)
		{
		}
		// Volume 200 does not exist, so the refusal comes back as a failed result with code 0x11.
		NICopyResult[] r = ni.getFlashCopyService().establish(pair(vol(ESS_A, 0x10, 6), vol(ESS_A, 0x10, 200)),
			new NIFlashCopyEstablish[0]);
		assertFalse(r[0].isSuccessful());
		assertEquals(0x11, r[0].getCode());
	}

	/** a client that drops before its event connection leaves the other clients' task threads alone */
	@Test(timeout = 30000)
	public void clientWithoutEventConnection() throws Exception
	{
		int tokens = NIClientConnectionToken.numTokensInUse();
		// The initiator opens the client on the command port by hand and closes it before any
		// event connection exists. The server must then return its token and free its task
		// threads.
		NIInitiator raw = new NIInitiator(NIConnectionFactory.getConnectionFactory().createNewSocket(
			InetAddress.getByName("127.0.0.1"), 1718));
		assertNotNull(((NIOpenClientCommunication) raw.send(new NIOpenClientCommunication())).getToken());
		raw.close();
		for (int i = 0; i < 50 && NIClientConnectionToken.numTokensInUse() != tokens; i++)
			Thread.sleep(100);
		assertEquals(tokens, NIClientConnectionToken.numTokensInUse());
		NIResourceIDPair[] pairs = pair(vol(ESS_A, 0x12, 8), vol(ESS_A, 0x12, 9));
		// An establish and withdraw by ni afterwards show that the server's task threads were not
		// left blocked.
		assertTrue(ni.getFlashCopyService().establish(pairs, new NIFlashCopyEstablish[0])[0].isSuccessful());
		assertTrue(ni.getFlashCopyService().withdraw(pairs, new NIFlashCopyWithdraw[0])[0].isSuccessful());
	}
}
