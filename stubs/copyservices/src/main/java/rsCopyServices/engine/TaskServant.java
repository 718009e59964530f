package rsCopyServices.engine;

import org.omg.CORBA.portable.ObjectImpl;

import rsCopyServices.rsTask;

/**
 * Stand-in for a copy-services task: what the client defines, and the statuses the engine
 * writes when it has run it.
 */
public class TaskServant extends ObjectImpl implements rsTask
{
	String name = "";
	int type = -1;
	int[] options = new int[0];
	String sourceSequence;
	int sourceLss = -1;
	int[] sourceVolumes = new int[0];
	String targetSequence;
	int targetLss = -1;
	int[] targetVolumes = new int[0];
	String conduitSequence;
	int conduitLss = -1;
	String[] sourcePorts;
	String[] targetPorts;
	int session = -1;
	int cgInterval;
	int xdcInterval;
	int maxDrain;
	String[] subordinateSequences = new String[0];
	String masterSequence;
	String querySequence;
	int queryLss = -1;

	volatile String[] textStatus;
	volatile int responseInt;

	public String[] _ids()
	{
		return new String[] { "IDL:rsCopyServices/rsTask:1.0" };
	}

	public String getName()
	{
		return name;
	}

	public void updateName(String name, String description)
	{
		this.name = name;
	}

	public void updateType2(int type)
	{
		this.type = type;
	}

	public void updateTaskOptions(int[] options)
	{
		this.options = options == null ? new int[0] : options.clone();
	}

	public void defineSource(String sequence, int lss, int[] volumes, int ssid)
	{
		sourceSequence = sequence;
		sourceLss = lss;
		sourceVolumes = volumes == null ? new int[0] : volumes.clone();
	}

	public void defineTarget(String sequence, int lss, int[] volumes, int ssid)
	{
		targetSequence = sequence;
		targetLss = lss;
		targetVolumes = volumes == null ? new int[0] : volumes.clone();
	}

	public void defineSource2(String sequence, long wwnn, int lss, int[] volumes, int ssid)
	{
		defineSource(sequence, lss, volumes, ssid);
	}

	public void defineTarget2(String sequence, long wwnn, int lss, int[] volumes, int ssid)
	{
		defineTarget(sequence, lss, volumes, ssid);
	}

	public void defineConduitInfo(String sequence, int lss)
	{
		conduitSequence = sequence;
		conduitLss = lss;
	}

	public void definePaths(String[] sourcePorts, String[] targetAddresses)
	{
		this.sourcePorts = sourcePorts;
		this.targetPorts = targetAddresses;
	}

	public int getSourceLogicalAddress()
	{
		return sourceLss;
	}

	public int getTargetLogicalAddress()
	{
		return targetLss;
	}

	public String getSourcePhysicalControlUnit()
	{
		return sourceSequence;
	}

	public String getTargetPhysicalControlUnit()
	{
		return targetSequence;
	}

	public String[] getTextStatus()
	{
		return textStatus;
	}

	public int getResponseInt()
	{
		return responseInt;
	}

	public void updateSession(int session, int begin, int end)
	{
		this.session = session;
	}

	public void updateAsyncPPRCInfo(int session, int cgInterval, int xdcInterval, int maxDrain,
		String masterSequence, int count, int[] masterSSIDs, int[] subordinateSSIDs,
		String[] subordinateSequences, int lss)
	{
		this.session = session;
		this.cgInterval = cgInterval;
		this.xdcInterval = xdcInterval;
		this.maxDrain = maxDrain;
		this.masterSequence = masterSequence;
		this.subordinateSequences = new String[Math.max(count, 0)];
		System.arraycopy(subordinateSequences, 0, this.subordinateSequences, 0, this.subordinateSequences.length);
		this.querySequence = masterSequence;
		this.queryLss = lss;
	}

	public void updateSubordinateAsyncPPRCInfo(int session, int lss, String subordinateSequence, String masterSequence)
	{
		this.session = session;
		this.querySequence = subordinateSequence;
		this.queryLss = lss;
		this.masterSequence = masterSequence;
	}

	public void updateXDCQuery(String sequence, int lss, int session)
	{
		this.querySequence = sequence;
		this.queryLss = lss;
		this.session = session;
	}

	public void updateAsyncPPRCQuery(String sequence, int lss)
	{
		this.querySequence = sequence;
		this.queryLss = lss;
	}

	boolean hasOption(int option)
	{
		for (int i = 0; i < options.length; i++)
			if (options[i] == option)
				return true;
		return false;
	}
}
