/*
 * Carries a compliance criteria set between the web service and ComplianceCriteriaSet: its name,
 * description, one enable flag per platform and its criteria. The constructor turns null Boolean
 * flags into false and wraps each stored criterion. toBoCriteriaSet validates the set, loads the
 * existing set by id for the customer or creates a new one, and overwrites the name, description
 * and every flag. It converts the criteria only when some were supplied.
 */
package com.tornebex.smartman.ws.entities;

import com.tornebex.smartman.data.bo.ComplianceCriteria;
import com.tornebex.smartman.data.bo.ComplianceCriteriaSet;
import com.tornebex.smartman.data.bo.ComplianceCriteriaSetBO;
import com.tornebex.smartman.ws.AttributeCheck;
import com.tornebex.smartman.ws.MandatoryValueMissingException;
import com.tornebex.smartman.ws.ValueOutOfRangeException;
import com.tornebex.smartman.ws.WsToBoConversionException;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlTransient;

@XmlAccessorType(XmlAccessType.FIELD)
public class WsComplianceSet implements Serializable {

    @XmlTransient
    private static final long serialVersionUID = -9220607152255440171L;
    
    /**
     * Has no AttributeCheck, so it is optional: null means a new set, and any other value means an
     * existing set loaded for the customer.
     */
    Integer id;
    
    @AttributeCheck(required = true, minLength = 1, maxLength = 255)
    String name;
    
    @AttributeCheck(required = true, minLength = 1, maxLength = 255)
    String description;
    /**
     * The flags are primitives, so a flag missing from a request stays false and is written as
     * false, which disables that platform on an existing set.
     */
    boolean androidEnabled;
    boolean blackberryEnabled;
    boolean iosEnabled;
    boolean symbianEnabled;
    boolean windowsMobileEnabled;
    boolean windowsPhoneEnabled;
    
    /**
     * Has no AttributeCheck: null keeps whatever criteria the loaded or new set already has, while
     * an empty array replaces them with none.
     */
    WsComplianceCriterion[] criteria;

    /**
     * JAXB needs a no-argument constructor to unmarshal request data.
     */
    public WsComplianceSet(){}
    
    public WsComplianceSet(ComplianceCriteriaSet org) {
        this.id = org.getId();
        this.name = org.getName();
        this.description = org.getDescription();
        // A null stored flag becomes false, for example getAndroidEnabled() returning null gives
        // androidEnabled false.
        this.androidEnabled = org.getAndroidEnabled() != null ? org.getAndroidEnabled() : false;
        this.blackberryEnabled = org.getBlackBerryEnabled() != null ? org.getBlackBerryEnabled() : false;
        this.iosEnabled = org.getIOSEnabled() != null ? org.getIOSEnabled() : false;
        this.symbianEnabled = org.getSymbianEnabled() != null ? org.getSymbianEnabled() : false;
        this.windowsMobileEnabled = org.getWinMobileEnabled() != null ? org.getWinMobileEnabled() : false;
        this.windowsPhoneEnabled = org.getWinPhoneEnabled() != null ? org.getWinPhoneEnabled() : false;
        
        // getCriteria() must not be null; an empty array gives an empty criteria array.
        ComplianceCriteria[] crits = org.getCriteria();
        this.criteria = new WsComplianceCriterion[crits.length];
        for(int i=0 ; i<crits.length ; i++) {
            this.criteria[i] = new WsComplianceCriterion(crits[i]);
        }
    }

    public ComplianceCriteriaSet toBoCriteriaSet(Integer customerId) throws WsToBoConversionException, MandatoryValueMissingException, ValueOutOfRangeException {

        AttributesChecker.validateAttributes(this);

        ComplianceCriteriaSet critSet = null;
        if(id == null) {
            critSet = new ComplianceCriteriaSet();
        } else {
            try {
                ComplianceCriteriaSetBO bo = new ComplianceCriteriaSetBO();
                bo.setCustomerId(customerId);
                // Any lookup failure is wrapped in WsToBoConversionException, keeping it as the
                // cause.
                critSet = bo.getDetailed(id);
            } catch (Exception e) {
                throw new WsToBoConversionException("could not convert WsComplianceSet to ComplianceCriteriaSet", e);
            }
        }
        
        // Name, description and all six flags are always overwritten, with no merging with the
        // loaded values.
        critSet.setName(name);
        critSet.setDescription(description);
        critSet.setAndroidEnabled(androidEnabled);
        critSet.setBlackBerryEnabled(blackberryEnabled);
        critSet.setIOSEnabled(iosEnabled);
        critSet.setSymbianEnabled(symbianEnabled);
        critSet.setWinMobileEnabled(windowsMobileEnabled);
        critSet.setWinPhoneEnabled(windowsPhoneEnabled);
        
        // setCriteria runs only after every criterion has converted, so one failing criterion
        // leaves the set's criteria untouched, although the name and flags above are already
        // changed on that object.
        if(criteria != null) {
            int pos = 0;
            ComplianceCriteria[] boCrits = new ComplianceCriteria[criteria.length];
            for (WsComplianceCriterion wsCrit : criteria) {
                boCrits[pos++] = wsCrit.toBoCriteria(customerId);
            }
            critSet.setCriteria(boCrits);
        }
        
        return critSet;
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public boolean isAndroidEnabled() {
        return androidEnabled;
    }

    public boolean isBlackberryEnabled() {
        return blackberryEnabled;
    }

    public boolean isIosEnabled() {
        return iosEnabled;
    }

    public boolean isSymbianEnabled() {
        return symbianEnabled;
    }

    public boolean isWindowsMobileEnabled() {
        return windowsMobileEnabled;
    }

    public boolean isWindowsPhoneEnabled() {
        return windowsPhoneEnabled;
    }

    public WsComplianceCriterion[] getCriteria() {
        return criteria;
    }

}
