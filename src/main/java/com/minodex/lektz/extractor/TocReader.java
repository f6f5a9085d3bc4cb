/*
 * Parses the NCX once in the constructor and turns every navPoint into a TocBean.
 * getElementsByTagNameNS yields nested points after their parent, in document order. The NCX
 * file's folder is the base for resolving each src. A failure is printed, and the entries built so
 * far are kept.
 */
package com.minodex.lektz.extractor;

import com.minodex.lektz.bean.TocBean;

import java.io.File;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads the navMap of an NCX file, nested navPoints included, in document order. Each entry holds
 * the navLabel text and the content src resolved the way ContentReader resolves chapter paths,
 * anchor kept.
 */
public class TocReader {
	Vector<TocBean> content = new Vector<TocBean>();

	public TocReader(String ncxPath) {
		try {
			Document doc = ContentReader.parse(ncxPath);
			String folder = new File(ncxPath).getParent();
			NodeList points = doc.getElementsByTagNameNS("*", "navPoint");
			for (int i = 0; i < points.getLength(); i++) {
				String label = "", src = "";
				// Only the point's own children; nested points come after them.
				for (Node child = points.item(i).getFirstChild(); child != null; child = child.getNextSibling()) {
					// Children are matched by local name, whatever their prefix. A navLabel's text
					// content joins all its text descendants into one string. A point lacking
					// either child keeps an empty value for it.
					if ("navLabel".equals(child.getLocalName())) {
						label = child.getTextContent().trim();
					} else if ("content".equals(child.getLocalName())) {
						src = ((Element) child).getAttribute("src");
					}
				}
				// In the test book, the third entry is "Part Two", with chapter2.xhtml#part2
				// resolved under the OEBPS folder.
				content.add(new TocBean(label, ContentReader.resolve(folder, src)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Vector<TocBean> getContent() {
		return content;
	}
}
