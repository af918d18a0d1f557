/*
 * Checks two behaviours of AbstractGenerateManifest. The constructor creates an output file that
 * is absent, leaves an existing one untouched, and throws IOException when the output's folder
 * does not exist. saveRollbackFile writes a DOM document as indented XML in the IBM-1047 encoding,
 * which parses back to the same elements.
 */
package com.ibm.team.enterprise.deployment.toolkit.manifest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class AbstractGenerateManifestTest {

	/**
	 * Each test gets a fresh folder, so output files never carry over from another test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void createsAnAbsentOutputFileAndKeepsAnExistingOne() throws Exception {
		File absent = new File(folder.getRoot(), "new.xml");
		new AbstractGenerateManifest("in.xml", absent.getPath());
		assertTrue(absent.isFile());

		File existing = folder.newFile("old.xml");
		// The known bytes let the next assertion prove that the constructor neither truncates nor
		// rewrites a file that already exists.
		Files.write(existing.toPath(), "kept".getBytes("US-ASCII"));
		new AbstractGenerateManifest("in.xml", existing.getPath());
		assertArrayEquals("kept".getBytes("US-ASCII"), Files.readAllBytes(existing.toPath()));

		try {
			// The folder named absent is never created, so the constructor has no place for the
			// file and must fail.
			new AbstractGenerateManifest("in.xml", new File(folder.getRoot(), "absent/out.xml").getPath());
			fail("an output file was made in a missing folder");
		} catch (IOException expected) {
		}
	}

	@Test
	public void savesTheRollbackFileAsIndentedIbm1047Xml() throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		Document document = factory.newDocumentBuilder().newDocument();
		Element root = document.createElement("rollback");
		document.appendChild(root);
		Element member = document.createElement("member");
		member.setAttribute("name", "MEM1");
		root.appendChild(member);
		File output = new File(folder.getRoot(), "rollback.xml");

		AbstractGenerateManifest manifest = new AbstractGenerateManifest("in.xml", output.getPath());
		manifest.saveRollbackFile(document);

		// The file is decoded as IBM-1047, because decoding EBCDIC bytes as ASCII would garble
		// every tag.
		String text = new String(Files.readAllBytes(output.toPath()), "IBM-1047");
		assertTrue(text, text.startsWith("<?xml version=\"1.0\" encoding=\"IBM-1047\""));
		// A newline followed by four spaces before the child element checks the indentation width.
		assertTrue(text, text.contains("\n    <member name=\"MEM1\"/>"));
		// Parsing from the file lets the parser honour the IBM-1047 declaration, so this checks
		// that the declaration matches the bytes written.
		Element parsed = factory.newDocumentBuilder().parse(output).getDocumentElement();
		assertEquals("rollback", parsed.getTagName());
		assertEquals("MEM1", ((Element) parsed.getElementsByTagName("member").item(0)).getAttribute("name"));
	}
}
