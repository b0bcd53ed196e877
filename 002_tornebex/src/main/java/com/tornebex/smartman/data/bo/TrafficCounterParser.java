/*
 * Turns an XML stream of daily traffic counts into a list of TrafficCounterItem objects, doing all
 * the work inside the constructor. readXml builds a DOM with DOCTYPE declarations refused and
 * closes the stream whether parsing succeeds or not. It then passes the document to parseDocument,
 * whose list becomes what getItems returns. Any exception along the way is logged and leaves items
 * null, so callers of getItems must handle null. Byte counts from the XML are stored as whole
 * kilobytes.
 */
package com.tornebex.smartman.data.bo;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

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

public class TrafficCounterParser {

    private static final Log logger = LogFactory.getLog(TrafficCounterParser.class);
    private static final String TRAFFICCOUNTER = "trafficcounter";
    private static final String ELEM_TRAFFICCOUNTER = "traffic";
    private static final String ATTR_WIFI_BYTES = "bytes_wifi";
    private static final String ATTR_GSM_BYTES = "bytes_gsm";
    private static final String ATTR_GSM_ROAMING_BYTES = "bytes_gsm_roaming";
    private static final String ATTR_YEAR = "year";
    private static final String ATTR_MONTH = "month";
    private static final String ATTR_DAY = "day";

    /**
     * Stays null until parseDocument returns, and is never set when the constructor catches an
     * exception; there is no partial list.
     */
    private ArrayList<TrafficCounterItem> items = null;


    public TrafficCounterParser(InputStream in) {
        try {
            items = readXml(in);
        }
        catch (NumberFormatException e) {
            logger.error("Could not generate traffic counter items from xml", e);
        }
        catch (Exception e) {
            logger.error("Could not generate traffic counter items from xml", e);
        }
    }

    /**
     * The finally block closes the caller's stream even when parsing throws, so the stream cannot
     * be reused after the constructor returns.
     */
    private ArrayList<TrafficCounterItem> readXml(final InputStream in)
            throws ParserConfigurationException, SAXException, IOException,
            NumberFormatException {
        Document dom = null;
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // refuse DOCTYPE declarations so no external entities get resolved
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            DocumentBuilder db = dbf.newDocumentBuilder();
            dom = db.parse(in);
            return parseDocument(dom);
        }
        finally {
            if (in != null) {
                in.close();
            }
        }
    }

    private ArrayList<TrafficCounterItem> parseDocument(final Document dom)
            throws NumberFormatException {
        NodeList nl = dom.getChildNodes();
        // The first child of the document is treated as the root, and only its direct children are
        // scanned for trafficcounter elements.
        Node SMARTMAN = nl.item(0);
        nl = SMARTMAN.getChildNodes();

        ArrayList<TrafficCounterItem> temp = new ArrayList<TrafficCounterItem>();
        for (int i=0; i<nl.getLength(); i++) {

            Node n = nl.item(i);
            // DOM text nodes such as whitespace are named "#text", so this name check skips them
            // together with any other element.
            if (n.getNodeName().equals(TRAFFICCOUNTER)) {

                NodeList traffics = n.getChildNodes();
                if (traffics != null) {

                    for (int j=0; j<traffics.getLength(); j++) {

                        Node traffic = traffics.item(j);
                        if (traffic.getNodeName().equals(ELEM_TRAFFICCOUNTER)) {

                            TrafficCounterItem item = new TrafficCounterItem();

                            NamedNodeMap attributes = traffic.getAttributes();
                            Node year = attributes.getNamedItem(ATTR_YEAR);
                            Node month = attributes.getNamedItem(ATTR_MONTH);
                            Node day = attributes.getNamedItem(ATTR_DAY);
                            Node gsm = attributes.getNamedItem(ATTR_GSM_BYTES);
                            Node gsmRoaming = attributes.getNamedItem(ATTR_GSM_ROAMING_BYTES);
                            Node wifi = attributes.getNamedItem(ATTR_WIFI_BYTES);
                            // All six attributes are required. A missing one yields a null Node
                            // and a NullPointerException, and a non-numeric one a
                            // NumberFormatException. Either one aborts the whole parse, and the
                            // constructor then logs it.
                            item.setYear(Integer.parseInt(year.getNodeValue()));
                            item.setMonth(Integer.parseInt(month.getNodeValue()));
                            item.setDay(Integer.parseInt(day.getNodeValue()));
                            // Integer division truncates, so 2047 bytes gives 1 KB and 1023 bytes
                            // gives 0.
                            item.setKBytesGsm(Long.parseLong(gsm.getNodeValue()) / 1024);
                            item.setKBytesGsmRoaming(Long.parseLong(gsmRoaming.getNodeValue()) / 1024);
                            item.setKBytesWifi(Long.parseLong(wifi.getNodeValue()) / 1024);

                            temp.add(item);
                        }
                    }
                }
            }
        }

        return temp;
    }

    /**
     * @return the traffic counter items
     */
    public ArrayList<TrafficCounterItem> getItems() {
        return items;
    }

}
