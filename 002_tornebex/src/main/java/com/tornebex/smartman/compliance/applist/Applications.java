/*
 * Holds a list of Application entries and converts it to and from XML with the Simple framework,
 * using an Applications root element whose Application children sit directly inside it.
 * readFromXml builds a new instance from a string and wraps any failure in a ParseException that
 * carries the input text, while toXml writes the current instance out to a string.
 */
package com.tornebex.smartman.compliance.applist;

import com.tornebex.smartman.data.bo.exception.ParseException;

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
public class Applications {
    private static Log logger = LogFactory.getLog(Applications.class);

    /**
     * Inline means each Application element is a direct child of the root, with no wrapping list
     * element around them.
     */
    @ElementList(entry = "Application", inline = true, empty = true, required = false)
    private List<Application> applications;

    public Applications() {
        super();
        applications = new ArrayList<Application>();
    }

    public Applications(List<Application> apps) {
        super();
        // The given list is stored by reference, so later changes made through either the caller's
        // reference or this object are seen by both.
        applications = apps;
    }

    public static Applications readFromXml(String xml) throws ParseException {
        Serializer s = null;
        Applications value = null;
        try {
            s = new Persister();
            value = s.read(Applications.class, xml);

        } catch (Exception x) {
            throw new ParseException("could not generate Applications object from xml \"" + xml + "\"", x);
        }
        return value;
    }

    public String toXml() {
        Serializer s;
        StringWriter sw = new StringWriter();
        try {
            s = new Persister();

            s.write(this, sw);
        } catch (Exception e) {
            // A write failure is only logged, so the caller gets whatever reached the buffer
            // before the failure, possibly an empty string, instead of an exception.
            logger.error("could not write applications objekt to xml", e);
        } finally {
            try {
                // Closing a StringWriter leaves its buffer intact, so toString below still returns
                // the written text.
                sw.close();
            } catch (Exception iox) {
            }
        }
        return sw.toString();
    }

    public List<Application> getApplications() {
        return applications;
    }

    public void setApplications(List<Application> applications) {
        this.applications = applications;
    }
}
