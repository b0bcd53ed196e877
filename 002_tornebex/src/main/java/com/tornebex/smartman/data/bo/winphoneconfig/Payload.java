/*
 * Abstract base for a configuration payload. It carries a UUID, written as a required XML
 * attribute, and an optional result element. Each subclass turns its settings into two lists of
 * OMA DM commands: one that applies them to a device and one that undoes them.
 */
package com.tornebex.smartman.data.bo.winphoneconfig;

import com.tornebex.smartman.data.bo.OmaDmCommand;
import com.tornebex.smartman.data.dao.DeviceDTO;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

public abstract class Payload {
	
	@Attribute(required=true)
	protected String payloadUUID;
	
	@Element(name="result", required=false)	
	protected Result result;
	
	public abstract List<OmaDmCommand> toOmaDmCommands(DeviceDTO device) ;
	public abstract List<OmaDmCommand> toOmaDmRemoveCommands(DeviceDTO device) ;

	public String getPayloadUUID() {
		return payloadUUID;
	}

	public void setPayloadUUID(String payloadUUID) {
		this.payloadUUID = payloadUUID;
	}
	
	public Result getResult() {
		return result;
	}

	public void setResult(Result result) {
		this.result = result;
	}

}
