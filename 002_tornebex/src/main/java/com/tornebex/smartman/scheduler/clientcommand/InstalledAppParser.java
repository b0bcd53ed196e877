/*
 * Parses an XML list of installed applications into InstalledItem objects, all during
 * construction. The constructor builds a DOM from the stream, turning off external entity and DTD
 * loading where the parser supports that, and then calls parseDocument. parseDocument walks the
 * children of the document's first node. Each element child becomes an InstalledItem built from
 * its attributes, and each element below it becomes a file entry. Any failure, checked or runtime,
 * comes out as one ParseException; on success, getInstalledItems returns the filled list.
 */
package com.tornebex.smartman.scheduler.clientcommand;

import com.tornebex.smartman.data.bo.exception.ParseException;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class InstalledAppParser {

	private static final String INTERNALNAME = "internalName";
	private static final String INTERNALVERSION = "internalVersion";
	
	private static final String FILE = "file";	

	private static final String UID = "uid";
	private static final String VERSION = "version";
	private static final String SIZE = "size";
	private static final String SYSTEM = "system";
	
	private static final String PROC_UID = "uid";
	private static final String PROC_PROCESS = "process";
	
	/**
	 * Filled only by the constructor, in the document order of the item elements.
	 */
	private ArrayList<InstalledItem> installedItems;
	
	public InstalledAppParser(InputStream in) throws ParseException {
		try {
			installedItems = new ArrayList<InstalledItem>();
	    	Document dom = null;
	    	
	       	DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();    
	    	// Do not resolve external entities
	    	try {
	    		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
	    		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	    		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	    	}
	    	catch (ParserConfigurationException e) {
	    		// parser does not support these features
	    	}
	    	
	    	DocumentBuilder builder = factory.newDocumentBuilder();
	    	    	
	    	dom = builder.parse(in);
	    	parseDocument(dom);
		}
		catch (Exception e) {
			// Covers I/O errors, malformed XML and runtime errors from parseDocument alike, and
			// keeps the original as the cause.
			throw new ParseException("Could not parse Applications/installed.xml", e);
		}
	}
	
    private void parseDocument(Document dom){
    	

    	NodeList nl = dom.getChildNodes();
    	// Get the item list
    	Node SMARTMAN = nl.item(0);
       	
    	NodeList items = SMARTMAN.getChildNodes();
    	for (int i = 0; i < items.getLength(); i++) {
    		Node n = items.item(i);
    		// getAttributes returns null for non-element nodes, such as whitespace text between
    		// elements, so those produce no item. An element with no attributes still yields an
    		// item with empty fields.
    		NamedNodeMap nnm = n.getAttributes();
    		
    		String internalName = null;
    		String internalVersion = null;
    		String sisFile = null;
    		String fileUid = null;
    		String version = null;
    		Long size = InstalledItem.SIZE_UNKNOWN;
    		Boolean system = false;
    		
    		if (nnm != null) {
	    		for (int j = 0; j < nnm.getLength(); j++) {
	    			Node node = nnm.item(j);
	    			
	    			// Names match ignoring case, so "INTERNALNAME" also fills internalName.
	    			// Unrecognised attributes are ignored.
	    			if (node.getNodeName().equalsIgnoreCase(INTERNALNAME)) {
	    				internalName = node.getNodeValue();
	    			}
	    			else if (node.getNodeName().equalsIgnoreCase(INTERNALVERSION)) {
	    				internalVersion = node.getNodeValue();
	    			}
	    			else if (node.getNodeName().equalsIgnoreCase(FILE)) {
	    				sisFile = node.getNodeValue();
	    			}
	    			else if (node.getNodeName().equalsIgnoreCase(UID)) {
	    				fileUid = node.getNodeValue();
	    			}
	    			else if (node.getNodeName().equalsIgnoreCase(VERSION)) {
	    				version = node.getNodeValue();
	    			}
	    			else if (node.getNodeName().equalsIgnoreCase(SIZE)) {
	    				try {
	    					// A non-numeric size such as "12ab" falls back to SIZE_UNKNOWN (0),
	    					// the same value a missing size gives. "2048" yields 2048.
	    					size = Long.parseLong(node.getNodeValue());
	    				}
	    				catch (NumberFormatException e) {
	    					size = InstalledItem.SIZE_UNKNOWN;
	    				}
	    			}
	    			else if (node.getNodeName().equalsIgnoreCase(SYSTEM)) {
	    				// Boolean.parseBoolean gives true only for "true" in any case; "1" gives
	    				// false.
	    				system = Boolean.parseBoolean(node.getNodeValue());
	    			}
	    		}
	    		
	    		InstalledItem ii = new InstalledItem(internalName, internalVersion, sisFile, fileUid, version, size, system);
	    		// Only direct element children become file entries; deeper levels are not visited.
	    		NodeList processes = n.getChildNodes();
	    		for (int j = 0; j < processes.getLength(); j++) {
	    			// A child without a uid or process attribute gets an empty string for that
	    			// part.
	    			String uid = "";
	    			String process = "";
	    			Node node = processes.item(j);
	    			NamedNodeMap processAttribs = node.getAttributes();
	    			if (processAttribs != null) {
	    				for (int k=0; k < processAttribs.getLength(); k++) {
	    					Node proc = processAttribs.item(k);
		    				if (proc.getNodeName().equalsIgnoreCase(PROC_UID)) {
		    					uid = proc.getNodeValue();
		    				}
		    				else if (proc.getNodeName().equalsIgnoreCase(PROC_PROCESS)) {
		    					process = proc.getNodeValue();
		    				}
	    				}
		    			ii.addFile(uid, process);
	    			}
	    		}	    			
	    		installedItems.add(ii);
    		}
    	}
    }
    
    public List<InstalledItem> getInstalledItems() {
    	// Returns the parser's own list, not a copy.
    	return installedItems;
    }
}
