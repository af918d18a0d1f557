package com.ibm.teamz.build.ant.jni;

import com.ibm.jzos.ZFile;
import com.ibm.jzos.ZFileException;
import com.ibm.jzos.ZUtil;
import com.ibm.teamz.build.ant.zos.exceptions.UndefinedRecordFormatException;

import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A ISPFStatistics is an object that describes the ISPF statistics of a member in a PDS.
 */
public class ISPFStatistics
{
    //
    // Constant definition section
    //
    private static final String EIGHT_SPACES = "        ";
    private static final String IBM_1047 = "IBM-1047";
    private static final String SHR_REUSE = "shr reuse";
    private static final int INITIAL_VERSION = 0x01;
    private static final int MAXIMUM_MOD = 0x63;
    private static final int ENTRY_LENGTH = 30;
    private static final int EIGHT = 8;

    private static final byte CENTURY_INDICATOR_1900 = (byte) 0x00;
    private static final byte CENTURY_INDICATOR_2000 = (byte) 0x01;

    private static final String TWO_SLASHES_AND_SINGLE_QUOTE = "//'";
    private static final String SINGLE_QUOTE = "'";
    
    // Statics
    private static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("EEE MMM d HH:mm:ss z yyyy");

	// Native methods
    private native int updatePdsDirectory(byte[] member, byte[] dd, byte[] user_data);
    
	private native int getPdsDirectory(byte[] dd, byte[] bldl_bfr);
    
    // Instance variables
    private String dataSet;
    private String member;
    private int version = INITIAL_VERSION;
    private int mod;
    
    private byte flags;
    // A zero creation date means unset: the first modification
    // date that is set is then also used as the creation date.
    private Date creationDate = new Date(0L);
    
    private Date modificationDate = (Date)(creationDate.clone());
    private int currentLines;
    private int initialLines;
    private int modifiedLines;
    private String userid = ZUtil.getCurrentUser();

    @Override
    public String toString() {
        return "ISPF Statistics:" + member + " " + version + "." + mod
                + " Created: " + DATE_FORMAT.format(creationDate)
                + " Last Modified: " + DATE_FORMAT.format(modificationDate)
                + " Current Lines: " + currentLines
                + " Initial Lines: " + initialLines
                + " Modified Lines: " + modifiedLines
                + " Userid: " + userid;
    }

    /**
     * Version
     * 
     * @param v ISPF Version
     */
    public void setVersion(int v)
    {
    	this.version=v;
    }
    
    /**
     * Mod
     * 
     * @return int ISPF Mod
     */
    public int getMod()
    {
    	return this.mod;
    }
    
    public void setMod(int mod)
    {
    	this.mod=mod;
    }
    
    /**
     * Flags
     * 
     * @return byte ISPF Flags
     */
    public byte getFlags()
    {
    	return this.flags;
    }

	public int getVersion() {
		return version;
	}

	public void setFlags(byte flags) {
		this.flags = flags;
	}

    public Date getCreationDate() {
        return creationDate;
    }

    /**
     * setCreationDate
     * 
     * @param creationDate date to set as creation date	
     */
    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public Date getModificationDate() {
        return modificationDate;
    }
    
    
    
    /**
     * setModificationDate
     * 
     * @param modificationDate date to set as modification date.  
     * If the creation date is not set, that is, if the creation date is zero, 
     * then setModificationDate will set the creation date to this same date.
     */
    public void setModificationDate(Date modificationDate) {
        this.modificationDate = modificationDate;
        if (this.getCreationDate().equals(new Date(0L))) {
            this.setCreationDate(modificationDate);
        }
    }

    public int getCurrentLines() {
        return currentLines;
    }

    public void setCurrentLines(int currentLines) {
        this.currentLines = currentLines;
    }

    public int getInitialLines() {
        return initialLines;
    }
    
    public void setInitialLines(int initialLines) {
        this.initialLines = initialLines;
    }

    /**
     * Return the number of lines modified.
     * 
     * @return int Modified lines
     */
    public int getModifiedLines() {
        return modifiedLines;
    }

    /**
     * setModifiedLines
     * 
     * @param modifiedLines int to set as modified lines
     */
    public void setModifiedLines(int modifiedLines) {
        this.modifiedLines = modifiedLines;
    }

    public String getUserId() {
        return userid;
    }

