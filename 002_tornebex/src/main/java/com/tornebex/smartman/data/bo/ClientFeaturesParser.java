/*
 * Reads an XML stream once, in the constructor, and collects the commandName attribute of each
 * command element inside the first clientCommands element under the document's first child node.
 * The constructor calls readXml, which builds a DOM with external entities and DTD loading turned
 * off, closes the stream and hands the DOM to parseDocument, which fills the list. Any failure is
 * logged and swallowed, so the list may be empty or only partly filled.
 */
package com.tornebex.smartman.data.bo;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ClientFeaturesParser {
	private static final Log logger = LogFactory.getLog(ClientFeaturesParser.class);
	
	private static final String ELEM_CLIENT_COMMANDS = "clientCommands"; //$NON-NLS-1$
	private static final String ELEM_COMMAND = "command"; //$NON-NLS-1$
	private static final String ATTR_COMMANDNAME = "commandName"; //$NON-NLS-1$

	private List<String> commands = new ArrayList<String>();

	/**
	 * The constructor never throws for bad XML, so a caller cannot tell a parse failure from a
	 * file with no commands.
	 */
	public ClientFeaturesParser(InputStream in) {

		try {
			readXml(in);
		} catch (Exception e) {
			logger.error("Could not generate client features data from xml",e);
		}
	}

	private void readXml(InputStream in)
			throws ParserConfigurationException, SAXException,
			IOException {
		Document dom = null;
		// The finally block closes the stream on success and on parse failure alike.
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			// do not resolve external entities or DTDs
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			dom = builder.parse(in);

			parseDocument(dom);
		} finally {
			if (in != null) {
				in.close();
			}
		}
	}

	private void parseDocument(Document dom) {

		// start parsing
		NodeList nl = dom.getChildNodes();
		// The document's first child node is taken as the root; if it is not the element holding
		// clientCommands, nothing is collected.
		Node root = nl.item(0);
		NodeList firstLevelList = root.getChildNodes();
		for (int i = 0; i < firstLevelList.getLength(); i++) {
			Node firstLevel = firstLevelList.item(i);
			// Element names are matched exactly and case-sensitively.
			if (firstLevel.getNodeName().equals(ELEM_CLIENT_COMMANDS)) {
				//next level for commands
				
				NodeList items = firstLevel.getChildNodes();
				for (int j = 0; j < items.getLength(); j++) {
					Node n = items.item(j);
					
					// Whitespace text nodes between elements have other names and are skipped
					// here.
					if(n.getNodeName().equals(ELEM_COMMAND)){
						
						NamedNodeMap nnm = n.getAttributes();
						
						if (nnm != null){
							for(int k = 0; k < nnm.getLength(); k++){
								Node node = nnm.item(k);
								// The attribute name is matched ignoring case, and every match is
								// appended, so duplicate command names stay in the list.
								if(node.getNodeName().equalsIgnoreCase(ATTR_COMMANDNAME)){
									commands.add(node.getNodeValue());
								}
								
							}
							
						}
						
						
					}
				}
				// Only the first clientCommands element is read; any later one is ignored.
				break;
			}
		}
	}

	/**
	 * Returns the internal list itself, so changes made by the caller change the parser's result.
	 */
	public List<String> getSupportedCommands() {
		return commands;
	}

}
