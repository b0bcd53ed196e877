/*
 * Turns an XML stream into WinMobileControlPanelItem objects, all in the constructor, and the
 * getter hands them out as an array. parseDocument reads each child element of the document's
 * first node as one item, using its id, name, info, group and locked attributes. Any exception is
 * logged and swallowed, so a bad stream leaves an empty or partly filled list.
 */
package com.tornebex.smartman.data.dao;

import com.tornebex.smartman.data.bo.WinMobileControlPanelItem;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WinMobileControlPanelData {

	private static final Log logger = LogFactory.getLog(WinMobileControlPanelData.class);
    private static final String ID = "id";
    private static final String NAME = "name";
    private static final String LOCKED = "locked";
    private static final String GROUP = "group";
    private static final String INFO = "info";
    private ArrayList<WinMobileControlPanelItem> cplItems;

	public WinMobileControlPanelData(InputStream in) {
	
		// Created before the try, so after a failed parse the getter returns an empty array
		// instead of failing on null.
		cplItems = new ArrayList<WinMobileControlPanelItem>();
	    try {
	            Document dom = null;
	            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	            // no external entities or DTDs are resolved while parsing
	            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
	            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	            factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	            factory.setExpandEntityReferences(false);
	            DocumentBuilder builder = factory.newDocumentBuilder();
	            dom = builder.parse(in);
	            parseDocument(dom);
	    }
	    catch (Exception e) {
	    	// Ends any failure here, such as a parser error, an unsupported feature or a
	    	// non-numeric id; items added before the failure stay in the list.
	    	logger.error("Could not generate security status data from file", e);
	    }
	}

    private void parseDocument(Document dom) {

        NodeList nl = dom.getChildNodes();
        Node SMARTMAN = nl.item(0);
        NodeList items = SMARTMAN.getChildNodes();

        for (int i=0;i<items.getLength();i++) {
        	
            Node n = items.item(i);
            // DOM gives null attributes for text nodes, so whitespace between elements is skipped.
            // An element without attributes still gets an empty map and yields an item with all
            // fields null.
            NamedNodeMap nnm = n.getAttributes();
            Integer id = null;
            String name = null;
            String info = null;
            String group = null;
            Boolean locked = null;
            
            if (nnm != null) {                    
                for (int j=0; j<nnm.getLength();j++){
                    Node node = nnm.item(j);
                    // Attribute names match ignoring case, so "ID" counts as id; unknown
                    // attributes are ignored.
                    if (node.getNodeName().equalsIgnoreCase(ID)) {
                        id  = Integer.valueOf(node.getNodeValue());
                    } 
                    else if (node.getNodeName().equalsIgnoreCase(NAME)) {
                    	name  = node.getNodeValue();
                    }
                    else if (node.getNodeName().equalsIgnoreCase(INFO)) {
                    	info  = node.getNodeValue();
                    }
                    else if (node.getNodeName().equalsIgnoreCase(GROUP)) {
                    	group  = node.getNodeValue();
                    }
                    else if (node.getNodeName().equalsIgnoreCase(LOCKED)) {
                    	// Only the exact value "1" gives true; "0" or "true" give false, and a
                    	// missing attribute leaves locked null.
                    	locked  = node.getNodeValue().equals("1");
                    }  
                }
                
                WinMobileControlPanelItem wmsi = new WinMobileControlPanelItem(id, name, info, group, locked);
                cplItems.add(wmsi);
            }
        }
    }	
    
    public WinMobileControlPanelItem[] getWinMobileControlPanelItems()
    {
    	// Returns a new array on each call, so changes to it do not touch the stored list.
    	return cplItems.toArray(new WinMobileControlPanelItem[cplItems.size()]);
    }
}