    public void setUserId(String userId) {
        this.userid = userId;
    }

    /**
     * Return the name of the PDS containing the member associated with this statistics.
     * 
     * @return String Name of PDS
     */
    public String getDataSet() {
        return dataSet;
    }
    
    public void setDataSet(String dataSet) {
        this.dataSet = dataSet;
    }

    public String getMember() {
        return member;
    }
    
    public void setMember(String member) {
        this.member = member;
    }

    public ISPFStatistics() {
        // Do nothing.
        // Use init() to perform an initialization that might fail. 
        return;
    }

	/**
	 * Create an ISPF statistics object for a data set and member without using SSI.
	 * 
	 * This constructor performs a BLDL to retrieve the statistics, so if BLDL fails for any
	 * reason an Exception will be thrown.
	 * 
	 * @param dataSet Fully qualified DSN containing data set
	 * @param member Member name
	 * @throws Exception - if the BLDL fails
	 */
    public ISPFStatistics(String dataSet, String member) throws Exception {
    	this(dataSet, member, false);
    }
    
	/**
	 * If ssi is false, create an ISPF statistics object for a data set and member without using SSI.
	 * If ssi is true, create an ISPF statistics object for a data set and member whose modification
	 * date is taken from the SSI timestamp.
	 * 
	 * This constructor performs a BLDL to retrieve the statistics, so if BLDL fails for any
	 * reason an Exception will be thrown.
	 * 
	 * @param dataSet Fully qualified DSN containing data set
	 * @param member Member name (null is allowed)
	 * @param ssi If true - the modification date is read from the SSI timestamp
	 * @throws Exception - if the member cannot be opened, has an unexpected record format, or the BLDL fails
	 */
    public ISPFStatistics(String dataSet, String member, boolean ssi) throws Exception {
    	//use the no-arg constructor, which defaults some fields
        this();
        this.dataSet = dataSet;
        if (member != null) {        	
        	// Locale.US keeps the upper-casing free of locale-specific rules, so the name matches
        	// the directory entry.
        	this.member = member.toUpperCase(Locale.US); //member names must be upper case
        }
        //Now try to initialize - this will throw an Exception if it fails
        try {
        	// Reads the member's directory entry; on any failure the object is not returned to the
        	// caller.
        	init(ssi);
        } catch (Exception e) {
        	throw e;        
        }
    }
    
	// Return byte hex
	// Note: myInt MUST BE < 100 OR ELSE results are unpredictable
	private static byte getPackedDecimal(int myInt) {
	    // Put the tens digit in the high nibble
	    // Put the units digit in the low nibble
		// Packs a value of 0..99 as two BCD digits, e.g. 45 becomes 0x45.
		return (byte) (((myInt / 10) << 4 | (myInt % 10)) & 0xFF);
	}

	// Lame parser, converts packed decimal back into an integer
	// this will cast the return as an unsigned int.
	private static int parsePackedDecimal(byte getMe) {
		// High nibble
		int macroBits = (getMe & 0xF0) >> 4;
		int microBits = (getMe & 0x0F);
		// Reverses getPackedDecimal, e.g. 0x45 gives 4*10+5 = 45. With a single digit shifted into
		// the low nibble it returns that digit.
		return (macroBits * 10) + (microBits);
	}
    

