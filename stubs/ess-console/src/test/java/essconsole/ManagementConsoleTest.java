package essconsole;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.storage.ess.ni.application.NIServices;
import com.ibm.storage.ess.ni.application.NIServicesInfo;
import com.ibm.storage.ess.ni.application.event.NIEvent;
import com.ibm.storage.ess.ni.application.event.NIEventListener;
import com.ibm.storage.ess.ni.application.event.NIFlashCopyEstablishEvent;
import com.ibm.storage.ess.ni.application.event.extensions.NIExtentPoolChangedEvent;
import com.ibm.storage.ess.ni.application.event.extensions.NIVolumeCreatedEvent;
import com.ibm.storage.ess.ni.application.event.extensions.NIVolumeDeletedEvent;
import com.ibm.storage.ess.ni.application.resource.NIESS;
import com.ibm.storage.ess.ni.application.resource.NIESSDomainElement;
import com.ibm.storage.ess.ni.application.resource.NIExtentPool;
import com.ibm.storage.ess.ni.application.resource.NIFibreChannelPort;
import com.ibm.storage.ess.ni.application.resource.NIRank;
import com.ibm.storage.ess.ni.application.resource.NIResourceFactory;
import com.ibm.storage.ess.ni.application.resource.NISCSIHostPort;
import com.ibm.storage.ess.ni.application.resource.NIStorageServer;
import com.ibm.storage.ess.ni.application.resource.NIVolume;
import com.ibm.storage.ess.ni.application.resource.NIVolumeGroup;
import com.ibm.storage.ess.ni.application.results.NIConfigCreatedResult;
import com.ibm.storage.ess.ni.application.results.NIRelationship;
import com.ibm.storage.ess.ni.application.results.performance.NIRankPerformanceResult;
import com.ibm.storage.ess.ni.application.results.performance.NIVolumePerformanceResult;
import com.ibm.storage.ess.ni.ca.NIConfigurationAdvisor;
import com.ibm.storage.ess.ni.ca.NIExtentPoolClientData;
import com.ibm.storage.ess.ni.communication.common.NIConnectionFactory;
import com.ibm.storage.ess.ni.exception.NIResourceNotFoundServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.identifiers.NIResourceIDPair;
import com.ibm.storage.ess.ni.identifiers.NISessionID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.option.NIFlashCopyEstablish;
import com.ibm.storage.ess.ni.option.NIFlashCopyEstablishNoBackgroundCopy;
import com.ibm.storage.ess.ni.option.NIFlashCopyWithdraw;
import com.ibm.storage.ess.ni.option.NISession;
import com.ibm.storage.ess.ni.option.NISessionOpen;
import com.ibm.storage.ess.ni.option.config.NIDataTypeBlock512;
import com.ibm.storage.ess.ni.option.config.NIVolumeTypeFixedBlockBase;
import com.ibm.storage.ess.ni.security.common.NIAuthenticationInfo;

import java.io.File;
import java.io.FileWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The management-console stand-in on loopback ports, driven through NIServices and the
 * configuration advisor with the calls the ESS provider makes for 2107 and 1750 units.
 */
public class ManagementConsoleTest
{
	private static File users;
	private static ManagementConsole console;
	private static NIServices ni;

	private static final NIESSID DS8000 = new NIESSID("2107", "922", "75", "FA121", 0x5005076303FFC1A5L);
	private static final NIESSID DS6000 = new NIESSID("1750", "511", "13", "AB041", 0x5005076303FFC2B6L);

	@BeforeClass
	public static void start() throws Exception
	{
		users = File.createTempFile("consoleusers", ".properties");
		FileWriter w = new FileWriter(users);
		w.write("admin=secret\n");
		w.close();
		System.setProperty("com.ibm.storage.ess.ni.users", users.getPath());
		System.setProperty(NIConnectionFactory.BIND_ADDRESS_PROPERTY, "127.0.0.1");
		System.setProperty(NIConnectionFactory.PORT_PROPERTY + "1718", Integer.toString(freePort()));
		System.setProperty(NIConnectionFactory.PORT_PROPERTY + "1719", Integer.toString(freePort()));
		console = new ManagementConsole(DeviceModel.load());
		console.startup();
		ni = new NIServices(new NIServicesInfo(InetAddress.getByName("127.0.0.1")),
			new NIAuthenticationInfo("admin", "secret"));
		ni.connect();
	}

