/*
 * Serialises a customer's smsec settings into XML using Simple XML. The smsecconfig root element
 * carries a managed attribute. Under it, with no wrapping element, come one config element per
 * SmsecConfig and one config40 element per SmsecConfig40. Callers fill the fields through a
 * constructor or the setters and then call toXml.
 */
package com.tornebex.smartman.data.bo.smsecconfigxml;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

@Root(name = "smsecconfig")
public class SmsecConfigList {

	@Attribute
	private String managed;

	@ElementList(entry = "config", inline = true, required = false, empty = true)
	private List<SmsecConfig> configs;

	/**
	 * required = false lets this list be null when the object is written, which is the case after
	 * the no-argument constructor.
	 */
	@ElementList(entry = "config40", inline = true, required = false, empty = true)
	private List<SmsecConfig40> configs40;

	/**
	 * A new object starts unmanaged with an empty configs list, and configs40 is left null.
	 */
	public SmsecConfigList() {
		managed = "0";
		configs = new ArrayList<SmsecConfig>();
	}

	public SmsecConfigList(String managed, List<SmsecConfig> configs) {
		this.managed = managed;
		this.configs = configs;
	}

	public String getManaged() {
		return managed;
	}

	public void setManaged(String managed) {
		this.managed = managed;
	}

	public List<SmsecConfig> getConfigs() {
		return configs;
	}

	public void setConfigs(List<SmsecConfig> configs) {
		this.configs = configs;
	}

	/**
	 * Serialises this object with a new Persister and returns the XML text. Any serialisation
	 * failure is rethrown wrapped in a plain Exception.
	 */
	public String toXml() throws Exception {
		String returnString;
		StringWriter sw = new StringWriter();
		try {
			Serializer s = new Persister();
			s.write(this, sw);
		} catch (Exception e) {
			throw new Exception("could not write compliance violations object to xml", e);
		} finally {
			try {
				// Closing a StringWriter has no effect, so its buffer can still be read below.
				sw.close();
			} catch (Exception e) {
				// do nothing, can't do anything either
			}
		}
		returnString = sw.toString();
		return returnString;
	}

	public List<SmsecConfig40> getConfigs40() {
		return configs40;
	}

	public void setConfigs40(List<SmsecConfig40> configs40) {
		this.configs40 = configs40;
	}
}
