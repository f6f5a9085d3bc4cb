/*
 * All the work happens in the constructor. The package is read from lektzbooks by the last segment
 * of path and unzipped into a new folder from RandomNameGenerator, and its manifest is parsed with
 * ContentReader. Resources are indexed by identifier first, so each item can find its file
 * wherever its resource appears in the manifest. Results go only into the shared static
 * collections in Common, which callers read afterwards. Any failure is printed and leaves whatever
 * entries were already added.
 */
package com.minodex.lektz.extractor;

import android.content.Context;

import com.minodex.lektz.util.AELUtil;
import com.minodex.lektz.util.Common;
import com.minodex.lektz.util.Unzip;

import java.io.FileInputStream;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Unzips a SCORM package from lektzbooks into a fresh folder and reads its imsmanifest.xml. In
 * organization order, each item that refers to a resource adds the resource file's absolute path
 * to Common.arrayListRenderingOrder, its title to Common.arrayListItems and its identifier -> path
 * to Common.hsmap.
 */
public class ScormContentCreation {

	public ScormContentCreation(Context context, String bookName, String path) {
		try {
			// Only the file name is kept: for example, "/x/y/pkg.zip" gives "pkg.zip", and the
			// directory part of path is ignored.
			String packageName = path.substring(path.lastIndexOf("/") + 1, path.length());
			String folder = new RandomNameGenerator(context).randomfilename();
			new Unzip(new FileInputStream(AELUtil.getStoragePathWithinApp(context) + "/lektzbooks/" + packageName), folder);

			Document doc = ContentReader.parse(folder + "/imsmanifest.xml");
			HashMap<String, String> hrefs = new HashMap<String, String>();
			NodeList resources = doc.getElementsByTagNameNS("*", "resource");
			for (int i = 0; i < resources.getLength(); i++) {
				Element resource = (Element) resources.item(i);
				hrefs.put(resource.getAttribute("identifier"), resource.getAttribute("href"));
			}
			NodeList items = doc.getElementsByTagNameNS("*", "item");
			for (int i = 0; i < items.getLength(); i++) {
				Element item = (Element) items.item(i);
				String href = hrefs.get(item.getAttribute("identifierref"));
				// Items with no identifierref, or whose resource has no href, are skipped
				// entirely. This keeps the three Common collections the same length and in step
				// with each other.
				if (href != null && href.length() > 0) {
					String file = ContentReader.resolve(folder, href);
					// The item's own title comes before the titles of any items nested in it.
					NodeList titles = item.getElementsByTagNameNS("*", "title");
					Common.arrayListRenderingOrder.add(file);
					Common.arrayListItems.add(titles.getLength() > 0 ? titles.item(0).getTextContent().trim() : "");
					Common.hsmap.put(item.getAttribute("identifier"), file);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
