/*
 * Read-only web-service view of a compliance violation, copied field by field from
 * ComplianceViolation, with no conversion back.
 */
package com.tornebex.smartman.ws.entities;

import com.tornebex.smartman.data.bo.ComplianceViolation;

import java.io.Serializable;
import java.util.Date;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlTransient;

@XmlAccessorType(XmlAccessType.FIELD)
public class WsComplianceViolation implements Serializable {
    
    @XmlTransient
    private static final long serialVersionUID = 8176480896640807408L;

    /**
     * The fields are private, but field access type still makes JAXB bind them.
     */
    private String type;
    private String info;
    private boolean actionDisallowEas;
    private Date insertDate;
    
    /**
     * JAXB needs a no-argument constructor to unmarshal request data.
     */
    public WsComplianceViolation() {}

    public WsComplianceViolation(ComplianceViolation org) {
        this.type = org.getType();
        this.info = org.getInfo();
        // A null stored flag becomes false.
        this.actionDisallowEas = org.getActionDisallowEas() != null ? org.getActionDisallowEas() : false;
        this.insertDate = org.getInsertDate();
    }

    public String getType() {
        return type;
    }

    public String getInfo() {
        return info;
    }

    public boolean isActionDisallowEas() {
        return actionDisallowEas;
    }

    public Date getInsertDate() {
        return insertDate;
    }

}
