/*
 * Parses an XML stream in the constructor into ProcessItem objects built from uid, process and
 * system attributes. The constructor owns the whole path: it configures the parser, parses, then
 * walks the children of the first document node, and any exception is logged instead of thrown.
 * getProcessItems then hands back an array copy of the collected list.
 */
package com.tornebex.smartman.data.dao;

import com.tornebex.smartman.data.bo.ProcessItem;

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

/**
 * Loads the processes running on a device from an XML stream once, at construction.
 */
public class ProcessData {

	private static final Log logger = LogFactory.getLog(ProcessData.class);
    private static final String UID = "uid";
    private static final String PROCESS = "process";
    private static final String SYSTEM = "system";
    /**
     * Created before parsing starts, so it is never null even when parsing fails.
     */
    private ArrayList<ProcessItem> processItems;

	public ProcessData(InputStream in) {
	
		processItems = new ArrayList<ProcessItem>();
	    // Any exception, including one from parseDocument after some items were added, ends here;
	    // the list keeps whatever was collected before the failure.
	    try {
	            Document dom = null;
	            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	            // no external entities or DTDs are resolved while parsing
	            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
	            // A parser that does not support one of these features throws
	            // ParserConfigurationException, which the catch logs, leaving the list empty.
	            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	            factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	            factory.setExpandEntityReferences(false);
	            DocumentBuilder builder = factory.newDocumentBuilder();
	            dom = builder.parse(in);
	            parseDocument(dom);
	    }
	    catch (Exception e) {
	    	logger.error("Could not generate process data from file", e);
	    }
	}

    /**
     * Only nodes that have attributes become items, so text nodes such as whitespace between
     * elements are skipped.
     */
    private void parseDocument(Document dom) {

        NodeList nl = dom.getChildNodes();
        // Uses the first child of the document as the root; every element below it is a process.
        Node SMARTMAN = nl.item(0);
        NodeList items = SMARTMAN.getChildNodes();

        for (int i=0;i<items.getLength();i++) {
        	
            Node n = items.item(i);
            // getAttributes returns null for non-element nodes, which the check below relies on.
            NamedNodeMap nnm = n.getAttributes();
            String uid = null;
            String process = null;
            // Defaults to false, so an element without a system attribute is not a system process.
            Boolean system = false;
            
            if (nnm != null) {                    
                for (int j=0; j<nnm.getLength();j++){
                    Node node = nnm.item(j);
                    // Attribute names match ignoring case; anything other than "true" counts as
                    // not a system process.
                    if (node.getNodeName().equalsIgnoreCase(UID))
                    	uid  = node.getNodeValue();
                    else if (node.getNodeName().equalsIgnoreCase(PROCESS))
                    	process  = node.getNodeValue();
                    else if (node.getNodeName().equalsIgnoreCase(SYSTEM))
                    	system  = Boolean.parseBoolean(node.getNodeValue());
                }
                // Added even when no attribute matched, giving an item with null uid and process
                // and system false.
                processItems.add(new ProcessItem(uid, process, system));
            }
        }
    }	
    
    /**
     * Each call returns a new array, so changing it does not alter the parsed list; with no items
     * the array has length zero, not null.
     */
    public ProcessItem[] getProcessItems()
    {
    	return processItems.toArray(new ProcessItem[processItems.size()]);
    }
}
