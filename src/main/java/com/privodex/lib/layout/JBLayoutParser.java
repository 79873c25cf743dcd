/*
 * Builds a map of layout collections, keyed by collection name, from an XML asset by streaming it
 * through a SAX handler. The handler depends on document order: a collection tag becomes the
 * current collection, a layout tag is appended to it, and attachment and element tags go to that
 * collection's last layout. Slot elements get a tag from their slotNumber attribute or from a
 * per-layout counter. Any failure is printed, and whatever was built by then is returned.
 */
package com.privodex.lib.layout;

import com.privodex.lib.others.util.JBAssetUtil;
import com.privodex.lib.others.util.JBParseUtil;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class JBLayoutParser {
	
	private static final String TAG = "JBLayoutParser";
	
	/**
	 * Layout the handler is filling; being static, it is shared by every call to parse.
	 */
	private static JBLayout layout;
	
	public static Map<String, JBLayoutCollection> parse(String assetPath) {
		final Map<String, JBLayoutCollection> collectionMap = new HashMap<String, JBLayoutCollection>();
		
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// Without namespace processing SAX leaves localName empty, and no tag below would match.
			factory.setNamespaceAware(true);
			SAXParser parser = factory.newSAXParser();
			InputStream stream = JBAssetUtil.open(assetPath);
	        
	        try {
	        parser.parse(stream, new DefaultHandler() {
	        	
	        	// slot count within the current layout
	        	private int slotNumber;
	        	
	        	private JBLayoutCollection layoutCollection;
	        	
				@Override
				public final void startElement(String uri, String localName, String tagName, Attributes attributes) throws SAXException {
					
					if (localName != null) {
						
						Map<String, String> map = JBParseUtil.getAttributeMap(attributes);
						if (localName.equals("collection")) {
							layoutCollection = new JBLayoutCollection(map);
							// A later collection with the same name replaces the earlier one in
							// the map.
							collectionMap.put(layoutCollection.name, layoutCollection);
						} else if (localName.equals("layout")) {
							layout = new JBLayout(map);
							layout.setCollection(layoutCollection);
							layoutCollection.getLayouts().add(layout);
							
							// reset slot count
							slotNumber = 0;
						} else if (localName.equals("attachment")) {
							// Attachments and elements attach to the last layout of the current
							// collection, so they must follow their layout tag in the document.
							layout = layoutCollection.getLayouts().get(layoutCollection.getLayouts().size()-1);
							layout.getAttachments().add(new JBLayoutAttachment(map));
							
						} else if (localName.equals("element")) {
							layout = layoutCollection.getLayouts().get(layoutCollection.getLayouts().size()-1);
							
							JBLayoutElement element = new JBLayoutElement(map);
							layout.getElements().add(element);
							
							if (element.type == JBLayoutElement.Type.SLOT) {
								// Example: the third slot of a layout without the attribute gets
								// tag 2; with slotNumber="5" it gets tag 5, and slot index
								// position 2 holds 5.
								int slotTag = -1;
								if (map.containsKey("slotNumber")) {
									String string = map.get("slotNumber");
									slotTag = Integer.parseInt(string);
								} else {
									slotTag = slotNumber;
								}
								
								// Slot Tag
								element.tag = slotTag;
								
								// Container Tag
								layout.getSlotIndexes().set(slotNumber, slotTag);
								
								++slotNumber;
							}
						} 
						
					}
				}
				
			});
	        } finally {
	        	// Closed in finally so the asset stream is released even when parsing throws.
	        	stream.close();
	        }
        
		} catch (Exception e) {
			e.printStackTrace();
		}
        
		return collectionMap;
	}
	
}