	@AfterClass
	public static void stop()
	{
		ni.disconnect();
		console.shutdown();
		users.delete();
	}

	private static int freePort() throws Exception
	{
		ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		int port = s.getLocalPort();
		s.close();
		return port;
	}

	/** E1: a 2107 console; its units through the domain and initial configuration services, the LIC level */
	@Test
	public void discovery() throws Exception
	{
		assertEquals(3, ni.getConnectionType());
		List all = ni.getDomainService().getAllESS().getResourceList();
		assertTrue(all.contains(DS8000));
		assertTrue(all.contains(DS6000));
		assertEquals(DS6000, ((NIESSDomainElement) ni.getInitialConfigurationService().getESSs().getResourceList()
			.get(1)).getESS());
		NIStorageServer server = (NIStorageServer) ni.getPhysicalConfigurationService().getStorageServers(DS8000)
			.getResourceList().get(0);
		assertEquals(600, server.getLICVersion().getVersion()[2]);
		assertEquals(DS8000, server.getID().getESS());
		NIESS ess = (NIESS) ni.getDomainService().getESSs(DS6000.getStorageFacility()).getResourceList().get(0);
		assertEquals(DS6000, ess.getID());
		try
		{
			ni.getLogicalConfigurationService().getVolumes(new NIESSID("2107", "75", "NONE1", 0));
			fail("unknown unit answered");
		}
		catch (NIResourceNotFoundServerException expected)
		{
		}
		try
		{
			ni.getSessionService().manageSession(new NILSSID(DS8000, 0x10, 0xFF10), new NISessionID(0, 1),
				new NISession[] { NISessionOpen.Option });
			fail("sessions answered");
		}
		catch (NIUnsupportedException expected)
		{
		}
	}

	/** E2: the inventory the cache load reads, and the advisor's pool capacities from it */
	@Test
	public void inventory() throws Exception
	{
		assertEquals(3, ni.getLogicalConfigurationService().getArrays(DS8000).getResourceList().size());
		NIRank rank = (NIRank) ni.getLogicalConfigurationService().getRanks(DS8000).getResourceList().get(1);
		assertEquals(new NIExtentPoolID(DS8000, 1), rank.getExtentPoolID());
		assertEquals(1, rank.getRankGroup());
		NIExtentPool pool = (NIExtentPool) ni.getLogicalConfigurationService().getExtentPools(DS8000)
			.getResourceList().get(0);
		assertEquals(2, pool.getNumVolumes());
		assertTrue(ni.getLogicalConfigurationService().getLogicalSubsystems(DS8000).getResourceList() instanceof Vector);
		NIVolumeGroup group = (NIVolumeGroup) ni.getLogicalConfigurationService().getVolumeGroups(DS8000)
			.getResourceList().get(0);
		assertTrue(group.getVolumeMap().contains(new NIVolumeID(new NILSSID(DS8000, 0x10, 0xFF10), 1)));
		NISCSIHostPort host = (NISCSIHostPort) ni.getHostConfigurationService().getSCSIHostPorts(DS8000)
			.getResourceList().get(0);
		assertEquals(group.getID(), host.getVolumeGroup());
		List ports = ni.getPhysicalConfigurationService().getFibreChannelPorts(DS8000).getResourceList();
		assertEquals(4, host.getPortMask().getContainedPorts(ports).size());
		assertTrue(((NIFibreChannelPort) ports.get(2)).getLocation().startsWith(DeviceModel.location(
			(DeviceModel.Unit) console.getModel().units.get(DS8000), 0x100)));
		assertEquals(2, ni.getPhysicalConfigurationService().getHostAdapterFRUs(DS8000).getResourceList().size());
		assertEquals(32, ni.getPhysicalConfigurationService().getStorageDeviceFRUs(DS8000).getResourceList().size());
		assertEquals("1234-5678-9ABC-DEF0", ni.getLogicalConfigurationService().queryFeatureKeys(DS8000)
			.getMachineSignature());

		NIConfigurationAdvisor advisor = new NIConfigurationAdvisor(ni);
		NIExtentPoolClientData data = (NIExtentPoolClientData) advisor.getExtentPoolClientData(DS6000,
			new NIExtentPool[] { pool(DS6000, 0) }).get(0);
		assertEquals(146, data.getTotalStorageGB());
		assertEquals(145, data.getAvailableStorageGB());
	}

