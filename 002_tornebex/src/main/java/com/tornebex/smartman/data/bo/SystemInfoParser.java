/*
 * Turns an XML stream of device information entries into display items. The constructor parses at
 * once: parseDocument collects each info element under the first document node into props, keyed
 * by its name attribute, then groupSimilarProps replaces props with a map keyed by display name.
 * That map also holds a few raw entries and combined entries built from pairs of values. Failures
 * are logged, not thrown, so props may be empty or still ungrouped. getSystemInfoItems returns the
 * final map's values in hash order.
 */
package com.tornebex.smartman.data.bo;

import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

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

public class SystemInfoParser {
	private static final Log logger = LogFactory.getLog(SystemInfoParser.class);

	private static final String INFO = "info"; //$NON-NLS-1$
	private static final String PARAM_NAME = "name"; //$NON-NLS-1$
	private static final String PARAM_DISPLAYNAME = "displayName"; //$NON-NLS-1$
	private static final String PARAM_VALUE = "value"; //$NON-NLS-1$
	
	private static final String NAME_WINDOWSVERSION = "WindowsVersion"; //$NON-NLS-1$
	private static final String NAME_AKUVERSION = "AkuVersion"; //$NON-NLS-1$
	private static final String NAME_ROMVERSION = "RomVersion"; //$NON-NLS-1$
	private static final String NAME_BATTERYCHARGE = "BatteryCharge"; //$NON-NLS-1$
	private static final String NAME_MEMFREEBYTE = "MemFreeByte"; //$NON-NLS-1$
	private static final String NAME_MEMTOTALBYTE = "MemTotalByte"; //$NON-NLS-1$
	private static final String NAME_DISKFREEBYTE = "DiskFreeByte"; //$NON-NLS-1$
	private static final String NAME_DISKTOTALBYTE = "DiskTotalByte"; //$NON-NLS-1$
	private static final String NAME_MEMORYCARDFREEBYTE = "MemoryCardFreeByte"; //$NON-NLS-1$
	private static final String NAME_MEMORYCARDTOTALBYTE = "MemoryCardTotalByte"; //$NON-NLS-1$
	private static final String NAME_MEMORYCARDINSERTED = "MemoryCardInserted"; //$NON-NLS-1$
	private static final String NAME_TIMEZONE = "Timezone"; //$NON-NLS-1$
	private static final String NAME_SIMIMSI = "SimIMSI"; //$NON-NLS-1$
	private static final String NAME_GSMOPERATOR = "GsmOperator"; //$NON-NLS-1$
	private static final String NAME_WMVERSION = "WMVersion"; //$NON-NLS-1$
	private static final String NAME_ROAMING = "Roaming"; //$NON-NLS-1$

	// constructed values
	private static final String CONSTRUCTED_MEM = "Memory (free/total)"; //$NON-NLS-1$
	private static final String CONSTRUCTED_DISK = "Disk memory (free/total)"; //$NON-NLS-1$
	private static final String CONSTRUCTED_MEMCARD = "Memory card (free/total)"; //$NON-NLS-1$
	private static final String CONSTRUCTED_WINVERSION = "Windows Version"; //$NON-NLS-1$
	private static final String CONSTRUCTED_SIMINFO = "SIM IMSI"; //$NON-NLS-1$
	
	// (key is the name of the sysinfo item, value is the SystemInfoItem itself)
	private Map<String, SystemInfoItem> props = new HashMap<String, SystemInfoItem>();
	
	public SystemInfoParser(InputStream in) {
		// The caller never sees a parse error; an empty or partly built result is the only sign of
		// failure.
		try {
			readXml(in);
		} catch (Exception e) {
			logger.error("Could not generate system info from xml", e); //$NON-NLS-1$
		}
	}
	
