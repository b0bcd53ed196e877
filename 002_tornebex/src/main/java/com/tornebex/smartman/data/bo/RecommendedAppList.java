/*
 * Holds a list of recommended applications and writes it to XML with the Simple XML framework,
 * with an Applications root element that holds one Application element per list entry.
 */
package com.tornebex.smartman.data.bo;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

@Root(name = "Applications")
public class RecommendedAppList {
	
	private static final Log logger = LogFactory.getLog(RecommendedAppList.class);
	
	/**
	 * Inline means entries sit directly under the root without a wrapping list element; required =
	 * false means reading does not fail when no Application element is present.
	 */
	@ElementList(entry = "Application", inline = true, empty = true, required = false)
	private List<RecommendedApp> applications;
	
	public RecommendedAppList() {
		applications = new ArrayList<RecommendedApp>();
	}
	
	/**
	 * Keeps the given list reference as is, including null.
	 */
	public RecommendedAppList(List<RecommendedApp> applications) {
		this.applications = applications;
	}
	
	public String toXml() throws Exception {
		StringWriter sw = new StringWriter();
		
		try {
			Serializer s = new Persister();
			s.write(this, sw);
		} catch(Exception ex) {
			// Any serialization failure is rethrown as a plain Exception carrying the original as
			// its cause.
			throw new Exception("could not write applications object to xml", ex);
		} finally {
			// Closing a StringWriter does not clear its buffer, so the content is still returned;
			// close errors are ignored.
			try {
				sw.close();
			} catch(Exception ex) {}
		}
		
		return sw.toString();
		
	}

	public List<RecommendedApp> getApplications() {
		return applications;
	}

	public void setApplications(List<RecommendedApp> applications) {
		this.applications = applications;
	}
	
}
