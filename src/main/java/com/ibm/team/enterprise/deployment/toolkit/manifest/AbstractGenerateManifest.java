/*
 * Writes a DOM document as indented XML in the IBM-1047 encoding to an output manifest file,
 * alongside a stored input manifest path. The constructor creates the output file before
 * saveRollbackFile writes into it, which it reaches through getOutputManifestFile.
 */
package com.ibm.team.enterprise.deployment.toolkit.manifest;

import java.io.File;
import java.io.IOException;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

public class AbstractGenerateManifest {
	
	protected File outputManifest = null;
	protected File inputManifest = null;
	
	public AbstractGenerateManifest(String inputManifestPath, String outputManifestPath) throws IOException {
			inputManifest = new File(inputManifestPath);
			outputManifest = new File(outputManifestPath);
			// Returns false without error when the file already exists, but throws IOException if
			// its parent directory is missing.
			outputManifest.createNewFile();
	
	}
	
	public void saveRollbackFile(Document document) throws TransformerFactoryConfigurationError, TransformerException {
			Transformer tFormer = TransformerFactory.newInstance().newTransformer();

			// The transformer both declares this encoding in the XML header and uses it for the
			// bytes it writes.
			tFormer.setOutputProperty(OutputKeys.ENCODING, "IBM-1047");
			tFormer.setOutputProperty(OutputKeys.METHOD, "xml");
			tFormer.setOutputProperty(OutputKeys.INDENT, "yes");

			Source source = new DOMSource(document);
			Result result = new StreamResult(getOutputManifestFile());
			tFormer.transform(source, result);
		
	}
	
	public File getOutputManifestFile() {
		return outputManifest;
	}
}
