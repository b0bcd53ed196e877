/*
 * Turns an XML stream into WinMobileSecurityItem objects, each holding a name, a status and a list
 * of named options, and the getter hands them out as an array. parseDocument reads the child
 * elements of the document's first node as items, and the child elements of each item as its
 * options. Parsing runs once, in the constructor. Any exception is logged and swallowed, leaving
 * an empty or partial list.
 */
package com.tornebex.smartman.data.dao;

import com.tornebex.smartman.data.bo.WinMobileSecurityItem;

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

public class WinMobileSecurityData {

	private static final Log logger = LogFactory.getLog(WinMobileSecurityData.class);
    private static final String NAME = "name";
    private static final String STATUS = "status";
    /**
     * Options use the same attribute names as items, "name" and "status", matched
     * case-insensitively.
     */
    private static final String OPT_NAME = "name";
    private static final String OPT_STATE = "status";
    private ArrayList<WinMobileSecurityItem> securityItems;

	public WinMobileSecurityData(InputStream in) {
	
		// Set before the try, so a failed parse still leaves an empty list for the getter.
		securityItems = new ArrayList<WinMobileSecurityItem>();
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
	    	// Any parse or DOM error stops the walk here, and items already added stay in the
	    	// list.
	    	logger.error("Could not generate security status data from file", e);
	    }
	}

    private void parseDocument(Document dom) {

        NodeList nl = dom.getChildNodes();
        Node SMARTMAN = nl.item(0);
        NodeList items = SMARTMAN.getChildNodes();

        for (int i=0;i<items.getLength();i++) {
        	
            Node n = items.item(i);
            // Text nodes give a null map and are skipped; an element with no attributes still
            // yields an item whose name and status are null.
            NamedNodeMap nnm = n.getAttributes();
            String name = null;
            String status = null;
            
            if (nnm != null) {                    
                for (int j=0; j<nnm.getLength();j++){
                    Node node = nnm.item(j);
                    if (node.getNodeName().equalsIgnoreCase(NAME))
                    	name  = node.getNodeValue();
                    else if (node.getNodeName().equalsIgnoreCase(STATUS))
                    	status  = node.getNodeValue();
                }
                // The item is built first, and addOption then fills in its options in document
                // order.
                WinMobileSecurityItem wmsi = new WinMobileSecurityItem(name, status);
                
                NodeList options = n.getChildNodes();
                
                for(int j=0;j<options.getLength();j++)
                {
                	// Options start at "" rather than null, so an option lacking an attribute is
                	// stored with an empty string for it.
                	String optName = "";
                    String optState = "";
                    Node node = options.item(j);
                    NamedNodeMap optionAttribs = node.getAttributes();
                    // Whitespace text nodes between option elements are skipped; each option
                    // element is added, even one with no attributes, which gives ("", "").
                    if (optionAttribs != null)
                    {
                        for(int k=0;k<optionAttribs.getLength();k++) {
                            Node proc = optionAttribs.item(k);
                            if(proc.getNodeName().equalsIgnoreCase(OPT_NAME)) 
                            	optName = proc.getNodeValue();
                            else if(proc.getNodeName().equalsIgnoreCase(OPT_STATE)) 
                            	optState = proc.getNodeValue();
                        }
                        wmsi.addOption(optName, optState);
                    }
                }
                    
                securityItems.add(wmsi);
               
            }
        }
    }	
    
    public WinMobileSecurityItem[] getWinMobileSecurityItems()
    {
    	// Each call returns a new array sized to the list.
    	return securityItems.toArray(new WinMobileSecurityItem[securityItems.size()]);
    }
}
