/*
 * Simple XML mapping of one Certificate element, whose x509Data attribute is read into and written
 * from a plain string.
 */
package com.tornebex.smartman.data.bo.installedcertificates;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "Certificate")
public class Certificate {
	@Attribute(name = "x509Data")
	private String x509Data;

	public String getX509Data() {
		return x509Data;
	}

	public void setX509Data(String x509Data) {
		this.x509Data = x509Data;
	}
}
