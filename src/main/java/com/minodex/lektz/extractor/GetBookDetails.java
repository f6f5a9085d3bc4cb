/*
 * Parses the OPF once in the constructor and copies three Dublin Core fields into the values the
 * getters return. If parsing fails, the error is printed and all three fields keep their empty
 * defaults.
 */
package com.minodex.lektz.extractor;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Reads the dc:title, dc:creator and dc:publisher of an OPF package file; a missing one is "".
 */
public class GetBookDetails {
	private static final String DC = "http://purl.org/dc/elements/1.1/";
	String title = "", author = "", publisher = "";

	public GetBookDetails(String opfPath) {
		try {
			Document doc = ContentReader.parse(opfPath);
			title = first(doc, "title");
			author = first(doc, "creator");
			publisher = first(doc, "publisher");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Matches by namespace URI rather than by prefix, so any prefix bound to the Dublin Core URI
	 * counts. When an element occurs several times, only the first match is used, with surrounding
	 * whitespace trimmed.
	 */
	private String first(Document doc, String name) {
		NodeList nodes = doc.getElementsByTagNameNS(DC, name);
		return nodes.getLength() > 0 ? nodes.item(0).getTextContent().trim() : "";
	}

	public String getTitle() {
		return title;
	}

	public String getAuthor() {
		return author;
	}

	public String getPublisher() {
		return publisher;
	}
}
