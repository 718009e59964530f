package rsCopyServices;

/**
 * Stand-in for the copy-services helper functions. On a 2105, LSSs 0x00-0x0F are CKD and
 * 0x10-0x1F fixed block.
 */
public final class wbCsUtil
{
	private wbCsUtil()
	{
	}

	public static boolean isLSSCKD(int lss)
	{
		return lss >= 0 && lss < 0x10;
	}

	public static boolean isLSSFixedBlock(int lss)
	{
		return lss >= 0x10 && lss < 0x20;
	}

	public static String trimLeadingZeros(String s)
	{
		int i = 0;
		while (i < s.length() - 1 && s.charAt(i) == '0')
			i++;
		return s.substring(i);
	}
}
