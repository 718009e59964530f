/*
 * Expands [[...]] directives inside property values: IF/ELIF/ELSE/END (or ENDIF) blocks choose
 * which text survives, and OLDVER/NEWVER are replaced by version strings. Block conditions compare
 * the old and new version strings, or test whether files exist under kit and destination
 * directories. An instance holds the properties, wizard, versions and directories, and its
 * instance methods pass these fields to the static methods. parseProperties calls
 * getPropertyParsed for each key, which reads the raw value and runs it through
 * parseConditionalString; keys whose expanded value is blank are left out. The other helpers
 * split, merge, compare and match dotted version strings, and list, filter, sort and copy property
 * names.
 */
package com.ibm.itcins.ica1.utils;

import com.installshield.util.FileUtils;
import com.installshield.util.rex.Rex;
import com.installshield.wizard.Wizard;

import java.io.File;
import java.text.ParseException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public class ConditionalParser
	{
	/**
	 * Default number of version fields: splitVersion pads to at least this many, and mergeVersion
	 * uses it when given a length of zero or less.
	 */
	public static final int NRFIELDS=4;

	/**
	 * Per-instance inputs that the instance wrappers pass to the static parsing methods; set
	 * through the constructors or the setters.
	 */
	private Properties propobj=null;
	private Wizard wizard=null;

	private String oldVersionString=null;
	private String newVersionString=null;
	private String dstDirectory=null;
	private String kitDirectory=null;
	/**
	 * When null or empty, EXISTONKIT and EXISTONKITDIF look only in kitDirectory.
	 */
	private String kitAltDirectory=null;

	/**
	 * Condition codes for the word that follows IF or ELIF (after an optional NOT).
	 */
	private final static int PARSE_OLDVERIN=1;
	private final static int PARSE_NEWVERIN=2;
	private final static int PARSE_EXISTONKIT=3;
	private final static int PARSE_EXISTONDST=4;
	private final static int PARSE_EXISTONKITDIF=5;
	private final static int PARSE_DWNGRADE=6;
	private final static int PARSE_SAMEVERSION=7;
	private final static int PARSE_UPGRADE=8;
	private final static int PARSE_TRUE=9;
	private final static int PARSE_FALSE=10;
	private final static int PARSE_OLDVERLT=11;
	private final static int PARSE_OLDVERLE=12;
	private final static int PARSE_OLDVEREQ=13;
	private final static int PARSE_OLDVERGE=14;
	private final static int PARSE_OLDVERGT=15;
	private final static int PARSE_EMPTYSTRING=16;

	/**
	 * Block-structure codes; evaluation treats every key below PARSE_OLDVER as block structure.
	 */
	private final static int PARSE_IF=51;
	private final static int PARSE_ELIF=52;
	private final static int PARSE_ELSE=53;
	private final static int PARSE_END=54;

	/**
	 * Placeholder codes; any key >= PARSE_OLDVER is handled as text substitution, so new
	 * placeholders must stay numbered at or above these.
	 */
	private final static int PARSE_OLDVER=101;
	private final static int PARSE_NEWVER=102;



	/**
	 * Lists CheckExtFile, which parseConditionalString calls for EXISTONKITDIF.
	 */
	public static String[] involvedClasses( )
		{
		return new String[] {
			CheckExtFile.class.getName()
			};
		}



	public ConditionalParser()
		{
		super();
		}	// public ConditionalParser()



	public ConditionalParser(
		Properties      properties,
		Wizard	wiz,
		String  oldVersion,
		String  newVersion,
		String  dstDir,
		String  kitDir,
		String  kitAltDir)
		{
		super();

		propobj=properties;
		wizard=wiz;

		oldVersionString=oldVersion;
		newVersionString=newVersion;
		dstDirectory=dstDir;
		kitDirectory=kitDir;
		kitAltDirectory=kitAltDir;
		}



	/**
	 * Leaves kitAltDirectory null, so only kitDir is searched for kit files.
	 */
	public ConditionalParser(
		Properties      properties,
		Wizard	wiz,
		String  oldVersion,
		String  newVersion,
		String  dstDir,
		String  kitDir)
		{
		super();

		propobj=properties;
		wizard=wiz;

		oldVersionString=oldVersion;
		newVersionString=newVersion;
		dstDirectory=dstDir;
		kitDirectory=kitDir;
		}



	public void setProperties(Properties prop)
		{
		propobj=prop;
		}



	public Properties getProperties()
		{
		return propobj;
		}



	public void setWizard(Wizard wiz)
		{
		wizard=wiz;
		}



	public Wizard getWizard()
		{
		return wizard;
		}



	public void setOldVer(String verStr)
		{
		oldVersionString=verStr;
		}



	public void setOldVer(int[] verArray)
		{
		oldVersionString=mergeVersion(verArray,ConditionalParser.NRFIELDS);
		}



	public String getOldVer()
		{
		return oldVersionString;
		}



	public void setNewVer(String verStr)
		{
		newVersionString=verStr;
		}



	public void setNewVer(int[] verArray)
		{
		newVersionString=mergeVersion(verArray,ConditionalParser.NRFIELDS);
		}



	public String getNewVer()
		{
		return newVersionString;
		}



	public void setDstDir(String dir)
		{
		dstDirectory=dir;
		}



	public String getDstDir()
		{
		return dstDirectory;
		}



	public void setKitDir(String dir)
		{
		kitDirectory=dir;
		}



	public String getKitDir()
		{
		return kitDirectory;
		}



	public void setKitAltDir(String dir)
		{
		kitAltDirectory=dir;
		}



	public String getKitAltDir()
		{
		return kitAltDirectory;
		}



	/**
	 * Parses a dotted version into max(lngth, NRFIELDS) slots prefilled with padWith; the result
	 * has max(lngth, fields read) entries. Example: ("5.1",4,0) gives {5,1,0,0} and ("5.1",2,-1)
	 * gives {5,1}. A null version counts as empty, so ("",4,0) gives {0,0,0,0}.
	 */
	public static
	int[] splitVersion(
		String	version,
		int		lngth,
		int		padWith)
		throws NumberFormatException
		{
		if ( version==null )
			version="";

		version=version.trim()	;

		// A negative pad becomes Integer.MAX_VALUE, so missing fields compare above any real
		// value; checkVersionMatch uses this for upper bounds.
		if ( padWith<0 )
			padWith=Integer.MAX_VALUE;

		int n=ConditionalParser.NRFIELDS;

		if ( lngth>n )
			n=lngth;
		
		int wrk[]=new int[n];

		int i;

		for ( i=0; i < n; i++ )
			wrk[i]=padWith;

		StringTokenizer st=new StringTokenizer(version,".");

		// Tokens past n are ignored without error.
		for ( i=0; st.hasMoreTokens() && i < n ; i++ )
			{
			// Sentinel: if parseInt fails, the -1 stays and the check below rejects the token,
			// just as it rejects a parsed negative value.
			wrk[i]=-1;

			try
				{
				wrk[i]=Integer.parseInt(st.nextToken().trim());
				}
			catch ( NumberFormatException nfe )
				{
				}

			if ( wrk[i] < 0 )
				throw new NumberFormatException("Wrong version format: "+version);
			}

		if ( i>lngth )
			lngth=i;

		int[] result=new int[lngth];

		System.arraycopy(wrk,0,result,0,lngth);

		return result;
		}	// public static int[] splitVersion(String version, int lngth, int padWith)



	public static String mergeVersion(
		int[]	versionArray,
		int		lngth)
		{
		String  result="";

		if ( versionArray==null )
			return null;

		if ( lngth<=0 )
			lngth=ConditionalParser.NRFIELDS;

		int     n=versionArray.length;

		while ( n>lngth && versionArray[n-1]==0 )
			n--;

		if ( n<lngth )
			n=lngth;

		for ( int i=0; i < n; i++ )
			result+=( result.length()>0 ? ".":"" )
				+ (i<versionArray.length ? Integer.toString(versionArray[i]):"0");

		return result;
		}	// public static String mergeVersion(int[] versionArray, int lngth)



	/**
	 * Returns true when version falls within any comma-separated entry of validList. Each entry is
	 * either one version or "lo-hi". A null or blank version or list also returns true. A
	 * malformed entry throws NumberFormatException.
	 */
	public static boolean checkVersionMatch(
		String  version,
		String  validList)
		throws NumberFormatException
		{
		if ( version==null || version.trim().length()==0 || validList==null || validList.trim().length()==0 )
			return true;

		int     n=ConditionalParser.NRFIELDS;
		int     i;

		int[]   vers=ConditionalParser.splitVersion(version,n,0);

		StringTokenizer st=new StringTokenizer(validList.trim()	,","	);

		while ( st.hasMoreTokens() )
			{
			String  vvv1=st.nextToken().trim();
			int     poz=vvv1.indexOf("-");
			String  vvv2;

			// A single version is its own range; its upper bound is padded with MAX_VALUE, so the
			// entry "5.1" matches every version starting 5.1.
			if ( poz<0 )
				vvv2=vvv1;
			else
				{
				vvv2=vvv1.substring(poz+1).trim();
				vvv1=vvv1.substring(0,poz).trim();
				}

			// An empty bound opens that side: "-5.1" parses its low end "" as {0,0,0,0}, and
			// "5.0-" makes every high field MAX_VALUE.
			int[]   vvvL1=ConditionalParser.splitVersion(vvv1,n,0);
			int[]   vvvL2=ConditionalParser.splitVersion(vvv2,n,-1);

			boolean match=true;

			// Field-by-field lower-bound test: stops at the first field above the bound (still a
			// match), and fails at the first field below it. Example: 5.1.2 against 5.0-5.1 passes
			// at field 1 (1>0), then passes the upper test at field 2 (2<MAX_VALUE).
			for ( i=0; i < n && vers[i] <= vvvL1[i]; i++ )
				if ( vers[i] < vvvL1[i] )
					{
					match=false;
					break;
					}

			if ( match )
				for ( i=0; i < n && vers[i] >= vvvL2[i]; i++ )
					if ( vers[i] > vvvL2[i] )
						{
						match=false;
						break;
						}

			if ( !match )
				continue;
			
			// If here => match
			return true;
			}	// while ( st.hasMoreTokens() )
			
		// If here => no match
		return false;
		}	// public static boolean checkVersionMatch(String version, String validList)



	public static
	int compareVersions(
		String version1,
		String version2)
		throws NumberFormatException
		{
		if ( ( version1==null ) || ( version2==null ) )
			return 0;

		int[] v1Array=ConditionalParser.splitVersion(version1,ConditionalParser.NRFIELDS,0);
		int[] v2Array=ConditionalParser.splitVersion(version2,ConditionalParser.NRFIELDS,0);

		int n1=v1Array.length;
		int n2=v2Array.length;

		int n=n1>n2 ? n1:n2;

		for ( int i=0; i < n; i++ )
			{
			int v1Field=i<n1 ? v1Array[i]:0;
			int v2Field=i<n2 ? v2Array[i]:0;

			if ( v1Field<v2Field )
				return -1;

			if ( v1Field>v2Field )
				return 1;
			}

		return 0;
		}	// public static int compareVersions(String version1, String version2)



	/**
	 * Exact, case-sensitive search that returns the first index or -1; parseConditionalString
	 * upper-cases words before calling it.
	 */
	public static
	int locateString(
		String	val,
		String[]	array)
		{
		int n=array.length;
		
		for ( int i=0; i < n; i++ )
			if ( val.equals(array[i]) )
				return i;
				
		return -1;
		}	// public static int locateString( String val, String[] array )



	public static
	int locateStringIgnoreCase(
		String      val,
		String[]	array)
		{
		int n=array.length;

		for ( int i=0; i < n; i++ )
			if ( val.equalsIgnoreCase(array[i]) )
				return i;

		return -1;
		}	// public static int locateStringIgnoreCase( String val, String[] array )



	/**
	 * Works in two passes. The first pass finds every [[...]] pair, classifies it and checks its
	 * syntax. The second pass copies the text between directives, applies the block logic and
	 * substitutes placeholders. Example with old "5.0" and new "5.1": "[[IF UPGRADE]]u[[ELIF
	 * SAMEVERSION]]s[[ELSE]]d[[END]]" yields "u". Error offsets point at the directive's "[[".
	 */
	public static
	String parseConditionalString(
		String	source,
		Wizard		wiz,
		String		oldVersion,
		String		newVersion,
		String		dstDir,
		String		kitDir,
		String		kitAltDir
		) 
		throws ParseException
		{
		if ( source==null )
			return null;

		// Parallel arrays: a keyword and its code share an index. ENDIF, VERIN, EMPTYSTR and the
		// VERxx forms are aliases, and the VERxx tests compare the old version.
		String[] keywords={"IF","ELIF","ELSE","END","ENDIF","VERIN","OLDVERIN","NEWVERIN","VERLT","VERLE","VEREQ","VERGE","VERGT","EMPTYSTRING","EMPTYSTR","EXISTONKIT","EXISTONDST","EXISTONKITDIF","DWNGRADE","SAMEVERSION","UPGRADE","TRUE","FALSE","OLDVER","NEWVER"};
		int[]    keyvals={PARSE_IF,PARSE_ELIF,PARSE_ELSE,PARSE_END,PARSE_END,PARSE_OLDVERIN,PARSE_OLDVERIN,PARSE_NEWVERIN,PARSE_OLDVERLT,PARSE_OLDVERLE,PARSE_OLDVEREQ,PARSE_OLDVERGE,PARSE_OLDVERGT,PARSE_EMPTYSTRING,PARSE_EMPTYSTRING,PARSE_EXISTONKIT,PARSE_EXISTONDST,PARSE_EXISTONKITDIF,PARSE_DWNGRADE,PARSE_SAMEVERSION,PARSE_UPGRADE,PARSE_TRUE,PARSE_FALSE,PARSE_OLDVER,PARSE_NEWVER};

		StringBuffer result=new StringBuffer();

		// Directive arrays hold maxcond entries; the level arrays hold maxcond/2, with level 0
		// being the top level.
		final int maxcond=32;

		// begkey is the offset of "[["; endkey is the offset just past "]]"; keyparam is the
		// remaining argument in its original case.
		int[]        begkey=new int[maxcond];
		int[]        endkey=new int[maxcond];
		int[]        keykey=new int[maxcond];
		boolean[]    keynot=new boolean[maxcond];
		int[]        condkey=new int[maxcond];
		String[]    keyname=new String[maxcond];
		String[]    condname=new String[maxcond];
		String[]    keyparam=new String[maxcond];

		int p;
		int k;
		int l;
		int i;
		int j;
		int m;
		int n=source.length();

		// parse out individual conditionals keys
		m=p=0;

		while ( p<n )
			{
			k=source.indexOf("[["	,p)	;
			l=source.indexOf("]]"	,p)	;

			if ( k<0&&l<0 )
				break;

			// Directives cannot span unbalanced brackets: "[[" with no later "]]", or a "]]"
			// before the next "[[", is an error.
			if ( k>=0&&l<0 )
				throw new ParseException("Missing ]] after [[",k);

			if ( l>=0&&( k<0||k>l ) )
				throw new ParseException("Encountered ]] without [[",l);

			p=l+2;
			begkey[m]=k;
			endkey[m]=l+2;

			String str=source.substring(k+2,l).trim();

			// With a wizard, the inner text is resolved through its services before the keyword is
			// read, so conditions see resolved values.
			if ( wiz!=null )
				str=wiz.getServices().resolveString(str);

			String strUp=str.toUpperCase();

			i=strUp.indexOf(" "	);

			if ( i<0 )
				i=strUp.length();

			// strUp and str are cut at the same offset to keep them aligned, so the uppercase copy
			// selects keywords while str keeps file names as written.
			String str1Up=strUp.substring(0,i);
			strUp=strUp.substring(i).trim();
			str=str.substring(i).trim();

			i=ConditionalParser.locateString(str1Up,keywords);

			// An unknown word keeps -1, which reaches the default branch below and throws "Invalid
			// key".
			if ( i>=0 )
				i=keyvals[i];

			keykey[m]=i;
			keyname[m]=str1Up;

			keyparam[m]=str;

			switch ( i )
				{
				case PARSE_IF:
				case PARSE_ELIF:
					{
					keynot[m]=false;

					j=strUp.indexOf(" "	);

					if ( j<0 )
						j=strUp.length();

					String str2Up=strUp.substring(0,j);

					strUp=strUp.substring(j).trim();
					str=str.substring(j).trim();

					// An optional NOT comes before the condition word and is applied after
					// evaluation.
					if ( str2Up.equalsIgnoreCase("NOT") )
						{
						keynot[m]=true;

						j=strUp.indexOf(" "	);

						if ( j<0 )
							j=strUp.length();

						str2Up=strUp.substring(0,j);

						strUp=strUp.substring(j).trim();
						str=str.substring(j).trim();
						}

					j=ConditionalParser.locateString(str2Up,keywords);

					if ( j>=0 )
						j=keyvals[j];

					condkey[m]=j;
					condname[m]=str2Up;
					keyparam[m]=str;

					switch ( j )
						{
						// These conditions need an argument (a version, version list or file
						// name).
						case PARSE_OLDVERIN:
						case PARSE_NEWVERIN:
						case PARSE_EXISTONKIT:
						case PARSE_EXISTONDST:
						case PARSE_EXISTONKITDIF:
						case PARSE_OLDVERLT:
						case PARSE_OLDVERLE:
						case PARSE_OLDVEREQ:
						case PARSE_OLDVERGE:
						case PARSE_OLDVERGT:
							if ( str.length()==0 )
								throw new ParseException("Invalid syntax for "	+str1Up	+( keynot[m] ? " NOT ":" "	)+str2Up ,k);

							break;

						// These conditions compare the two configured versions and take no
						// argument.
						case PARSE_DWNGRADE:
						case PARSE_SAMEVERSION:
						case PARSE_UPGRADE:
							if ( str.length()>0 )
								throw new ParseException("Invalid syntax for "	+str1Up	+( keynot[m] ? " NOT ":" "	)+str2Up ,k);

							break;

						// These conditions accept any trailing text; EMPTYSTRING tests it, and
						// TRUE and FALSE ignore it.
						case PARSE_TRUE:
						case PARSE_FALSE:
						case PARSE_EMPTYSTRING:
							break;

						default:
							throw new ParseException("Invalid key "	+str1Up	+( keynot[m] ? " NOT ":" "	)+str2Up ,k);
						}	// switch (j)

					break;
					}	// case PARSE_IF/ELIF

				// ELSE, END and the placeholders take no argument.
				case PARSE_ELSE:
				case PARSE_END:
				case PARSE_OLDVER:
				case PARSE_NEWVER:
					if ( str.length()>0 )
						throw new ParseException("Invalid syntax for "	+str1Up ,k);

					break;

				default:
					throw new ParseException("Invalid key "	+str1Up ,k);
				}	// switch (i)

			m++;
			}	// while ( p<n )

		// evaluate the parsed keys and build the result

		int     level=0;
		// possrc is the end of the last consumed directive. keep[level] says whether text at the
		// current nesting level is emitted; wastrue[level] says whether a branch at that level was
		// already taken. Level 0 is always kept.
		int     possrc=0;
		boolean[] keep=new boolean[maxcond/2];
		boolean[] wastrue=new boolean[maxcond/2];

		keep[0]=true;
		wastrue[0]=true;

		boolean latestWasElse=false;

		for ( i=0; i<m; i++ )
			{
			// Text before this directive belongs to the state before it, so it is emitted using
			// keep[level] before the directive changes it.
			if ( begkey[i]>possrc && keep[level] )
				result.append(source.substring(possrc,begkey[i]));

			possrc=endkey[i];

			int     key=keykey[i];
			int     cond=condkey[i];
			boolean mustnegate=keynot[i];

			if ( key>=PARSE_OLDVER)
				{
				if ( keep[level] )
					switch ( key)
						{
						case PARSE_OLDVER:
							result.append(oldVersion);
							break;

						case PARSE_NEWVER:
							result.append(newVersion);
							break;
						}	// switch ( key)
				}
			else
				{
				// An ELIF, ELSE or END at level 0 has no open IF.
				if ( ( key==PARSE_ELIF || key==PARSE_ELSE || key==PARSE_END) && level<=0 )
					throw new ParseException(keyname[i]+" without IF",begkey[i]);

				// Rejects an ELIF or ELSE that comes right after an ELSE block directive.
				if ( ( key==PARSE_ELIF || key==PARSE_ELSE ) && latestWasElse )
					throw new ParseException(keyname[i]+" after ELSE",begkey[i]);

				latestWasElse=false;

				if ( key==PARSE_END )
					level--;
				else
				if ( key==PARSE_IF || key==PARSE_ELIF )
					{
					boolean musteval=true;

					if ( key==PARSE_IF )
						{
						level++;
						keep[level]=false;
						wastrue[level]=false;

						// An IF inside a discarded block is not evaluated, so its file and version
						// tests never run.
						if ( !keep[level-1] )
							musteval=false;
						}
					else
					if ( wastrue[level] || !keep[level-1] )
						musteval=false;

					// Reset first, so a skipped ELIF turns output off for the text after it.
					keep[level]=false;

					if ( musteval )
						{
						switch ( cond)
							{
							case PARSE_OLDVERIN:
								try
									{
									keep[level]=ConditionalParser.checkVersionMatch(oldVersion, keyparam[i]);
									}
								catch (Exception nfe)
									{
									throw new ParseException("Invalid version specification: "+source.substring(begkey[i],endkey[i]),begkey[i]);
									}

								break;

							case PARSE_NEWVERIN:
								try
									{
									keep[level]=ConditionalParser.checkVersionMatch(newVersion, keyparam[i]);
									}
								catch (Exception nfe)
									{
									throw new ParseException("Invalid version specification: "+source.substring(begkey[i],endkey[i]),begkey[i]);
									}

								break;

							case PARSE_EXISTONKIT:
							{
							try
							    {
							    String str1=null;
							    
							    // The alternate kit directory wins only if the file exists there;
							    // otherwise the path is built under kitDir.
							    if ( ( kitAltDir != null ) && ( kitAltDir.length() > 0 ) )
									{
									str1=FileUtils.createFileName(kitAltDir,keyparam[i]);

									if (str1 == null || str1.length() <= 0  || !(new File(str1).exists()) )
										str1=null;
									}

								if ( str1==null )
									str1=FileUtils.createFileName(kitDir,keyparam[i]);

								keep[level]=(str1!=null&&str1.length()>0)  && (new File(str1).exists());
								}
							catch (Exception e)
								{
								throw new ParseException("Exception at "+source.substring(begkey[i],endkey[i])+" : "+e.toString(),begkey[i]);
								}
							}

								break;

							case PARSE_EXISTONDST:
							{
							try
							    {
							    String str1=FileUtils.createFileName(dstDir,keyparam[i]);

								keep[level]=(str1!=null&&str1.length()>0) && (new File(str1).exists());
								}
							catch (Exception e)
								{
								throw new ParseException("Exception at "+source.substring(begkey[i],endkey[i])+" : "+e.toString(),begkey[i]);
								}
							}

								break;

							case PARSE_EXISTONKITDIF:
							try
							    {
							    String str1=null;
							    
							    if ( ( kitAltDir!=null ) && ( kitAltDir.length() > 0 ) )
									{
									str1=FileUtils.createFileName(kitAltDir,keyparam[i]);

									if (str1 == null || str1.length() <= 0  || !(new File(str1).exists()) )
										str1=null;
									}

								if ( str1==null )
									str1=FileUtils.createFileName(kitDir,keyparam[i]);

								String str2=FileUtils.createFileName(dstDir,keyparam[i]);

								// Keeps the block when the returned flags have either bit of 0x22
								// set.
								keep[level]=(CheckExtFile.checkFilesPresent(str1,str2)&0x22)!=0;
								}
							catch (Exception e)
								{
								throw new ParseException("Exception at "+source.substring(begkey[i],endkey[i])+" : "+e.toString(),begkey[i]);
								}

								break;

							case PARSE_DWNGRADE:
								try
									{
									// The two versions are compared new against old, so a new
									// version below the old one counts as a downgrade.
									keep[level]= ConditionalParser.compareVersions(newVersion, oldVersion)<0;
									}
								catch (Exception nfe)
									{
									throw new ParseException("Invalid version specification: "+source.substring(begkey[i],endkey[i]),begkey[i]);
									}

								break;

							case PARSE_SAMEVERSION:
								try
									{
									keep[level]=ConditionalParser.compareVersions(newVersion, oldVersion)==0;
									}
								catch (Exception nfe)
									{
									throw new ParseException("Invalid version specification: "+source.substring(begkey[i],endkey[i]),begkey[i]);
									}

								break;

							case PARSE_UPGRADE:
								try
									{
									keep[level]=ConditionalParser.compareVersions(newVersion, oldVersion)>0;
									}
								catch (Exception nfe)
									{
									throw new ParseException("Invalid version specification: "+source.substring(begkey[i],endkey[i]),begkey[i]);
									}

								break;

							case PARSE_TRUE:
								keep[level]=true;

								break;

							case PARSE_FALSE:
								keep[level]=false;

								break;

							case PARSE_OLDVERLT:
								try
									{
									keep[level]=ConditionalParser.compareVersions(oldVersion,keyparam[i])<0;
									}
								catch (Exception nfe)
									{
									throw new ParseException("Invalid version specification: "+source.substring(begkey[i],endkey[i]),begkey[i]);
									}

								break;

							case PARSE_OLDVERLE:
								try
									{
									keep[level]=ConditionalParser.compareVersions(oldVersion,keyparam[i])<=0;
									}
								catch (Exception nfe)
									{
									throw new ParseException("Invalid version specification: "+source.substring(begkey[i],endkey[i]),begkey[i]);
									}

								break;

							case PARSE_OLDVEREQ:
								try
									{
									keep[level]=ConditionalParser.compareVersions(oldVersion,keyparam[i])==0;
									}
								catch (Exception nfe)
									{
									throw new ParseException("Invalid version specification: "+source.substring(begkey[i],endkey[i]),begkey[i]);
									}

								break;

							case PARSE_OLDVERGE:
								try
									{
									keep[level]=ConditionalParser.compareVersions(oldVersion,keyparam[i])>=0;
									}
								catch (Exception nfe)
									{
									throw new ParseException("Invalid version specification: "+source.substring(begkey[i],endkey[i]),begkey[i]);
									}

								break;

							case PARSE_OLDVERGT:
								try
									{
									keep[level]=ConditionalParser.compareVersions(oldVersion,keyparam[i])>0;
									}
								catch (Exception nfe)
									{
									throw new ParseException("Invalid version specification: "+source.substring(begkey[i],endkey[i]),begkey[i]);
									}

								break;

							case PARSE_EMPTYSTRING:
								// Because the directive text was resolved through the wizard (when
								// one is given), this tests the resolved argument. It is empty
								// when nothing follows, or when the argument is a pair of double
								// or single quotes.
								keep[level]=keyparam[i].equals("")||keyparam[i].equals("\"\"")||keyparam[i].equals("''");
								break;

							default:
								throw new ParseException("Unknown keyword: "+keyname[i]+" "+keyparam[i],begkey[i]);
							}	// switch (cond)

						// Negation is applied before wastrue is updated, so a taken NOT branch
						// blocks later ELIF and ELSE branches.
						if ( mustnegate )
							keep[level]=!keep[level];

						if ( keep[level] )
							wastrue[level]=true;
						}	// if ( musteval )
					}	// if ( key==PARSE_IF || key==PARSE_ELIF )
					else
				if ( key==PARSE_ELSE )
					{
					latestWasElse=true;
					// ELSE is kept only when the enclosing block is kept and no earlier branch at
					// this level was taken.
					keep[level]=keep[level-1]&&!wastrue[level];

					if ( keep[level] )
						wastrue[level]=true;
					}
				}	// else ( key<PARSE_OLDVER )

			}	// for ( i=0; i<m; i++ )

		// Trailing text after the last directive follows the final state; an IF left open still
		// throws below.
		if ( possrc<n && keep[level] )
			result.append(source.substring(possrc,n));

		if ( level!=0 )
			throw new ParseException("Missing ENDIF",n);

		return result.toString();
		}	// public static String parseConditionalString(String source, Wizard wiz, String oldVersion, String newVersion, String dstDir, String kitDir, String kitAltDir)



	/**
	 * Returns null when the key or the properties are null; otherwise the lookup includes default
	 * properties.
	 */
	public static
	String getProperty(
		String  key,
		Properties propobj)
		{
		if ( key==null || propobj==null )
			return null;

		return propobj.getProperty(key);
		}	// public static String getProperty(String key, Properties propobj)



	public String getProperty(String key)
		{
		return ConditionalParser.getProperty(key,propobj);
		}	// public String getProperty(String key)



	/**
	 * Returns null when the key is missing, or when expansion leaves only whitespace, for example
	 * when every branch was false.
	 */
	public static
	String getPropertyParsed(
		String	key,
		Properties propobj,
		Wizard     wiz,
		String     oldVersion,
		String     newVersion,
		String     dstDir,
		String     kitDir,
		String		kitAltDir)
		throws ParseException
		{
		String source=ConditionalParser.getProperty(key,propobj);

		if ( source==null )
			return null;

		source=ConditionalParser.parseConditionalString(source,wiz,oldVersion,newVersion,dstDir,kitDir,kitAltDir);

		return source==null || source.trim().length()==0 ? null:source;
		} // public static String getPropertyParsed(String key, Properties propobj, Wizard wiz, String oldVersion, String newVersion, String dstDir, String kitDir, String kitAltDir)



	public String getPropertyParsed(String key)
		throws ParseException
		{
		return ConditionalParser.getPropertyParsed(key,propobj,wizard,oldVersionString,newVersionString,dstDirectory,kitDirectory,kitAltDirectory);
		}	// public String getPropertyParsed(String key)



	/**
	 * Returns the value of a "key = value" line, trimmed. Example: key "name" with "  name = abc "
	 * gives "abc", but "namex=1" gives null, because "x=1" does not start with "=". The match is
	 * case-sensitive.
	 */
	public static
	String getKeyFromLine(
		String key,
		String line)
		{
		if ( line==null || key==null )
			return null;

		line=line.trim();

		if ( !line.startsWith(key)) 
			return null;

		line=line.substring(key.length()).trim();

		if ( !line.startsWith("="))
			return null;

		return line.substring(1).trim();
		}	// public static String getKeyFromLine(String key, String line)



	/**
	 * Includes names from default properties, in no defined order; every key must be a String or
	 * the cast fails.
	 */
	public static
	Vector propertyNamesAsVector(Properties propobj)
		{
		if ( propobj==null )
			return null;

		Vector result=new Vector(); 
		Enumeration e=propobj.propertyNames();

		while ( e.hasMoreElements() )
			result.add((String)e.nextElement());

		return result;
		}	// public static Vector propertyNamesAsVector(Properties propobj)



	public
	Vector propertyNamesAsVector()
		{
		return ConditionalParser.propertyNamesAsVector(propobj);
		}	// public Vector propertyNamesAsVector()



	public static
	Vector filterVector(
		Vector  source,
		String  regexp)
		{
		if ( source==null )
			return null;

		// A missing pattern returns a shallow copy, not the original vector.
		if ( regexp==null || regexp.length()==0 )
			return (Vector)source.clone();

		Vector result=new Vector(); 
		int     i;
		int     n=source.size();

		for ( i=0; i<n; i++ )
			{
			String elem=(String)source.elementAt(i);
			try
				{
				// Elements that do not match, or that make Rex.matches throw, are left out.
				if ( Rex.matches(elem, regexp))
					result.add(elem);
				}
			catch ( Exception exc )
				{
				}
			}	// for ( i=0; i<n; i++ )

		return result;
		}	// public static Vector filterVector(Vector source, String regexp)



	/**
	 * Sorts in place in ascending order by a selection sort; nulls move to the front. Example:
	 * ["b",null,"a"] becomes [null,"b","a"], then [null,"a","b"].
	 */
	public static
	void sortStringVector(Vector vect)
		{
		if ( vect==null )
			return;

		int     nr=vect.size();

		if ( nr<=1 )
			return;

		int     i;
		int     crtPoz;
		String  crtVal;

		for ( i=0; i<nr-1; i++ )
			{
			crtVal=(String)vect.elementAt(i);
			crtPoz=i;

			for ( int j=i+1; j<nr; j++ )
				if ( crtVal!=null && ( vect.elementAt(j)==null || crtVal.compareTo((String)vect.elementAt(j))>0 ) )
					{
					crtVal=(String)vect.elementAt(j);
					crtPoz=j;
					}

			if ( crtPoz!=i )
				{
				vect.setElementAt(vect.elementAt(i),crtPoz);
				vect.setElementAt(crtVal,i);
				}
			}
		}	// public static void sortStringVector(Vector vect)



	/**
	 * Builds a flat copy with no defaults: values found through defaults are copied in, and null
	 * keys or keys without a value are skipped. A null key list means all names.
	 */
	public static Properties copyProperties(Properties sourceProperties, Vector allowedKeys)
		{
		if ( sourceProperties==null )
			return null;

		if ( allowedKeys==null )
			allowedKeys=ConditionalParser.propertyNamesAsVector(sourceProperties);

		Properties result=new Properties();

		for ( int i=0; i<allowedKeys.size(); i++ )
			{
			String key=(String)allowedKeys.elementAt(i);

			if ( key==null )
				continue;

			String value=sourceProperties.getProperty(key);

			if ( value==null )
				continue;

			result.setProperty(key,value);
			}	// for ( int i = 0; i < allowedKeys.size (); i++ )

		return result;
		}	// public static Properties copyProperties(Properties sourceProperties, Vector allowedKeys)



	/**
	 * Like copyProperties, but each value is expanded with this instance's versions and
	 * directories. Keys whose expanded value is blank are omitted, and the first ParseException
	 * stops the whole call.
	 */
	public Properties parseProperties(Vector allowedKeys)
		throws ParseException
		{
		if ( propobj==null )
			return null;

		if ( allowedKeys==null )
			allowedKeys=ConditionalParser.propertyNamesAsVector(propobj);

		Properties result=new Properties(); 

		for ( int i=0; i<allowedKeys.size(); i++ )
			{
			String key=(String)allowedKeys.elementAt(i);

			if ( key==null )
				continue;

			String value=getPropertyParsed(key);

			if ( value==null )
				continue;

			result.setProperty(key,value);
			}	// for ( int i=0; i<allowedKeys.size(); i++ )

		return result;
		}	// public Properties parseProperties(Vector allowedKeys)



	public Properties parseProperties()
		throws ParseException
		{
		return parseProperties(null);
		}	// public Properties parseProperties()

	}	// public class ConditionalParser
