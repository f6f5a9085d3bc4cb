/*
 * The constructor does all the reading; the getters only return the stored strings. meta elements
 * are matched by their local name in any namespace, and a repeated name keeps its last content.
 */
package com.minodex.lektz.external;

import com.minodex.lektz.extractor.ContentReader;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the DRM entries of an OPF package file, its meta elements named aelid, version, filetype
 * and aelpass. A missing entry is "". The book counts as encrypted when aelid is not empty.
 */
public class CheckEncryption {
	String aelid = "", version = "", fileType = "", aelPass = "";

	public CheckEncryption(String opfPath) {
		try {
			NodeList metas = ContentReader.parse(opfPath).getElementsByTagNameNS("*", "meta");
			for (int i = 0; i < metas.getLength(); i++) {
				Element meta = (Element) metas.item(i);
				// getAttribute gives "" for a missing attribute, so a meta without content still
				// sets its field, to the empty string.
				String name = meta.getAttribute("name"), content = meta.getAttribute("content");
				if (name.equals("aelid")) {
					aelid = content;
				} else if (name.equals("version")) {
					version = content;
				} else if (name.equals("filetype")) {
					fileType = content;
				} else if (name.equals("aelpass")) {
					aelPass = content;
				}
			}
		} catch (Exception e) {
			// On any read or parse failure, the fields keep what was read so far and "" otherwise,
			// so getStatus is false when aelid was never reached.
			e.printStackTrace();
		}
	}

	public boolean getStatus() {
		return aelid.length() > 0;
	}

	public String getAelid() {
		return aelid;
	}

	public String getVersion() {
		return version;
	}

	public String getFileType() {
		return fileType;
	}

	public String getAelPass() {
		return aelPass;
	}
}