	private void readXml(InputStream in) throws ParserConfigurationException, SAXException, IOException {
		Document dom = null;
		try {
			/* Parsing the XML stream into a DOM Document */
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// no DOCTYPE, so no external entities can be resolved
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); //$NON-NLS-1$
			// Together with the DOCTYPE ban above, entity references stay unexpanded.
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			dom = builder.parse(in);
			parseDocument(dom);
			
			props = groupSimilarProps(); 			
		} finally {
			// The stream is closed here whether or not parsing succeeded, so callers must not
			// reuse it.
			if (in != null) {
				in.close();
			}
		}
	}
	
	// props contains single system info items
	// we group items, e.g. display single "info" item with all disk values
	private Map<String, SystemInfoItem> groupSimilarProps() {
		Map<String, SystemInfoItem> result = new HashMap<String, SystemInfoItem>();
		
		Collection<String> keys = props.keySet();
		for (String key : keys) {
			SystemInfoItem item = props.get(key);
			// Items without a display name are skipped in this pass; two items sharing a display
			// name collide and the later one in hash order wins.
			if (item.getDisplayName() != null && item.getDisplayName().length() > 0) {
				result.put(item.getDisplayName(), item);
			}
		}
		
		// non-displayable items
		SystemInfoItem found = null;
		// These are kept under their raw names even though they may lack a display name, so they
		// can still be looked up by name.
		if ((found = props.get(NAME_BATTERYCHARGE)) != null) {
			result.put(found.getName(), found);
		}
		if ((found = props.get(NAME_ROMVERSION)) != null) {
			result.put(found.getName(), found);
		}
		if ((found = props.get(NAME_TIMEZONE)) != null) {
			result.put(found.getName(), found);
		}
		if ((found = props.get(NAME_MEMORYCARDINSERTED)) != null) {
			result.put(found.getName(), found);
		}
		if ((found = props.get(NAME_WMVERSION)) != null) {
			result.put(found.getName(), found);
		}
		
		// windows version followed by AKU version
		SystemInfoItem first = props.get(NAME_WINDOWSVERSION);
		SystemInfoItem second = props.get(NAME_AKUVERSION);
		
		if (first != null && second != null) {
			// The two values are joined with no separator, e.g. "5.2" and "123" give "5.2123".
			result.put(CONSTRUCTED_WINVERSION, new SystemInfoItem(CONSTRUCTED_WINVERSION, first.getValue() + second.getValue()));
		}

		// SIM IMSI
		first = props.get(NAME_SIMIMSI);
		second = props.get(NAME_GSMOPERATOR);
		SystemInfoItem third = props.get(NAME_ROAMING);
		if (first != null && second != null) {
			// A Roaming value other than "0" counts as roaming; a missing Roaming item counts as
			// not roaming. For IMSI "X" and operator "Y" the result is "X (logged into Y)".
			if (third != null && !third.getValue().equals("0")) { //$NON-NLS-1$
				result.put(CONSTRUCTED_SIMINFO, new SystemInfoItem(CONSTRUCTED_SIMINFO, first.getValue() + " (logged into " + second.getValue() + ", roaming)")); //$NON-NLS-1$ //$NON-NLS-2$
			} else {
				result.put(CONSTRUCTED_SIMINFO, new SystemInfoItem(CONSTRUCTED_SIMINFO, first.getValue() + " (logged into " + second.getValue() + ")")); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		
		// memory
		first = props.get(NAME_MEMFREEBYTE);
		second = props.get(NAME_MEMTOTALBYTE);
		
		// Up to two decimals, with trailing zeros dropped; the decimal separator follows the
		// default locale.
		DecimalFormat formatter = new DecimalFormat("0.##"); //$NON-NLS-1$

		// bytes shown as MB with up to 2 digits after comma
		if (first != null && second != null) {
			// Bytes become MiB by dividing by 1024 twice: 1572864 gives 1.5, shown as "1.5 MB". A
			// non-numeric value throws NumberFormatException, which reaches the constructor and
			// leaves props ungrouped.
			float tmpFree = Float.parseFloat(first.getValue()) / 1024.0f / 1024.0f;
			float tmpTotal = Float.parseFloat(second.getValue()) / 1024.0f / 1024.0f;
			 
			result.put(CONSTRUCTED_MEM, new SystemInfoItem(CONSTRUCTED_MEM, formatter.format(tmpFree) + " MB / " + formatter.format(tmpTotal) + " MB")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}

		// disk (2 digits after comma)
		first = props.get(NAME_DISKFREEBYTE);
		second = props.get(NAME_DISKTOTALBYTE);
		
		if (first != null && second != null) {
			float tmpFree = Float.parseFloat(first.getValue()) / 1024.0f / 1024.0f;
			float tmpTotal = Float.parseFloat(second.getValue()) / 1024.0f / 1024.0f;
			 
			result.put(CONSTRUCTED_DISK, new SystemInfoItem(CONSTRUCTED_DISK, formatter.format(tmpFree) + " MB / " + formatter.format(tmpTotal) + " MB")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		
		// memory card
		first = props.get(NAME_MEMORYCARDFREEBYTE);
		second = props.get(NAME_MEMORYCARDTOTALBYTE);
		
		if (first != null && second != null) {
			float tmpFree = Float.parseFloat(first.getValue()) / 1024.0f / 1024.0f;
			float tmpTotal = Float.parseFloat(second.getValue()) / 1024.0f / 1024.0f;
			 
			result.put(CONSTRUCTED_MEMCARD, new SystemInfoItem(CONSTRUCTED_MEMCARD, formatter.format(tmpFree) + " MB / " + formatter.format(tmpTotal) + " MB")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		return result;
	}
	
	private void parseDocument(Document dom) {
		NodeList nl = dom.getChildNodes();
		// The first child of the document is taken as the container of the info elements.
		Node SMARTMAN = nl.item(0);
		NodeList items = SMARTMAN.getChildNodes();
		
		for (int i=0; i<items.getLength(); i++) {
			Node n = items.item(i);
			// Only direct children named info count; attribute names are then matched ignoring
			// case.
			if (n.getNodeName().equals(INFO)) {
				NamedNodeMap nnm = n.getAttributes();
				if (nnm == null) {
					continue;
				}
				SystemInfoItem item = new SystemInfoItem();
				for (int j=0; j<nnm.getLength(); j++) {
					Node node = nnm.item(j);
					if (node.getNodeName().equalsIgnoreCase(PARAM_NAME)) {
						item.setName(node.getNodeValue());
					} else if (node.getNodeName().equalsIgnoreCase(PARAM_DISPLAYNAME)) {
						item.setDisplayName(node.getNodeValue());
					} else if (node.getNodeName().equalsIgnoreCase(PARAM_VALUE)) {
						item.setValue(node.getNodeValue());
					}
				}					
				// A repeated name replaces the earlier item; an item with no name attribute is
				// stored under a null key.
				props.put(item.getName(), item);
			}
		}
	}
	
	public SystemInfoItem[] getSystemInfoItems() {
		return props.values().toArray(new SystemInfoItem[props.values().size()]);
	}
}
