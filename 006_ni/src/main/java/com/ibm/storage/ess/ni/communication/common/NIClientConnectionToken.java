/*
 * Identifies a client by a sequential number plus a random long, and keeps a process-wide set of
 * issued tokens so their count can be read. A token joins the set when it is created and leaves it
 * only through returnToken; the three static methods that touch this state synchronize on the
 * class.
 */
package com.ibm.storage.ess.ni.communication.common;

import java.io.Serializable;
import java.security.SecureRandom;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

/**
 * Names a client across its command and event connections and across reconnects.
 * The tokens in use are counted so that a server can limit its clients.
 */
public class NIClientConnectionToken implements Serializable
{
	private static final long serialVersionUID = 1L;

	private static final SecureRandom random = new SecureRandom();
	/**
	 * Equality is by value, so a token that arrives over a connection as a deserialized copy still
	 * removes the original.
	 */
	private static final Set inUse = new HashSet();
	private static int nextNumber = 1;

	private static final Comparator comparator = new Comparator()
	{
		public int compare(Object a, Object b)
		{
			NIClientConnectionToken t1 = (NIClientConnectionToken) a;
			NIClientConnectionToken t2 = (NIClientConnectionToken) b;
			if (t1.number != t2.number)
				return t1.number < t2.number ? -1 : 1;
			// Orders by number first, then by key; tokens numbered 3 and 5 sort 3 before 5
			// whatever their keys are.
			return t1.key < t2.key ? -1 : (t1.key == t2.key ? 0 : 1);
		}
	};

	private final int number;
	private final long key;

	private NIClientConnectionToken(int number, long key)
	{
		this.number = number;
		this.key = key;
	}

	public static synchronized NIClientConnectionToken getNewToken()
	{
		// nextNumber starts at 1 and grows by one for each token, so numbers follow creation
		// order.
		NIClientConnectionToken token = new NIClientConnectionToken(nextNumber++, random.nextLong());
		inUse.add(token);
		return token;
	}

	public static synchronized void returnToken(NIClientConnectionToken token)
	{
		inUse.remove(token);
	}

	public static synchronized int numTokensInUse()
	{
		return inUse.size();
	}

	public static Comparator getComparator()
	{
		return comparator;
	}

	public boolean equals(Object o)
	{
		return (o instanceof NIClientConnectionToken)
			&& ((NIClientConnectionToken) o).number == number
			&& ((NIClientConnectionToken) o).key == key;
	}

	public int hashCode()
	{
		// Folds the low 32 bits of the key into the number, which is consistent with equals
		// comparing both fields.
		return number ^ (int) key;
	}

	public String toString()
	{
		return "NIClientConnectionToken#" + number;
	}
}
