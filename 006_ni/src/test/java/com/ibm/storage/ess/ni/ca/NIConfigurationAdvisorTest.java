/*
 * Checks NIConfigurationAdvisor's capacity and numbering arithmetic against fixed answers from a
 * logical configuration service built as a dynamic proxy. The proxy maps each query name to one
 * row of the answers table, and an NIServices subclass hands that proxy to the advisor, so no
 * server is needed. Each expected number can be traced from the rows: disks per site, data disks
 * of the rank, volumes in the pool and volume numbers already in use.
 */
package com.ibm.storage.ess.ni.ca;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.ibm.storage.ess.ni.application.NIServices;
import com.ibm.storage.ess.ni.application.resource.NIArray;
import com.ibm.storage.ess.ni.application.resource.NIArraySite;
import com.ibm.storage.ess.ni.application.resource.NIArraySiteConfiguration;
import com.ibm.storage.ess.ni.application.resource.NIExtentPool;
import com.ibm.storage.ess.ni.application.resource.NIRank;
import com.ibm.storage.ess.ni.application.resource.NIVolume;
import com.ibm.storage.ess.ni.identifiers.NIArrayID;
import com.ibm.storage.ess.ni.identifiers.NIArraySiteID;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.identifiers.NIRankID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.option.config.NIDataTypeBlock512;
import com.ibm.storage.ess.ni.option.config.NIExtentTypeFB;
import com.ibm.storage.ess.ni.option.config.NIRaidType5;
import com.ibm.storage.ess.ni.results.NIConfigQueryResultImpl;
import com.ibm.storage.ess.ni.services.NILogicalConfigurationService;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.junit.Test;

/**
 * The advisor's arithmetic on the answers of a logical configuration service: two array sites
 * of eight 100 GB disks, one made an array (6 data disks) and a rank of pool 0, which holds a
 * 100 GiB volume at volume numbers 0 and 2 of LSS 0x10.
 */
public class NIConfigurationAdvisorTest
{
	private static final NIESSID ESS = new NIESSID("2107", "922", "75", "12345", 0);

	private final NIArraySiteID site1 = new NIArraySiteID(ESS, 1);
	private final NIArrayID array1 = new NIArrayID(ESS, 1);
	private final NIRankID rank1 = new NIRankID(ESS, 1);
	private final NIExtentPoolID pool0 = new NIExtentPoolID(ESS, 0);
	private final String[] disks = { "a", "b", "c", "d", "e", "f", "g", "h" };

	/**
	 * Rows are indexed in the order of the query names in the proxy (array sites, arrays, ranks,
	 * volumes); reordering either one breaks the mapping.
	 */
	private final Object[][] answers = {
		{ new NIArraySite(site1, array1, 0, 0, 100000, 15000, disks),
			new NIArraySite(new NIArraySiteID(ESS, 2), null, 0, 1, 100000, 15000, disks) },
		{ new NIArray(array1, new NIArraySiteID[] { site1 },
			new NIArraySiteConfiguration[] { new NIArraySiteConfiguration(8, 1, 1) }, 0, 0, NIRaidType5.Option, rank1) },
		{ new NIRank(rank1, new NIArrayID[] { array1 }, 0, pool0, NIExtentTypeFB.Option, NIRaidType5.Option, 0) },
		{ volume(0), volume(2) } };

	/**
	 * Every volume sits in LSS 0x10 and pool 0 with the same capacity, so only its volume number
	 * differs.
	 */
	private static NIVolume volume(int number)
	{
		return new NIVolume(new NIVolumeID(new NILSSID(ESS, 0x10, 0), number), "v", new NIExtentPoolID(ESS, 0),
			NIDataTypeBlock512.Option, null, 100L * 1024 * 1024 * 2, 0, 0);
	}

	@Test
	public void capacitiesAndNumbers() throws Exception
	{
		final NILogicalConfigurationService logical = (NILogicalConfigurationService) Proxy.newProxyInstance(
			getClass().getClassLoader(), new Class[] { NILogicalConfigurationService.class }, new InvocationHandler()
			{
				public Object invoke(Object proxy, Method method, Object[] args)
				{
					String[] queries = { "getArraySites", "getArrays", "getRanks", "getVolumes" };
					for (int i = 0; i < queries.length; i++)
						if (method.getName().equals(queries[i]))
							return new NIConfigQueryResultImpl(answers[i], true, 0);
					// Any other query answers with an empty result rather than null.
					return new NIConfigQueryResultImpl(new Object[0], true, 0);
				}
			});
		// Both constructor arguments are null and only the logical configuration service is
		// overridden, so the test depends on the advisor reaching its data through that service.
		NIConfigurationAdvisor advisor = new NIConfigurationAdvisor(new NIServices(null, null)
		{
			public NILogicalConfigurationService getLogicalConfigurationService()
			{
				return logical;
			}
		});
		// Two sites of eight 100 GB disks give 16 × 100 = 1600.
		assertEquals(1600, advisor.getTotalStorageGB(ESS), 0.001);
		// Site 2 has no array, so its 8 × 100 = 800 stays unconfigured.
		assertEquals(800, advisor.getUnconfiguredStorageGB(ESS), 0.001);
		// Six data disks of 100 GB give 600 for rank 1.
		assertEquals(600, advisor.getTotalStorageGB((NIRank) answers[2][0]), 0.001);
		NIExtentPool pool = new NIExtentPool(pool0, ESS, 0, NIExtentTypeFB.Option, 1, 2, "p");
		// The 600 of rank 1 less the two volumes of pool 0, within a tolerance of 1.
		assertEquals(400, advisor.getAvailableStorageGB(pool), 1);
		assertEquals(rank1, ((NIRank) advisor.getRanksInExtentPool(pool0).get(0)).getID());
		// Numbers 0 and 2 are taken in LSS 0x10, so the next three free numbers are 1, 3 and 4.
		assertArrayEquals(new int[] { 1, 3, 4 }, advisor.getNextVolumeNumber(new NILSSID(ESS, 0x10, 0), 3));
	}
}
