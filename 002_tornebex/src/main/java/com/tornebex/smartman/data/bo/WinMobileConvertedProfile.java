/*
 * Business-object wrapper around a WinMobileConvertedProfileDTO that exposes only its string
 * value.
 */
package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.dao.WinMobileConvertedProfileDTO;

import java.io.Serializable;

public class WinMobileConvertedProfile implements Serializable {
	private static final long serialVersionUID = -7945717669651676068L;

	WinMobileConvertedProfileDTO profile;

	/**
	 * Starts from a new DTO made by the core DTO factory. The package-private constructor below
	 * wraps a given DTO instead and throws on null, so both constructors leave profile non-null.
	 */
	public WinMobileConvertedProfile() {
		this(BoUtil.getInstance().getCoreDtoFactory().createWinMobileConvertedProfileDTO());
	}

	WinMobileConvertedProfile(WinMobileConvertedProfileDTO profile) {
		if (profile == null) {
			throw new IllegalArgumentException("WinMobileConvertedProfileDto cannot be null");
		}
		this.profile = profile;
	}

	public void setValue(String value) {
		profile.setValue(value);
	} // end setValue

	public String getValue() {
		return profile.getValue();
	} // end getValue

	WinMobileConvertedProfileDTO getWinMobileConvertedProfileDTO() {
		return profile;
	}


} // end WinMobileConvertedProfile
