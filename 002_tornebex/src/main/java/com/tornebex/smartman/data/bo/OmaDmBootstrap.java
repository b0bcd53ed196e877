/*
 * Wraps an OMA-DM bootstrap DTO and forwards every getter and setter to it for the access point
 * address, the initial auto-connect flag and the profile PIN, so the object keeps no state beyond
 * the DTO. The public constructor gets a new DTO from the core DTO factory, and the package
 * constructor rejects null, so the forwarding calls have a target from construction on.
 */
package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.dao.OmaDmBootstrapDTO;

import java.io.Serializable;

/**
 * OmaDm specific bootstrap information of a device.
 */
public class OmaDmBootstrap implements Serializable {

	private static final long serialVersionUID = -2196707105617476018L;

	OmaDmBootstrapDTO bootstrap;

	public OmaDmBootstrap() {
		this(BoUtil.getInstance().getCoreDtoFactory().createOmaDmBootstrapDTO());
	}

	OmaDmBootstrap(OmaDmBootstrapDTO bootstrap) {
		if (bootstrap == null)
			throw new IllegalArgumentException("OmaDmBootstrapDto cannot be null");
		this.bootstrap = bootstrap;
	}

	OmaDmBootstrapDTO getOmaDmBootstrapDTO() {
		return bootstrap;
	}

	public String getAccessPointAddress() {
		return bootstrap.getAccessPointAddress();
	}

	public Boolean getInitialAutoConnect() {
		return bootstrap.getInitialAutoConnect();
	}

	public String getProfilePin() {
		return bootstrap.getProfilePin();
	}

	public void setAccessPointAddress(String address) {
		bootstrap.setAccessPointAddress(address);
	}

	public void setInitialAutoConnect(Boolean autoConnect) {
		bootstrap.setInitialAutoConnect(autoConnect);
	}

	public void setProfilePin(String pin) {
		bootstrap.setProfilePin(pin);
	}

}
