/*
 * The constructor does all the work: it maps manifest ids to hrefs, then walks the itemrefs in
 * order, so getContent lists chapters in reading order. parse and resolve are also used on their
 * own; CheckEncryption calls parse.
 */
package com.minodex.lektz.extractor;

import android.content.Context;
import android.text.TextUtils;

import com.minodex.lektz.bean.ContentBean;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Reads the spine of an OPF package file. Each entry holds the itemref's idref and the absolute
 * path of the chapter file, its manifest href joined to the OPF's folder.
 */
public class ContentReader {
	Vector<ContentBean> content = new Vector<ContentBean>();

	public ContentReader(String opfPath, Context context) {
		try {
			Document doc = parse(opfPath);
			String folder = new File(opfPath).getParent();
			HashMap<String, String> hrefs = new HashMap<String, String>();
			NodeList items = doc.getElementsByTagNameNS("*", "item");
			for (int i = 0; i < items.getLength(); i++) {
				Element item = (Element) items.item(i);
				// A repeated manifest id keeps the href of its last item.
				hrefs.put(item.getAttribute("id"), item.getAttribute("href"));
			}
			NodeList itemrefs = doc.getElementsByTagNameNS("*", "itemref");
			for (int i = 0; i < itemrefs.getLength(); i++) {
				String idref = ((Element) itemrefs.item(i)).getAttribute("idref");
				// An itemref whose idref is not in the manifest is skipped, so the list can be
				// shorter than the spine.
				if (hrefs.containsKey(idref)) {
					content.add(new ContentBean(idref, resolve(folder, hrefs.get(idref))));
				}
			}
		} catch (Exception e) {
			// On failure, the entries added so far stay in the list, which may therefore be empty.
			e.printStackTrace();
		}
	}

	public Vector<ContentBean> getContent() {
		return content;
	}

	// Parses with namespaces; every external entity, such as a DTD, resolves to empty input.
	public static Document parse(String path) throws Exception {
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		dbFactory.setNamespaceAware(true);
		dbFactory.setExpandEntityReferences(false);
		DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
		dBuilder.setEntityResolver(new EntityResolver() {
			@Override
			public InputSource resolveEntity(String publicId, String systemId) {
				// Returning empty input rather than null keeps the parser from fetching a DTD that
				// the file names.
				return new InputSource(new StringReader(""));
			}
		});
		return dBuilder.parse(new File(path));
	}

	// Joins a relative href to a folder, dropping "." and empty segments and applying "..", so
	// every file gets one spelling. The text after a '#' is kept.
	static String resolve(String folder, String href) {
		ArrayList<String> segments = new ArrayList<String>();
		for (String segment : (folder + "/" + href).split("/")) {
			if (segment.equals("..")) {
				// For an absolute folder the first segment is "" and is never removed, so ".."
				// cannot climb above the root.
				if (segments.size() > 1) {
					segments.remove(segments.size() - 1);
				}
			} else if (!segment.equals(".") && (segment.length() > 0 || segments.isEmpty())) {
				segments.add(segment);
			}
		}
		// For example, folder "/sdcard/b/OEBPS" with href "../Text/c1.html#p2" gives
		// "/sdcard/b/Text/c1.html#p2".
		return TextUtils.join("/", segments);
	}
}
