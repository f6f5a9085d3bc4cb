/*
 * Reads a container XML file and returns the full-path attribute of its rootfile element, or ""
 * when there is none.
 */
package com.minodex.lektz.extractor;

import java.io.File;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class ContainerFinder {
	String filePath = "";

	public String getFileName(String path) {
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory
					.newInstance();
			dbFactory.setExpandEntityReferences(false);
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			// External entities resolve to empty input, so parsing never reads the files they
			// point to.
			dBuilder.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			Document doc = dBuilder.parse(new File(path));
			doc.getDocumentElement().normalize();		
			NodeList nList = doc.getElementsByTagName("rootfile");
			for (int i = 0; i < nList.getLength(); i++) {
				Node nNode = nList.item(i);
				Element element = (Element) nNode;
				// Each pass overwrites filePath, so with several rootfile elements the last one
				// wins.
				this.filePath = element.getAttribute("full-path");
			}
			return filePath;

		} catch (Exception e) {
			e.printStackTrace();
		}
		// After a parse failure this returns the field as it stands: "" on a fresh instance, or an
		// earlier call's result.
		return filePath;
	}

}
