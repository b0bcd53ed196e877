package com.tornebex.smartman.data.bo.complianceviolationxml;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * Non persistent object containing all information about all actual mda compliance violations of a device.
 * 
 */
@Root(name = "ComplianceViolations")
public class ComplianceViolationList {
    /**
     * Inline entries sit directly under the root element with no wrapper; empty and required=false
     * let an empty or absent list pass without error.
     */
    @ElementList(entry = "ComplianceViolation", inline = true, empty = true, required = false)
    private List<ComplianceViolation> violations;

    /**
     * Constructor.
     */
    public ComplianceViolationList() {
        // Starts with an empty list so that serializing a fresh object gives an empty root element
        // rather than failing on null.
        this.violations = new ArrayList<ComplianceViolation>();
    }

    /**
     * @param violations
     *            List of the compliance violation objects.
     */
    public ComplianceViolationList(List<ComplianceViolation> violations) {
        super();
        // The given list is stored as it is, not copied, so later changes by the caller show up in
        // the XML.
        this.violations = violations;
    }

    /**
     * Creates a xml respresentation of this object.
     * 
     * @return the xml representation of this object.
     * @throws Exception
     *             if the object could not be written to xml.
     */
    public String toXml() throws Exception {
        StringWriter sw = new StringWriter();

        try {
            final Serializer s = new Persister();
            s.write(this, sw);
        } catch (Exception e) {
            // Wraps any serializer failure with context; the partial writer content is then
            // dropped.
            throw new Exception("could not write compliance violations object to xml", e);
        } finally {
            try {
                // Closing a StringWriter has no effect on its buffer, so toString still works
                // afterwards; a close failure is ignored.
                sw.close();
            } catch (Exception e) {
            }
        }

        return sw.toString();
    }

    /**
     * @return the violations
     */
    public List<ComplianceViolation> getViolations() {
        return this.violations;
    }

    /**
     * @param violations
     *            the violations to set
     */
    public void setViolations(List<ComplianceViolation> violations) {
        this.violations = violations;
    }
}
