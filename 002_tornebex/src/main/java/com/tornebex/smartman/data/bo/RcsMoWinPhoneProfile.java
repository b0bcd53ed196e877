package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.dao.RcsMoDTO;

/**
 * Represents an RCS MO holding a Windows Phone profile, kept as a list of files.
 */
public class RcsMoWinPhoneProfile extends RcsMo {

	static final long serialVersionUID = 1L;

	public static final String TYPE_NAME = "WinPhoneProfile";

	/**
	 * Never null once constructed; setFiles turns null into an empty array.
	 */
	File[] files;

	public RcsMoWinPhoneProfile() {
		super();

		// sets the type
		dto.setObjectType(TYPE_NAME);

		// Starts with an empty array, never null.
		this.setFiles(null);
	}

	RcsMoWinPhoneProfile(RcsMoDTO dto, File[] files) {
		super(dto);

		// sets the type
		dto.setObjectType(TYPE_NAME);

		this.setFiles(files);
	}

	/**
	 * gets the files related to this RCS MO
	 * @return array of files
	 */
	public File[] getFiles() {
		return files;
	}

	/**
	 * sets the files related to this RCS MO
	 * @param files the array of files
	 */
	public void setFiles(File[] files) {
		if (files == null) {
			this.files = new File[0];
		}
		else {
			// Stored as passed, not copied.
			this.files = files;
		}
	}
}