    // Small 30 byte thing
    private void readUserData(byte[] ispfLmuser) {
    	
    	// Used locally a lot
        Calendar cal = null;
    	
    	// Version and mod are read as unsigned bytes, so 0xFF reads as 255, not -1.
    	version = ispfLmuser[0] & 0xFF;
        mod = ispfLmuser[1] & 0xFF;
        flags = ispfLmuser[2];

        cal = Calendar.getInstance();
        // Clearing leaves hour, minute and second at zero, so the creation date is midnight local
        // time.
        cal.clear();
    	   	
        // Creation time
        // we assume the time is just midnight

		// Byte 4 is a boolean
    	boolean century2000 = (ispfLmuser[4] == CENTURY_INDICATOR_2000) ? true : false;
    		
        // Byte 5 is packed decimal year without century
        int year = (century2000 ? 2000 : 1900) + parsePackedDecimal(ispfLmuser[5]);
        // Bytes 6-7 are packed decimal day of the year
        // The units digit is in the high nibble of byte 7
        int julianDate = parsePackedDecimal(ispfLmuser[6]) * 10 + parsePackedDecimal((byte)((ispfLmuser[7] & 0xF0) >> 4));
        
        cal.set(Calendar.YEAR,year);
        cal.set(Calendar.DAY_OF_YEAR,julianDate);

        // The creation date is set before the modification date, so the non-zero check in
        // setModificationDate leaves it as read.
        this.setCreationDate(cal.getTime());

        // MODIFIED.
        
        cal.clear();
        // Any byte other than 0x01 is read as the 1900s.
        century2000 = (ispfLmuser[8] == CENTURY_INDICATOR_2000) ? true : false;
		// Byte 9 is packed decimal year without century
        year = (century2000 ? 2000 : 1900) + parsePackedDecimal(ispfLmuser[9]);
	    
        // Bytes 10-11 are packed decimal day of the year
        // The units digit is in the high nibble of byte 11
        julianDate = parsePackedDecimal(ispfLmuser[10]) * 10 + parsePackedDecimal((byte)((ispfLmuser[11] & 0xF0) >> 4));
	    
	    
        // BCD Hours 12 minutes 13
        int hour = parsePackedDecimal(ispfLmuser[12]);
        int minute = parsePackedDecimal(ispfLmuser[13]);
	    // Seconds of the modification time are stored in byte 3, apart from the hours and minutes.
	    int second = parsePackedDecimal(ispfLmuser[3]);
	    
        cal.set(Calendar.YEAR,year);
        cal.set(Calendar.DAY_OF_YEAR,julianDate);
        cal.set(Calendar.HOUR_OF_DAY,hour);
        cal.set(Calendar.MINUTE,minute);
        cal.set(Calendar.SECOND,second);
	    
		this.setModificationDate(cal.getTime());
	        
        // Current Lines
        currentLines = getIntFromTwoBytes(ispfLmuser[14], ispfLmuser[15]);
        
        // Initial Lines
        initialLines = getIntFromTwoBytes(ispfLmuser[16], ispfLmuser[17]);
        
        
        // Modified lines
        modifiedLines = getIntFromTwoBytes(ispfLmuser[18], ispfLmuser[19]);
        
        // Userid
        int numBytesForUser = 7;
        try
        {
        	// The user ID is the 7 bytes at offset 20, decoded from EBCDIC; trailing blanks stay
        	// in the string.
        	userid = new String(ispfLmuser, 20, numBytesForUser, IBM_1047);
        }
        catch (UnsupportedEncodingException e)
        {
        	throw new RuntimeException(e);
        }
    }

    
    /**
     * Get the "user data" for this ISPF statistics object.
     * 
     * This is a byte array suitable for writing to the PDS directory in
     * an ETR gap or ETR entry.  
     * 
     * @return byte[]
     */
    public byte[] getUserData() {
        // Builds the 30-byte layout read by readUserData; each field goes back to the offset it is
        // read from.
        byte[] returnMe = new byte[ENTRY_LENGTH];

        // get the calendars.
        Calendar lastModified = Calendar.getInstance();
        lastModified.setTime(this.modificationDate);
        
        Calendar creation = Calendar.getInstance();
        creation.setTime(this.creationDate);

        // version.
        returnMe[0] = (byte) (version);
        // mod
        returnMe[1] = (byte) (mod);
        // Flags
        returnMe[2] = flags;
        
        // Byte 3 is the packed decimal seconds of the modification time
        int second = lastModified.get(Calendar.SECOND);
        // Packed decimal needs a value under 100, which seconds, minutes, hours and year % 100
        // always are.
        returnMe[3] = getPackedDecimal(second);


        //
        // Creation date
        //

        // Note: There is NOT a creation time, only a date.
        
        int year = creation.get(Calendar.YEAR);
        // Byte 4 is a boolean
        returnMe[4] = (year >= 2000 ? CENTURY_INDICATOR_2000 : CENTURY_INDICATOR_1900);
        
        // Byte 5 is packed decimal year without century
        returnMe[5] = getPackedDecimal(year % 100);

        
        // Day 123 becomes byte 6 = 0x12 and byte 7 = 0x3F: units digit 3 in the high nibble, 1111
        // in the low one.
        int julianDate = creation.get(Calendar.DAY_OF_YEAR);
        // Bytes 6-7 are packed decimal day of the year
        returnMe[6] = getPackedDecimal(julianDate / 10);
        // Put the units digit in the high nibble
        // Put 1111 in the low nibble

        returnMe[7] = (byte) (((julianDate % 10) << 4 |0x0F) & 0xFF);

        
        //
        // Modification
        //

        
        year = lastModified.get(Calendar.YEAR);
        // Byte 8 is a boolean
        returnMe[8] = (year >= 2000) ? CENTURY_INDICATOR_2000 : CENTURY_INDICATOR_1900;
        
        // Byte 9 is packed decimal year without century
        returnMe[9] = getPackedDecimal(year % 100);
   
        julianDate = lastModified.get(Calendar.DAY_OF_YEAR);
        // Bytes 10-11 are packed decimal day of the year
        returnMe[10] = getPackedDecimal(julianDate / 10);
        // Put the units digit in the high nibble
        // Put 1111 in the low nibble
        returnMe[11] = (byte) (((julianDate % 10) << 4 |0x0F) & 0xFF);

        
        // BCD Hours 12 minutes 13
        int hour = lastModified.get(Calendar.HOUR_OF_DAY);
        returnMe[12] = getPackedDecimal(hour);
        
        int minute = lastModified.get(Calendar.MINUTE);
        returnMe[13] = getPackedDecimal(minute);
        
        // Line counts, two bytes each
        returnMe[14] = getHiByteFromInt(currentLines);
        // Line counts are stored as unsigned 16-bit big-endian values, e.g. 300 becomes 0x01 0x2C;
        // larger counts keep only their low 16 bits.
        returnMe[15] = getLoByteFromInt(currentLines);
        returnMe[16] = getHiByteFromInt(this.initialLines);
        returnMe[17] = getLoByteFromInt(this.initialLines);
        returnMe[18] = getHiByteFromInt(this.modifiedLines);
        returnMe[19] = getLoByteFromInt(this.modifiedLines);
        
        // User ID in EBCDIC.
        byte[] tempId = null;
        
        // The rest of the entry is padded with EBCDIC blanks.
		try {
			// The user ID must encode to at most 10 bytes to fit bytes 20 to 29.
			tempId=userid.getBytes(IBM_1047);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		int i2=20;
        if (tempId!=null)
        {
	        for (int i1=0;i1 < tempId.length;i1++) {
	        	returnMe[i2++]=tempId[i1];
	        }
        }
        
        // Fills the rest of bytes 20 to 29 with EBCDIC blanks (0x40).
        while (i2 <=29)
        {
        	returnMe[i2++]=(byte)0x40;
        }
        
        
        return returnMe;
    }
    
    // Utility function to get an integer out of the ISPF record.
    public static int getIntFromTwoBytes(byte leftByte, byte rightByte)
    {
    	// Note that we do _not_ treat these as signed bytes:
    	// we take care of getting the right "effective" results.
    	return ((leftByte & 0xFF) << 8) | (rightByte & 0xFF);
    }
    

    /**
     * Counterpart of getIntFromTwoBytes: together these two split an int into its second-lowest
     * and lowest bytes.
     */
    public static byte getHiByteFromInt(int fromMe){
    	return (byte) ((fromMe >> 8) & 0xFF);
    }


	 public static byte getLoByteFromInt(int fromMe){
	    	return (byte) (fromMe & 0xFF);
	    }


	public static void dumpBytes(byte[] b) {
		if (b==null) return;
		
		for (int i=0;i<b.length;i++)
		{
			//b is a signed byte, which is no good here...
			System.out.print(String.format("%02x ", (b[i] & 0xFF)));
			// Breaks the output after every 16 bytes.
			if (i%16==15) System.out.println();
		}
	}

	@Override
	public Object clone() {
		// Dates are passed by reference, so the copy shares the same Date objects. The creation
		// date is set first so that setModificationDate does not replace it.
		ISPFStatistics o = new ISPFStatistics();
		
		//member, dataset, and userid are already Java strings, no conversion needed
		o.setDataSet(this.dataSet);
		o.setMember(this.member);
	
		o.setCreationDate(this.creationDate);
		o.setFlags(this.flags);
		o.setInitialLines(this.initialLines);
		o.setModificationDate(this.modificationDate);
		o.setCurrentLines(this.currentLines);
		o.setMod(this.mod);
		o.setModifiedLines(this.modifiedLines);
		o.setUserId(this.userid);
		o.setVersion(this.version);

		return o;
	} 

	
	private static String getPaddedMemberName(String member)
	{
	    String paddedMemberName = member;

	    // Pad member.
	    if (paddedMemberName != null)
	    {
	        // Left justify and pad with trailing blanks if needed.
	        int len = paddedMemberName.length();
	        // Member names are exactly 8 characters in the directory: longer names are cut and
	        // shorter ones padded with blanks. A null name is returned as null.
	        if (len > EIGHT)
	        {
	            paddedMemberName = paddedMemberName.substring(0, EIGHT);
	        }
	        else if (len < EIGHT)
	        {
	            paddedMemberName += EIGHT_SPACES.substring(0,EIGHT - len);
	        }

	    }
	    return paddedMemberName;
	}


    // Create a BLDL buffer.
    private static byte[] getBldlBuffer(ISPFStatistics stats) {
    	// Set up the buffer...
    	
    	int len = 78;
        // One BLDL list entry: bytes 0-1 give the entry count (1), bytes 2-3 give the entry length
        // (74), and the 8-byte name starts at byte 4.
        byte[] b = new byte[len];

        // We have one and only one directory entry we seek, so say that we will
        // only ever have one directory entry.
        b[0] = 0x00;
        b[1] = 0x01;
        
        b[2] = 0x00;
        
        // Length of the directory entry in bytes.
        b[3] = 74;

        
        // Not doing a test here: we assume it's valid
        String member = stats.getMember();
        // With a null member the name field stays zero.
        if (member != null) {
            byte [] b_name = null;
            try {
                b_name = ISPFStatistics.getPaddedMemberName(member).getBytes(IBM_1047);
                System.arraycopy(b_name, 0, b, 4, b_name.length);
            } catch (UnsupportedEncodingException e) {
            	e.printStackTrace();
            }
        }
        return b;
    }

    // Create a Stow buffer.
    // Since this method is only used by save(), it should stay
    // API-compatible with save().
    private static byte[] getStowBuffer(ISPFStatistics stats)
    {
        // Set up the buffer.  Note we should probably test for the user data being
        // available, but not doing so at this point.
    	byte[] b = null;
    	if (stats == null)
    		return null;

        // We cannot add a directory entry that has the same name as an existing directory entry.
        String member = stats.getMember();
        if (member!= null)
        {
        	byte [] b_name = null;
            try
            {
                b_name = getPaddedMemberName(member).getBytes(IBM_1047);
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }

            byte[] user_data = stats.getUserData();
            
            // 12 bytes of name and header plus 30 bytes of user data, so bytes 0 to 41 are set.
            // The buffer stays 74 bytes regardless.
            int len = 12;
            if (user_data != null)
            	len+=user_data.length;
            b = new byte[74]; // the STOW buffer size is fixed
        
            // Fill the member name with EBCDIC blanks.
            for (int i=0;i<EIGHT;i++){
            	b[i] = 0x40;
            }
            // Zero the rest of the used part.
            for (int i=EIGHT;i<len;i++){
            	b[i]=0;
            }
            // b_name is always 8 bytes here, so it overwrites the whole blank-filled name field.
            System.arraycopy(b_name, 0, b, 0, b_name.length);

            // Byte 11 holds the length of the user data that follows.
            b[11] = 0x00;
            if ((user_data != null))
            {
            	//the flag counts how much user data there is in *halfwords*!!!
            	b[11] = (byte) (user_data.length / 2);
            	// 30 bytes of user data are recorded as 15 halfwords and placed right after the
            	// 12-byte header.
            	System.arraycopy(user_data, 0, b, 12, user_data.length);
            }

        }

        return b;
    }

    
  /**
   * Initialize an ISPF statistics object from a data set and member.
   * 
   * @throws Exception 
   *
   */
    private void init(boolean ssi) throws Exception {
    
    	//First check that the member can be opened.  If not, throw a file not found exception.
    	String dsnMember = TWO_SLASHES_AND_SINGLE_QUOTE+dataSet+(member != null ? "("+member+")" : "")+SINGLE_QUOTE;

    	ZFile f = null;
    	try {
    		f = new ZFile(dsnMember, "r");
    		//Record format U is required with ssi and rejected without it
    		boolean unformatted = f.getRecfm().startsWith("U");
    		// Reading with ssi needs record format U, and reading without it needs any other
    		// format; a mismatch throws.
    		if (unformatted && !ssi || !unformatted && ssi) {
    			throw new UndefinedRecordFormatException();
    		}
    	}  catch (ZFileException e1) {
    		// Any ZFile error while opening or checking the member is reported as the member not
    		// being found.
    		throw new FileNotFoundException(dsnMember);
    	} finally {
    		// The member was opened only as a check, so it is closed on every path before the
    		// directory is read.
    		if (f != null)
    			f.close();
    	}

    	
		String dd = ZFile.allocDummyDDName();
		alloc(dd, getDataSet(), SHR_REUSE);

		byte[] bldlBuffer = getBldlBuffer(this);
		int rc = getPdsDirectory(dd.getBytes(IBM_1047), bldlBuffer);

		// The DD is freed before the return code is checked, so it is released on failure too.
		free(dd);
		if (rc == 0) {
			// The low 5 bits of byte 17 give the user data length in halfwords.
			int userDataLen = (bldlBuffer[17] & 0x1F)*2;
			// If we're NOT using SSI then the record should be exactly 30 bytes.		
			if (!ssi && userDataLen == ENTRY_LENGTH) {
				// read the "user data"
				byte[] userData = new byte[ENTRY_LENGTH];
				// User data starts at offset 18, right after byte 17, which holds its length.
				System.arraycopy(bldlBuffer, 4 + 2 + 8 + 4, userData, 0, ENTRY_LENGTH);
				// Any other user data length leaves the default statistics in place without an
				// exception.
				readUserData(userData);
			} else if (ssi && userDataLen>26) {
				// userDataLen is at least 28 here: get the 26 bytes we want
				byte[] userData = new byte[26];
				// Lengths are even, so more than 26 means at least 28 bytes and the 26 copied are
				// present.
				System.arraycopy(bldlBuffer, 4 + 2 + 8 + 4, userData, 0, 26);
				//The last 4 of these bytes are the time in seconds since the epoch
				
				long timestamp = ((userData[22] & 0xFFL) << 24) | ((userData[23] & 0xFFL) << 16) |
			             ((userData[24] & 0xFFL) << 8) | (userData[25] & 0xFFL);
				
				//timestamp is multiplied by 1000 to make it millis from epoch
				timestamp = timestamp * 1000;
				//convert timestamp into a date
				Calendar cal = Calendar.getInstance();
				cal.clear();
				// Bytes 22 to 25 are an unsigned big-endian count of seconds, e.g. 0x00000E10 =
				// 3600 s gives 3,600,000 ms.
				cal.setTimeInMillis(timestamp);
				// The creation date is still zero here, so it is set to this same date.
				this.setModificationDate(cal.getTime());				
			}
    	} else {
    		throw new Exception("BLDL faild for data set " + 
                    this.getDataSet() + "(" + this.getMember() +
                    ")");
    	}

    	return;
    }

	// Similar to the alloc version in ZFile, but allows an optional dsn.
	private static void alloc(String dd, String dsn, String attr){
			String cmd = "alloc dd(" + dd + ")";
			if (dsn != null)
				cmd += " dsn('" + dsn + "')";
			cmd += " " + attr;
			ZFile.bpxwdyn(cmd);
	}

	// Free shortcut.
	private static void free(String dd){
			String cmd = "free dd(" + dd + ")";
			ZFile.bpxwdyn(cmd);
	}

	// Write the statistics to the PDS directory.
	public int save() throws UnsupportedEncodingException {		
		// The mod level rises by one per save, up to 99. It is raised before the write and stays
		// raised even if the write fails.
		int mod = getMod();
		// The mod level is raised on each save but stops at 99.
		if (mod<MAXIMUM_MOD) {
			mod++;
			setMod(mod);
		}
		String dd = ZFile.allocDummyDDName();
		alloc(dd, getDataSet(), SHR_REUSE);

		// The DD is freed even if the call throws, as it does with a null member.
		try {
			return updatePdsDirectory(member.getBytes(IBM_1047),
								 dd.getBytes(IBM_1047),
								 getStowBuffer(this));
		} finally {
			free(dd);
		}
	}
	

    // Load the native library.
    static
    {
    	// The native methods cannot be called until this library is loaded when the class is
    	// initialized.
    	Executable.loadNativeLibrary();
    }


}
