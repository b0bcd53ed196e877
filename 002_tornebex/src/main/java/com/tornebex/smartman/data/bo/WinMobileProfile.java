/*
 * Business-object wrapper around a WinMobileProfileDTO whose only exposed data is a string value.
 */
package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.dao.WinMobileProfileDTO;

import java.io.Serializable;

public class WinMobileProfile implements Serializable {
	private static final long serialVersionUID = -6556977940580951254L;

	WinMobileProfileDTO profile;

	/**
	 * Gets a fresh DTO from the core DTO factory; the package-private constructor wraps a given
	 * DTO instead and throws on null.
	 */
	public WinMobileProfile() {
		this(BoUtil.getInstance().getCoreDtoFactory().createWinMobileProfileDTO());
	}

	WinMobileProfile(WinMobileProfileDTO profile) {
		if (profile == null) {
			throw new IllegalArgumentException("WinMobileProfileDto cannot be null");
		}
		this.profile = profile;
	}

	public void setValue(String value) {
		profile.setValue(value);
	} // end setValue

	public String getValue() {
		return profile.getValue();
	} // end getValue

	WinMobileProfileDTO getWinMobileProfileDTO() {
		return profile;
	}

} // end WinMobileProfile
