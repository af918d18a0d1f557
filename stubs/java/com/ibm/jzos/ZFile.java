// Stand-in for z/OS: ZFile of com.ibm.jzos, only what this project calls, over a folder of data
// sets that the environment variable ZOS_DATASETS names (see the README):
// data set A.B.C is the folder $ZOS_DATASETS/A.B.C, its record format the text of A.B.C/.recfm,
// member M the file A.B.C/M, and an allocated DD the symbolic link $ZOS_DATASETS/.dd/DDNAME.
package com.ibm.jzos;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ZFile {

	private static final Pattern DSN_MEMBER = Pattern.compile("//'([^(']+)(?:\\(([^)']+)\\))?'");
	private static final Pattern ALLOC = Pattern.compile("alloc dd\\((\\S+)\\) dsn\\('([^']+)'\\) shr reuse");
	private static final Pattern FREE = Pattern.compile("free dd\\((\\S+)\\)");
	private static final AtomicInteger DD_COUNT = new AtomicInteger();

	private final File dataSet;
	private final FileInputStream member;

	/** Opens a member named as //'DSN(MEMBER)', or a data set named as //'DSN'. */
	public ZFile(String name, String options) throws ZFileException {
		Matcher m = DSN_MEMBER.matcher(name);
		if (!m.matches()) {
			throw new ZFileException("not a data set or member name: " + name);
		}
		dataSet = dataSet(m.group(1));
		if (m.group(2) == null && !dataSet.isDirectory()) {
			throw new ZFileException("data set not found: " + name);
		}
		try {
			member = m.group(2) == null ? null : new FileInputStream(new File(dataSet, m.group(2)));
		} catch (IOException e) {
			throw new ZFileException(name + ": " + e.getMessage());
		}
	}

	public String getRecfm() throws ZFileException {
		try {
			return new String(Files.readAllBytes(new File(dataSet, ".recfm").toPath()),
					StandardCharsets.US_ASCII).trim();
		} catch (IOException e) {
			throw new ZFileException(dataSet + ": no record format: " + e.getMessage());
		}
	}

	public void close() throws ZFileException {
		try {
			if (member != null) {
				member.close();
			}
		} catch (IOException e) {
			throw new ZFileException(e.getMessage());
		}
	}

	/** A new DD name at each call. */
	public static String allocDummyDDName() {
		return String.format("SYS%05d", DD_COUNT.incrementAndGet());
	}

	/** Allocates (alloc dd(DD) dsn('DSN') shr reuse) or frees (free dd(DD)) a DD. */
	public static void bpxwdyn(String command) {
		Matcher alloc = ALLOC.matcher(command);
		Matcher free = FREE.matcher(command);
		try {
			if (alloc.matches()) {
				File target = dataSet(alloc.group(2));
				if (!target.isDirectory()) {
					throw new IllegalStateException("bpxwdyn: data set not found: " + alloc.group(2));
				}
				Path link = dd(alloc.group(1));
				Files.createDirectories(link.getParent());
				Files.deleteIfExists(link);
				Files.createSymbolicLink(link, target.getAbsoluteFile().toPath());
			} else if (free.matches()) {
				Files.deleteIfExists(dd(free.group(1)));
			} else {
				throw new IllegalArgumentException("bpxwdyn: not understood: " + command);
			}
		} catch (IOException e) {
			throw new IllegalStateException("bpxwdyn: " + command + ": " + e.getMessage(), e);
		}
	}

	private static File dataSet(String dsn) {
		return new File(System.getenv("ZOS_DATASETS"), dsn);
	}

	private static Path dd(String ddName) {
		return dataSet(".dd/" + ddName).toPath();
	}
}
