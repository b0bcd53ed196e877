/*
 * Represents a named set of values for one options ID, serialized to XML with the Simple
 * framework. clone makes a deep copy for independent editing, and compareTo sorts sets by options
 * ID and then by name.
 */
package com.tornebex.smartman.data.bo.omadm;

import java.util.HashMap;
import java.util.Map;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementMap;

public class OptionSet implements Cloneable, Comparable<OptionSet> {

	@Attribute
	private String setName;
	
	@Attribute
	private Integer setId;
	
	@Attribute
	private Integer optionsID;
	
	@ElementMap(entry="value", key="settingsID", attribute=true, inline=true, required=true)
	private Map<Integer, Value> values;

	public OptionSet() {
		super();
	}

    /**
     * Deep copy: each Value is cloned into a new map, so editing the copy's values leaves the
     * original alone. values and setName must be non-null, or a NullPointerException is thrown.
     * setId and optionsID are shared, which is harmless because Integer is immutable.
     */
    public OptionSet clone() {
        OptionSet clone = null;
        try {
            clone = (OptionSet) super.clone();
            Map<Integer, Value> cloneValues = new HashMap<Integer, Value>();
            for(Integer key: values.keySet()) {
                cloneValues.put(key, values.get(key).clone());
            }
            clone.setValues(cloneValues);
            clone.setSetName(new String(setName));
        } catch (CloneNotSupportedException ex) {
            // Since the class implements Cloneable, super.clone is not expected to throw here; if
            // it did, this method would return null.
            ex.printStackTrace();
        }
        return clone;
    }
		
	/**
	 * Orders by optionsID, then by setName ignoring case. setId is not compared, so "Default" and
	 * "default" under the same options ID compare as equal. A null optionsID or setName throws
	 * NullPointerException.
	 */
	@Override
	public int compareTo(OptionSet o) {
		int value = optionsID.compareTo(o.getOptionsID()); 
		if(value == 0) {
			value = setName.compareToIgnoreCase(o.getSetName());
		}
		return value;
	}

	public String getSetName() {
		return setName;
	}

	public void setSetName(String setName) {
		this.setName = setName;
	}

	public Integer getSetId() {
		return setId;
	}

	public void setSetId(Integer setId) {
		this.setId = setId;
	}

	public Integer getOptionsID() {
		return optionsID;
	}

	public void setOptionsID(Integer optionsID) {
		this.optionsID = optionsID;
	}

	public Map<Integer, Value> getValues() {
		return values;
	}

	public void setValues(Map<Integer, Value> values) {
		this.values = values;
	}

}
