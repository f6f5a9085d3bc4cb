/*
 * Resolves the rootfile name from ContainerFinder against the extracted folder to get the OPF
 * path. It then parses the OPF and scans every manifest item for the NCX. A parse failure is
 * printed, and the NCX path stays empty.
 */
package com.minodex.lektz.extractor;

import java.io.File;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Finds the OPF of an extracted book through its container.xml, and the NCX that the OPF's
 * manifest lists (media-type application/x-dtbncx+xml), resolved against the OPF's folder.
 */
public class TitleFileFinder {
	String opfPath, ncxPath = "";

	public TitleFileFinder(String extractedFolder, String containerXmlPath) {
		opfPath = ContentReader.resolve(extractedFolder, new ContainerFinder().getFileName(containerXmlPath));
		try {
			NodeList items = ContentReader.parse(opfPath).getElementsByTagNameNS("*", "item");
			for (int i = 0; i < items.getLength(); i++) {
				Element item = (Element) items.item(i);
				// If several items carry the NCX media type, the last one wins. If none does,
				// ncxPath keeps its empty initial value.
				if ("application/x-dtbncx+xml".equals(item.getAttribute("media-type"))) {
					ncxPath = ContentReader.resolve(new File(opfPath).getParent(), item.getAttribute("href"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getOPF() {
		return opfPath;
	}

	public String getNCX() {
		return ncxPath;
	}
}
