/*
 * Tests ISPFStatistics against data sets that dataSet lays out as folders: a .recfm text, an empty
 * member file, and an optional directory entry under .dir holding the user data. The tests cover
 * reading the statistics, reading the SSI timestamp of a record format U member, a save followed
 * by a fresh read, encoding to user data, toString, clone and dumpBytes, and the failures for bad
 * names and record formats. Each test builds its own data sets, so no test sees another's saves.
 */
package com.ibm.teamz.build.ant.jni;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

import com.ibm.teamz.build.ant.zos.exceptions.UndefinedRecordFormatException;

/** Runs against the z/OS stand-in of stubs/, over the folder that ZOS_DATASETS names. */
public class ISPFStatisticsTest {

	/** Version 1.5, flags 0x20, seconds 07, created 1999 day 365, modified 2024 day 34 at 14:35,
	 * lines 300, 100 and 5, user IBMUSER. */
	private static final byte[] ENTRY = {
			0x01, 0x05, 0x20, 0x07,
			0x00, (byte) 0x99, 0x36, 0x5F,
			0x01, 0x24, 0x03, 0x4F,
			0x14, 0x35,
			0x01, 0x2C, 0x00, 0x64, 0x00, 0x05,
			(byte) 0xC9, (byte) 0xC2, (byte) 0xD4, (byte) 0xE4, (byte) 0xE2, (byte) 0xC5, (byte) 0xD9,
			0x40, 0x40, 0x40 };

	/**
	 * Counts the data sets made so far, so each gets a new name: the first is TEST.DS1, the next
	 * TEST.DS2.
	 */
	private static int dataSets;

	/** Makes a data set of record format recfm with member MEM1, whose directory entry holds
	 * userData (none where null). */
	private static String dataSet(String recfm, byte[] userData) throws IOException {
		String dsn = "TEST.DS" + ++dataSets;
		File folder = new File(System.getenv("ZOS_DATASETS"), dsn);
		// mkdirs creates both the data set folder and its .dir entry folder in one call.
		new File(folder, ".dir").mkdirs();
		Files.write(new File(folder, ".recfm").toPath(), recfm.getBytes("US-ASCII"));
		Files.write(new File(folder, "MEM1").toPath(), new byte[0]);
		File entry = new File(folder, ".dir/MEM1");
		// With no entry file the member has no user data, which is the case that the defaults test
		// reads.
		if (userData == null) {
			Files.deleteIfExists(entry.toPath());
		} else {
			Files.write(entry.toPath(), userData);
		}
		return dsn;
	}

