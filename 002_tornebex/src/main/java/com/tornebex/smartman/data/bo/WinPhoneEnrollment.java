/*
 * Wraps a WinPhoneEnrollmentDTO for the business layer. The public constructor gets a fresh DTO
 * from the shared factory through BoUtil, while package code can wrap an existing DTO or read it
 * back.
 */
package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.dao.WinPhoneEnrollmentDTO;

import java.io.Serializable;

public class WinPhoneEnrollment implements Serializable {

	private static final long serialVersionUID = 4445992553074285709L;
	WinPhoneEnrollmentDTO enrollment;
	
	public WinPhoneEnrollment() {
		this(BoUtil.getInstance().getCoreDtoFactory().createWinPhoneEnrollmentDTO());
	}
	
	WinPhoneEnrollment(WinPhoneEnrollmentDTO enrollment) {
		// Rejecting null here means getWinPhoneEnrollmentDTO never returns null.
		if (enrollment == null) {
			throw new IllegalArgumentException ("WinPhoneEnrollmentDto cannot be null");
		}
		this.enrollment = enrollment;
	}
	
	WinPhoneEnrollmentDTO getWinPhoneEnrollmentDTO() {
		return enrollment;
	}

}