	private static NIExtentPool pool(NIESSID ess, int number) throws Exception
	{
		return (NIExtentPool) ni.getLogicalConfigurationService().getExtentPools(
			new NIExtentPoolID[] { new NIExtentPoolID(ess, number) }).getResourceList().get(0);
	}

	/**
	 * E3, E9: a volume made the way the provider makes it shows in a later list, its creation
	 * reaches an event listener, a volume too large for the pool is refused, the delete is seen
	 */
	@Test(timeout = 30000)
	public void volumeCreateEventDelete() throws Exception
	{
		final Vector events = new Vector();
		NIEventListener listener = new NIEventListener()
		{
			public void process(NIEvent event)
			{
				events.add(event);
			}
		};
		assertTrue(ni.getEventService().addListener(listener));
		try
		{
			NILSSID lss = new NILSSID(DS6000, 0x10, 0xAA10);
			int[] numbers = new NIConfigurationAdvisor(ni).getNextVolumeNumber(lss, 1);
			assertEquals(1, numbers[0]);
			NIVolume volume = NIResourceFactory.newVolume(lss, numbers[0], "created", new NIExtentPoolID(DS6000, 0),
				NIDataTypeBlock512.Option, NIVolumeTypeFixedBlockBase.Option, 2097152);
			NIVolume tooLarge = NIResourceFactory.newVolume(lss, 2, "too large", new NIExtentPoolID(DS6000, 0),
				NIDataTypeBlock512.Option, NIVolumeTypeFixedBlockBase.Option, 500L * 1024 * 1024 * 2);
			NIConfigCreatedResult[] results = ni.getLogicalConfigurationService().createVolumes(
				new NIVolume[] { volume, tooLarge });
			assertTrue(results[0].isSuccessful());
			assertFalse(results[1].isSuccessful());
			NIVolumeID id = (NIVolumeID) results[0].getResourceID();
			List volumes = ni.getLogicalConfigurationService().getVolumes(DS6000).getResourceList();
			assertEquals(id, ((NIVolume) volumes.get(volumes.size() - 1)).getID());
			assertEquals(2, pool(DS6000, 0).getNumVolumes());

			NIVolumeCreatedEvent created = null;
			for (int i = 0; i < 100 && created == null; i++)
			{
				for (int e = 0; e < events.size(); e++)
					if (events.get(e) instanceof NIVolumeCreatedEvent)
						created = (NIVolumeCreatedEvent) events.get(e);
				Thread.sleep(50);
			}
			assertNotNull(created);
			assertEquals(id, created.getResourceID().getID());
			assertEquals("created", created.getResourceID().getUserName());

			assertTrue(ni.getLogicalConfigurationService().deleteVolumes(new NIVolumeID[] { id })[0].isSuccessful());
			assertEquals(1, pool(DS6000, 0).getNumVolumes());
			boolean deleted = false;
			for (int i = 0; i < 100 && !deleted; i++)
			{
				for (int e = 0; e < events.size(); e++)
					deleted |= events.get(e) instanceof NIVolumeDeletedEvent;
				Thread.sleep(50);
			}
			assertTrue(deleted);
			boolean poolChanged = false;
			for (int e = 0; e < events.size(); e++)
				poolChanged |= events.get(e) instanceof NIExtentPoolChangedEvent;
			assertTrue(poolChanged);
		}
		finally
		{
			ni.getEventService().removeListener(listener);
		}
	}

