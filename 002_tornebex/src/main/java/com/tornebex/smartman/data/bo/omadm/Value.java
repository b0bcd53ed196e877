/*
 * Holds what was entered for one setting, with one field per field kind, mapped by Simple XML as
 * optional attributes plus an optional array; ProfileAndCommandUtils.createCommand reads only the
 * field matching the setting's kind.
 */
package com.tornebex.smartman.data.bo.omadm;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementArray;

public class Value implements Cloneable{
	
	
	@Attribute(required = false)
	private String textFieldValue;
	
	@Attribute(required = false)
	private Integer selectOneValue;
	
	/**
	 * Starts as an empty array, so the select-many loop in createCommand has nothing to iterate
	 * over when this field is never set.
	 */
	@ElementArray(required = false)
	private Integer[] selectManyValues = new Integer[0];
	
	@Attribute(required = false)
	private Integer selectOptionSetValue;
	@Attribute(required = false)
	private Integer selectRcsMoPackageValue;
	@Attribute(required = false)
	private String textAreaValue;
	
	
	/**
	 * super.clone copies fields shallowly, so the clone shares the selectManyValues array with the
	 * original; a failed clone prints the stack trace and returns null.
	 */
	@Override
	public Value clone() {
		Value clone = null;
		try {
			clone = (Value) super.clone();

		} catch (CloneNotSupportedException ex) {
			ex.printStackTrace();
		}
		return clone;
	}
	
	
	
	
	public String getTextFieldValue() {
		return textFieldValue;
	}
	public void setTextFieldValue(String textFieldValue) {
		this.textFieldValue = textFieldValue;
	}
	public Integer getSelectOneValue() {
		return selectOneValue;
	}
	public void setSelectOneValue(Integer selectOneValue) {
		this.selectOneValue = selectOneValue;
	}
	public Integer[] getSelectManyValues() {
		return selectManyValues;
	}
	public void setSelectManyValues(Integer[] selectManyValues) {
		this.selectManyValues = selectManyValues;
	}
	public Integer getSelectOptionSetValue() {
		return selectOptionSetValue;
	}
	public void setSelectOptionSetValue(Integer selectOptionSetValue) {
		this.selectOptionSetValue = selectOptionSetValue;
	}
	public Integer getSelectRcsMoPackageValue() {
		return selectRcsMoPackageValue;
	}
	public void setSelectRcsMoPackageValue(Integer selectRcsMoPackageValue) {
		this.selectRcsMoPackageValue = selectRcsMoPackageValue;
	}
	public String getTextAreaValue() {
		return textAreaValue;
	}
	public void setTextAreaValue(String textAreaValue) {
		this.textAreaValue = textAreaValue;
	}


	
}
