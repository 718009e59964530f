package com.ibm.storage.ess.ni.results;

/**
 * A query result that carries the information codes a storage unit returned.
 */
public abstract class NIStatusImpl extends NIResultImpl
{
	private static final long serialVersionUID = 1L;

	private int[] information;

	/**
	 * A single information code; the query succeeded when the code is 0.
	 */
	protected NIStatusImpl(int information, long code)
	{
		// Success follows the code alone: code 0 is success and any other code is failure.
		this(new int[] { information }, code, code == 0);
	}

	protected NIStatusImpl(int[] information, long code, boolean successful)
	{
		super(successful, code);
		// Null information becomes an empty array, so getRawData then returns zero bytes.
		this.information = information == null ? new int[0] : information;
	}

	/**
	 * The information codes, four bytes each, high byte first.
	 */
	public byte[] getRawData()
	{
		byte[] data = new byte[information.length * 4];
		for (int i = 0; i < information.length; i++) {
			for (int b = 0; b < 4; b++) {
				// The unsigned shift and the byte cast keep one byte per step: 0x0A0B0C0D yields
				// 0A 0B 0C 0D.
				data[i * 4 + b] = (byte)(information[i] >>> (24 - 8 * b));
			}
		}
		return data;
	}
}
