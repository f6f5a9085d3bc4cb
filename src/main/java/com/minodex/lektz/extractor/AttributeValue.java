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

/**
 * Parses an OPF package file once, in the constructor, and keeps the href of the cover image item.
 * getImagePath resolves that href against the OPF's folder.
 */
public class AttributeValue {
	String fileName;
	String imageName = "";
	String metaName = "";
	public AttributeValue(String path) {
		try {
			this.fileName = path;
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			dbFactory.setExpandEntityReferences(false);
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			// Every external entity, such as a DTD, resolves to empty input, so parsing never
			// opens another file or URL.
			dBuilder.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			Document doc = dBuilder.parse(new File(path));
			doc.getDocumentElement().normalize();
			NodeList nList1 = doc.getElementsByTagName("meta");
			if(nList1.getLength()>0){
				// the cover meta names the id of the manifest item holding the cover image
				for (int i = 0; i < nList1.getLength(); i++) {
					Node meta_node = nList1.item(i);
					Element element= (Element) meta_node;
					if(element.getAttribute("name").equalsIgnoreCase("cover")){
						metaName = element.getAttribute("content");
					}
				}
				// Without a cover meta, the item with id "cover" is the cover, as when there is no meta.
				if(metaName.length()==0){
					metaName="cover";
				}

				// The default factory is not namespace aware, so tag names match literally and
				// prefixed documents need the "opf:item" form.
				NodeList nList2 = doc.getElementsByTagName("item");
				if(nList2.getLength() == 0){
					nList2 = doc.getElementsByTagName("opf:item"); 
				}
				
				for (int i = 0; i < nList2.getLength(); i++) {
					Node item_node = nList2.item(i);
					
					Element element= (Element) item_node;
					// If several items match, the last one wins.
					if(element.getAttribute("id").equalsIgnoreCase(metaName)){
						imageName = element.getAttribute("href");
					}
				}
			}else{
				NodeList nList2 = doc.getElementsByTagName("item");
				if(nList2.getLength() == 0){
					nList2 = doc.getElementsByTagName("opf:item");
				}
				for (int i = 0; i < nList2.getLength(); i++) {
					Node item_node = nList2.item(i);
					
					Element element= (Element) item_node;
					if(element.getAttribute("id").equalsIgnoreCase("cover")){
						imageName = element.getAttribute("href");
					}
				}	
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getImagePath(){
		// Joins with a slash, for example "/b/OEBPS" + "/" + "img/c.jpg". An empty imageName
		// returns "". fileName is left as it is, so every call gives the same path.
		String imagePath;
		if(imageName.length()!=0){
			imagePath=new File(fileName).getParent();
			imagePath=imagePath+"/"+imageName;
		}else{
			return imageName;
		}
		
		return imagePath;
	}
}
