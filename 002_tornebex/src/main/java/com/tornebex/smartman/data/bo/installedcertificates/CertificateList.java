/*
 * Maps a Certificates XML root to a list of Certificate entries with Simple XML. Two static
 * parsers, one for a string and one for a stream, each build a fresh Persister and wrap any
 * failure in ParseException.
 */
package com.tornebex.smartman.data.bo.installedcertificates;

import com.tornebex.smartman.data.bo.exception.ParseException;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

@Root(name = "Certificates")
public class CertificateList {
	/**
	 * Catches every Exception, malformed XML included, and rethrows it as ParseException with the
	 * original as cause.
	 */
	public static CertificateList fromXml(String xml) throws ParseException {
		try {
			Serializer serializer = new Persister();
			return serializer.read(CertificateList.class, xml);
		} catch (Exception e) {
			throw new ParseException("could not parse installed certificate list", e);
		}
	}
	
	/**
	 * Reads from the stream without closing it; the caller still owns the stream.
	 */
	public static CertificateList fromXml(InputStream is) throws ParseException {
		try {
			Serializer serializer = new Persister();
			return serializer.read(CertificateList.class, is);
		} catch (Exception e) {
			throw new ParseException("could not parse installed certificate list", e);
		}
	}
	
	/**
	 * Entries sit directly under the root because inline is set, and a document with none is
	 * accepted; the field starts as an empty list, so it is not null unless setCertificates passes
	 * null.
	 */
	@ElementList(entry = "Certificate", inline = true, required = false, empty = true)
	private List<Certificate> certificates = new ArrayList<>();

	public List<Certificate> getCertificates() {
		return certificates;
	}

	public void setCertificates(List<Certificate> certificates) {
		this.certificates = certificates;
	}
}
