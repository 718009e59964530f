package rsCopyServices;

/**
 * Stand-in for the states of a volume, one "key=value" string each.
 */
public class wbCsTierOneVolumeStates extends wbCsFields
{
	public boolean fromStringArray(String[] states)
	{
		if (states == null)
			return false;
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < states.length; i++)
			sb.append(states[i]).append(';');
		return fromString(sb.toString());
	}

	public boolean isFlashCopyIamACopy()
	{
		return getBoolean("flashCopyTarget");
	}
}
