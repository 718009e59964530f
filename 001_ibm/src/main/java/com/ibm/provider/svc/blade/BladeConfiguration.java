package com.ibm.provider.svc.blade;

import com.ibm.provider.common.DeviceConfiguration;

import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The configuration of a 2062 (SVC in a switch) cluster, made from a provider-cfg.xml entry of
 * the form "ip:user:password:name:(switch1,switch2)".
 */
public class BladeConfiguration extends DeviceConfiguration {
	private Vector switchIPs = new Vector();

	public BladeConfiguration(String config) {
		// The first four ':'-separated fields are required. Fewer of them throw
		// NoSuchElementException from nextToken.
		StringTokenizer st = new StringTokenizer(config, ":");
		ipAddress = st.nextToken();
		userName = st.nextToken();
		password = st.nextToken();
		id = st.nextToken();
		if (st.hasMoreTokens()) {
			// An optional fifth field such as "(a,b)" is split on parentheses and commas into
			// switch addresses, each trimmed.
			StringTokenizer sw = new StringTokenizer(st.nextToken(), "(,)");
			while (sw.hasMoreTokens()) {
				switchIPs.addElement(sw.nextToken().trim());
			}
		}
	}

	/**
	 * @return the addresses (Strings) of the switches that hold the cluster's nodes
	 */
	public Iterator getSwitchIPs() {
		return switchIPs.iterator();
	}
}
