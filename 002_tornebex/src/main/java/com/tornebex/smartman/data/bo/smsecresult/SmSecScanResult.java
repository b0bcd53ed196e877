/*
 * Parses an smsec scan result document, a scanResult root holding one scanInformation element,
 * into objects using Simple XML. Both fromXml methods build a new Persister and turn any failure
 * into the project's ParseException.
 */
package com.tornebex.smartman.data.bo.smsecresult;

import com.tornebex.smartman.data.bo.exception.ParseException;

import java.io.InputStream;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * strict = false makes the reader skip elements and attributes under scanResult that this class
 * does not map, instead of failing.
 */
@Root(name = "scanResult", strict = false)
public class SmSecScanResult {

	@Element
	private ScanInformation scanInformation;

	public void setScanInformation(ScanInformation scanInformation) {
		this.scanInformation = scanInformation;
	}

	public ScanInformation getScanInformation() {
		return scanInformation;
	}

	public static SmSecScanResult fromXml(String xml) throws ParseException {
		try {
			Serializer serializer = new Persister();
			return serializer.read(SmSecScanResult.class, xml);
		} catch (Exception e) {
			throw new ParseException("could not parse smsec scan result", e);
		}
	}

	/**
	 * Parses the same way as the String overload, but reads the document from a stream.
	 */
	public static SmSecScanResult fromXml(InputStream in) throws ParseException {
		try {
			Serializer serializer = new Persister();
			return serializer.read(SmSecScanResult.class, in);
		} catch (Exception e) {
			throw new ParseException("could not parse smsec scan result", e);
		}
	}

}
