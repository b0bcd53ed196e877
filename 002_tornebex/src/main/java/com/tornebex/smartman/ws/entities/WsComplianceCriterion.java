/*
 * Carries one compliance criterion between the web service and ComplianceCriteria. The constructor
 * maps the stored criterion key and platform strings to enum constants and collects the violation
 * actions into a map keyed by action type. toBoCriteria validates the fields, converts the enums
 * back to their constant names and converts every action, and each action runs its own value
 * checks.
 */
package com.tornebex.smartman.ws.entities;

import com.tornebex.smartman.data.bo.ComplianceCriteria;
import com.tornebex.smartman.data.bo.ComplianceViolationAction;
import com.tornebex.smartman.ws.AttributeCheck;
import com.tornebex.smartman.ws.MandatoryValueMissingException;
import com.tornebex.smartman.ws.ValueOutOfRangeException;
import com.tornebex.smartman.ws.WsToBoConversionException;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlTransient;

@XmlAccessorType(XmlAccessType.FIELD)
public class WsComplianceCriterion implements Serializable {

    @XmlTransient
    private static final long serialVersionUID = -2759123715595256368L;

    @AttributeCheck(required = true)
    WsComplianceCriterionType criterionType;
    
    /**
     * No minLength is set, so an empty string passes validation as long as it is not null.
     */
    @AttributeCheck(required = true, maxLength = 65535)
    String value;
    
    @AttributeCheck(required = true)
    WsOperatingSystemPlatform platform;
    
    /**
     * Keyed by action type, so a criterion holds at most one action per type.
     */
    Map<WsComplianceCriterionActionType, WsComplianceCriterionAction> typeToActions;

    /**
     * JAXB needs a no-argument constructor to unmarshal request data.
     */
    public WsComplianceCriterion(){}

    public WsComplianceCriterion(ComplianceCriteria org) {
        // valueOf throws IllegalArgumentException when the stored key or platform has no matching
        // constant.
        this.criterionType = WsComplianceCriterionType.valueOf(org.getCriteriaKey());
        this.value = org.getValue();
        this.platform = WsOperatingSystemPlatform.valueOf(org.getPlatform());
        this.typeToActions = new HashMap<WsComplianceCriterionActionType, WsComplianceCriterionAction>();
        ComplianceViolationAction[] actions = org.getActions();
        // getActions() must not be null; if two actions share a type, the later one overwrites the
        // earlier, so two email_admin actions keep only the second.
        for (ComplianceViolationAction action : actions) {
            WsComplianceCriterionAction tmp = new WsComplianceCriterionAction(action);
            this.typeToActions.put(tmp.getType(), tmp);
        }
    }

    /**
     * Validates the fields and converts each action, which validates its own value; a null action
     * map means no actions.
     */
    public ComplianceCriteria toBoCriteria(Integer customerId) throws WsToBoConversionException,
            MandatoryValueMissingException, ValueOutOfRangeException {

        AttributesChecker.validateAttributes(this);

        ComplianceCriteria crit = new ComplianceCriteria();
        crit.setCriteriaKey(criterionType.toString());
        crit.setValue(value);
        crit.setPlatform(platform.toString());
        // Actions come out in HashMap iteration order, not in the order they were added.
        Collection<WsComplianceCriterionAction> actions = this.typeToActions == null
                ? Collections.<WsComplianceCriterionAction>emptyList() : this.typeToActions.values();
        ComplianceViolationAction[] boActions = new ComplianceViolationAction[actions.size()];
        int pos = 0;
        for (WsComplianceCriterionAction action : actions) {
            // The first action that fails conversion aborts the whole criterion with its
            // exception.
            boActions[pos++] = action.toBoViolationAction(customerId);
        }
        crit.setActions(boActions);
        return crit;
    }

    public WsComplianceCriterionType getCriterionType() {
        return criterionType;
    }

    public String getValue() {
        return value;
    }

    public WsOperatingSystemPlatform getPlatform() {
        return platform;
    }

    public Map<WsComplianceCriterionActionType, WsComplianceCriterionAction> getTypeToActions() {
        return typeToActions;
    }

}
