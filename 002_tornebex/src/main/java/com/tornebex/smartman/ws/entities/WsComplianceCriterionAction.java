/*
 * Carries one compliance violation action, a type plus a string value, and converts it back to
 * ComplianceViolationAction. The conversion adds type-specific checks on the value: a task bundle
 * reference must name an existing object, and flag-style actions must be "1" or "0".
 */
package com.tornebex.smartman.ws.entities;

import com.tornebex.smartman.data.bo.ComplianceViolationAction;
import com.tornebex.smartman.data.bo.RcsMoBO;
import com.tornebex.smartman.ws.AttributeCheck;
import com.tornebex.smartman.ws.MandatoryValueMissingException;
import com.tornebex.smartman.ws.ValueOutOfRangeException;
import com.tornebex.smartman.ws.WsToBoConversionException;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlTransient;

@XmlAccessorType(XmlAccessType.FIELD)
public class WsComplianceCriterionAction implements Serializable {

    @XmlTransient
    private static final long serialVersionUID = -1701016866477042494L;

    @AttributeCheck(required = true)
    WsComplianceCriterionActionType type;

    @AttributeCheck(required = true, minLength = 1, maxLength = 65535)
    String value;

    /**
     * JAXB needs a no-argument constructor to unmarshal request data.
     */
    public WsComplianceCriterionAction() {}

    public WsComplianceCriterionAction(ComplianceViolationAction org) {
        // valueOf throws IllegalArgumentException if the stored action key has no matching
        // constant.
        this.type = WsComplianceCriterionActionType.valueOf(org.getActionKey());
        this.value = org.getValue();
    }

    public ComplianceViolationAction toBoViolationAction(Integer customerId) throws WsToBoConversionException, MandatoryValueMissingException, ValueOutOfRangeException {

        AttributesChecker.validateAttributes(this);

        ComplianceViolationAction action = new ComplianceViolationAction();
        action.setActionKey(type.toString());
        action.setValue(value);
        // The value must parse as an Integer: "42" passes, while "4.2" or " 42" are rejected
        // because parseInt does not trim. The id must then load through RcsMoBO for this customer,
        // and only the fact that getDetailed completes is checked.
        if (type == WsComplianceCriterionActionType.transfer_taskbundle) {
            Integer bundleId = null;
            try {
                bundleId = Integer.parseInt(this.value);
            } catch(NumberFormatException e) {
                throw new WsToBoConversionException("value for action \""+WsComplianceCriterionActionType.transfer_taskbundle+"\" must be of type Integer");
            }
                
            try {
                RcsMoBO bo = new RcsMoBO();
                bo.setCustomerId(customerId);
                bo.getDetailed(bundleId);
            } catch(Exception e) {
                throw new WsToBoConversionException("value for action \""+WsComplianceCriterionActionType.transfer_taskbundle+"\" must refer to a task bundle");
            }
        }
        
        // These four types accept exactly "1" or "0", so "true" or "yes" are rejected.
        if(type == WsComplianceCriterionActionType.email_admin || type == WsComplianceCriterionActionType.disallow_eas_traffic || type == WsComplianceCriterionActionType.disallow_network_access || type == WsComplianceCriterionActionType.disallow_sme) {
            if(!this.value.equals("1") && !this.value.equals("0")) {
                throw new WsToBoConversionException("value for action \""+type+"\" must be either \""+1+" or \""+0+"\"");
            }
        }
        
        // The returned action is built before the checks, but it is only returned when every check
        // has passed.
        return action;
    }
    
    public WsComplianceCriterionActionType getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

}
