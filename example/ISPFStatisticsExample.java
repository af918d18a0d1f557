import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.ibm.team.enterprise.deployment.toolkit.manifest.AbstractGenerateManifest;
import com.ibm.teamz.build.ant.jni.ISPFStatistics;

/**
 * Reads a member's ISPF statistics, saves them (which raises the mod level), reads them again,
 * and writes the statistics first read into a rollback manifest.
 *
 * Arguments: data set, member, output path.
 */
public class ISPFStatisticsExample {

	public static void main(String[] args) throws Exception {
		ISPFStatistics before = new ISPFStatistics(args[0], args[1]);
		System.out.println("Read:       " + before);
		int rc = ((ISPFStatistics) before.clone()).save();
		System.out.println("Saved, rc=" + rc);
		System.out.println("Read again: " + new ISPFStatistics(args[0], args[1]));

		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element root = document.createElement("rollback");
		document.appendChild(root);
		Element member = document.createElement("member");
		member.setAttribute("dataSet", before.getDataSet());
		member.setAttribute("name", before.getMember());
		member.setAttribute("version", before.getVersion() + "." + before.getMod());
		member.setAttribute("created", before.getCreationDate().toString());
		member.setAttribute("modified", before.getModificationDate().toString());
		member.setAttribute("currentLines", String.valueOf(before.getCurrentLines()));
		member.setAttribute("initialLines", String.valueOf(before.getInitialLines()));
		member.setAttribute("modifiedLines", String.valueOf(before.getModifiedLines()));
		member.setAttribute("userid", before.getUserId().trim());
		root.appendChild(member);
		// No input manifest: the rollback file is made from the statistics alone.
		new AbstractGenerateManifest("", args[2]).saveRollbackFile(document);
		System.out.println("Rollback file: " + args[2]);
	}
}