	private static Date date(int year, int dayOfYear, int hour, int minute, int second) {
		Calendar cal = Calendar.getInstance();
		// clear() zeroes the fields that are not set, milliseconds included, so these dates
		// compare exactly with the ones read back.
		cal.clear();
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.DAY_OF_YEAR, dayOfYear);
		cal.set(Calendar.HOUR_OF_DAY, hour);
		cal.set(Calendar.MINUTE, minute);
		cal.set(Calendar.SECOND, second);
		return cal.getTime();
	}

	@Test
	public void readsTheStatisticsOfAMember() throws Exception {
		// The member is given in lower case, and the getMember assertion expects it in upper case.
		ISPFStatistics stats = new ISPFStatistics(dataSet("FB", ENTRY), "mem1");

		assertEquals("MEM1", stats.getMember());
		assertEquals(1, stats.getVersion());
		assertEquals(5, stats.getMod());
		assertEquals(0x20, stats.getFlags());
		assertEquals(date(1999, 365, 0, 0, 0), stats.getCreationDate());
		assertEquals(date(2024, 34, 14, 35, 7), stats.getModificationDate());
		assertEquals(300, stats.getCurrentLines());
		assertEquals(100, stats.getInitialLines());
		assertEquals(5, stats.getModifiedLines());
		assertEquals("IBMUSER", stats.getUserId());
	}

	@Test
	public void readsTheSsiTimestampOfALoadModule() throws Exception {
		// Only bytes 22 and 25 are set. The test expects bytes 22 to 25 to give 0x80000001 seconds
		// (2147483649), which is beyond int range, so the expected value holds only if those bytes
		// are taken as unsigned.
		byte[] entry = new byte[28];
		entry[22] = (byte) 0x80;
		entry[25] = 0x01;

		// The third argument selects the SSI reading, and only record format U is accepted for it.
		ISPFStatistics stats = new ISPFStatistics(dataSet("U", entry), "MEM1", true);

		assertEquals(0x80000001L * 1000, stats.getModificationDate().getTime());
		assertEquals(stats.getModificationDate(), stats.getCreationDate());
	}

	@Test
	public void saveStoresWhatANewReadGivesBackWithTheModRaisedUpTo99() throws Exception {
		// The member starts without user data, so save begins from the default mod 0 and the read
		// below expects 1.
		String dsn = dataSet("FB", null);
		ISPFStatistics stats = new ISPFStatistics(dsn, "MEM1");
		stats.setCreationDate(date(2023, 123, 0, 0, 0));
		stats.setModificationDate(date(2024, 60, 9, 5, 59));
		// 40000 is above 32767, the largest signed 16-bit value, so the round trip also checks a
		// count with its top bit set.
		stats.setCurrentLines(40000);
		stats.setUserId("IBMUSER");

		assertEquals(0, stats.save());

		ISPFStatistics read = new ISPFStatistics(dsn, "MEM1");
		assertEquals(1, read.getMod());
		assertEquals(stats.getCreationDate(), read.getCreationDate());
		assertEquals(stats.getModificationDate(), read.getModificationDate());
		assertEquals(40000, read.getCurrentLines());
		assertEquals("IBMUSER", read.getUserId());

		// Saving at mod 99 reads back as 99, so the raise on save stops at 99.
		read.setMod(99);
		read.save();
		assertEquals(99, new ISPFStatistics(dsn, "MEM1").getMod());
	}

	@Test
	public void encodesTheUserDataLayout() {
		ISPFStatistics stats = new ISPFStatistics();
		stats.setMod(5);
		stats.setFlags((byte) 0x20);
		stats.setCreationDate(date(1999, 365, 0, 0, 0));
		stats.setModificationDate(date(2024, 34, 14, 35, 7));
		stats.setCurrentLines(300);
		stats.setInitialLines(100);
		stats.setModifiedLines(5);
		stats.setUserId("IBMUSER");

		// The setters must produce exactly the bytes that readsTheStatisticsOfAMember decodes, so
		// encoding and decoding mirror each other.
		assertArrayEquals(ENTRY, stats.getUserData());
		// 0x80, 0x8001 and 0xFFFF set the top bit of a byte, which is negative as a Java byte. For
		// example, 0xFFFF splits into two bytes of -1 and must rejoin to 65535.
		for (int value : new int[] { 0, 0x80, 0x8001, 0xFFFF }) {
			assertEquals(value, ISPFStatistics.getIntFromTwoBytes(ISPFStatistics.getHiByteFromInt(value),
					ISPFStatistics.getLoByteFromInt(value)));
		}
	}

	@Test
	public void describesCopiesAndDumps() throws Exception {
		ISPFStatistics stats = new ISPFStatistics(dataSet("FB", ENTRY), "MEM1");

		String text = stats.toString();
		assertTrue(text, text.startsWith("ISPF Statistics:MEM1 1.5 "));
		assertTrue(text, text.contains("Current Lines: 300 Initial Lines: 100 Modified Lines: 5"));

		// The copy is checked through its dates and its user data.
		ISPFStatistics copy = (ISPFStatistics) stats.clone();
		assertEquals(date(1999, 365, 0, 0, 0), copy.getCreationDate());
		assertEquals(stats.getModificationDate(), copy.getModificationDate());
		assertArrayEquals(ENTRY, copy.getUserData());

		// The bytes are 0 to 15 followed by 0xFF, so the expected text has 16 lowercase hex values
		// on the first line and ff, without sign extension, on the second.
		byte[] bytes = new byte[17];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) (i == 16 ? 0xFF : i);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream console = System.out;
		System.setOut(new PrintStream(out, true));
		// System.out is restored in finally, so later tests still print to the console if
		// dumpBytes throws.
		try {
			ISPFStatistics.dumpBytes(bytes);
		} finally {
			System.setOut(console);
		}
		assertEquals("00 01 02 03 04 05 06 07 08 09 0a 0b 0c 0d 0e 0f " + System.lineSeparator() + "ff ",
				out.toString());
	}

	@Test
	public void reportsAMissingMemberAndARecordFormatThatDoesNotFitSsi() throws Exception {
		// A member with no file behind it is expected to surface as FileNotFoundException.
		try {
			new ISPFStatistics(dataSet("FB", ENTRY), "ABSENT");
			fail("a missing member was read");
		} catch (FileNotFoundException expected) {
		}
		try {
			new ISPFStatistics(dataSet("FB", ENTRY), "MEM1", true);
			fail("ssi read a record format FB member");
		} catch (UndefinedRecordFormatException expected) {
		}
		// Without SSI a record format U member is rejected, the reverse of the check just above.
		try {
			new ISPFStatistics(dataSet("U", ENTRY), "MEM1");
			fail("a record format U member was read without ssi");
		} catch (UndefinedRecordFormatException expected) {
		}
		String dsn = dataSet("FB", ENTRY);
		try {
			// A null member name fails the directory lookup, and the message must match exactly,
			// with the data set name followed by (null).
			new ISPFStatistics(dsn, null);
			fail("a directory entry was read without a member name");
		} catch (Exception expected) {
			assertEquals("BLDL faild for data set " + dsn + "(null)", expected.getMessage());
		}
	}

	@Test
	public void aMemberWithoutUserDataKeepsTheDefaultStatistics() throws Exception {
		// The defaults are version 1, mod 0, the epoch for the dates and no lines.
		ISPFStatistics stats = new ISPFStatistics(dataSet("FB", null), "MEM1");

		assertEquals(1, stats.getVersion());
		assertEquals(0, stats.getMod());
		assertEquals(new Date(0L), stats.getCreationDate());
		assertEquals(0, stats.getCurrentLines());
	}
}