	/** E5: a FlashCopy without background copy, its event, its out-of-sync tracks; volumes of another size refused */
	@Test(timeout = 30000)
	public void flashCopy() throws Exception
	{
		final Vector events = new Vector();
		NIEventListener listener = new NIEventListener()
		{
			public void process(NIEvent event)
			{
				events.add(event);
			}
		};
		assertTrue(ni.getEventService().addListener(listener));
		try
		{
			NILSSID lss = new NILSSID(DS8000, 0x10, 0xFF10);
			NIResourceIDPair[] pair = { new NIResourceIDPair(new NIVolumeID(lss, 0), new NIVolumeID(lss, 1)) };
			NIResourceIDPair[] sizes = { new NIResourceIDPair(new NIVolumeID(lss, 0),
				new NIVolumeID(new NILSSID(DS8000, 0x11, 0xFF11), 0)) };
			assertEquals(CopyServices.INVALID_PAIR, ni.getFlashCopyService().establish(sizes, new NIFlashCopyEstablish[0])[0]
				.getCode());
			assertTrue(ni.getFlashCopyService().establish(pair,
				new NIFlashCopyEstablish[] { NIFlashCopyEstablishNoBackgroundCopy.Option })[0].isSuccessful());
			assertTrue(ni.getFlashCopyService().isTargetIndicatorSet(new NIVolumeID(lss, 1)));
			assertEquals(2097152 / 128, ni.getFlashCopyService().queryOutOfSync(pair).getNumOutOfSyncTracks()[0]);
			assertEquals(pair[0], ((NIRelationship) ni.getFlashCopyService().queryRelationship(new NIVolumeID(lss, 1))
				.getRelationshipList().get(0)).getResourcePair());
			assertEquals(1, ni.getFlashCopyService().queryRelationship(new NIVolumeID(new NILSSID(DS8000, 0, 0), 0),
				new NIVolumeID(new NILSSID(DS8000, 0xFF, 0), 0xFF)).getRelationshipList().size());
			boolean established = false;
			for (int i = 0; i < 100 && !established; i++)
			{
				for (int e = 0; e < events.size(); e++)
					established |= events.get(e) instanceof NIFlashCopyEstablishEvent;
				Thread.sleep(50);
			}
			assertTrue(established);
			assertTrue(ni.getFlashCopyService().withdraw(pair, new NIFlashCopyWithdraw[0])[0].isSuccessful());
			assertEquals(0, ni.getFlashCopyService().queryRelationship(pair).getRelationshipList().size());
		}
		finally
		{
			ni.getEventService().removeListener(listener);
		}
	}

	/** E8: the volume and rank counters the statistics thread polls grow between two polls */
	@Test
	public void statistics() throws Exception
	{
		NILSSID lss = new NILSSID(DS8000, 0x10, 0xFF10);
		NIVolumePerformanceResult[] first = ni.getPerformanceService().queryLogicalVolumePerformance(lss);
		assertEquals(2, first.length);
		assertEquals(lss.getLSSNumber(), first[0].getVolume().getLSS().getLSSNumber());
		assertEquals(0, first[0].getExtendPoolNumber());
		NIRankPerformanceResult[] ranks = ni.getPerformanceService().queryRankPerformance(DS8000);
		assertEquals(3, ranks.length);
		Thread.sleep(1100);
		NIVolumePerformanceResult[] second = ni.getPerformanceService().queryLogicalVolumePerformance(lss);
		assertTrue(second[0].getNormalReadRequests() > first[0].getNormalReadRequests());
		assertTrue(ni.getPerformanceService().queryRankPerformance(DS8000)[0].getBytesRead() > ranks[0].getBytesRead());
		assertEquals(3, ni.getPerformanceService().queryExtentPoolPerformance(DS8000).length);
		assertEquals(4, ni.getPerformanceService().queryIOPortPerformance(DS8000).length);
	}
}
