package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.dao.RcsMoDTO;

/**
 * Represents an RCS MO holding an iOS MDM bootstrap and its files.
 */

public class RcsMoIOSMDMBootstrap extends RcsMo {

	private static final long serialVersionUID = 9138496476362453742L;

	public static final String TYPE_NAME = "IOSMDMBootstrap";

	IOSMDMBootstrap bootstrap;
	/**
	 * Never null once constructed; setFiles turns null into an empty array.
	 */
	File[] files;
	
	public RcsMoIOSMDMBootstrap() {
		super();
		
		this.setBootstrap(null);
		this.setFiles(null);
		
		// sets the type
		dto.setObjectType(TYPE_NAME);
	}

	/**
	 * The type is written into the passed DTO, overwriting whatever type it held before.
	 */
	RcsMoIOSMDMBootstrap(RcsMoDTO dto, IOSMDMBootstrap bootstrap, File[] files) {
		super(dto);
		
		// sets the type
		dto.setObjectType(TYPE_NAME);
		
		this.setBootstrap(bootstrap);
		this.setFiles(files);
	}
	
	/**
	 * gets the iOS MDM bootstrap related to this RCS MO
	 * @return iOS MDM bootstrap
	 */
	public IOSMDMBootstrap getBootstrap() {
		return bootstrap;
	}
		
	/**
	 * sets the iOS MDM bootstrap related to this RCS MO
	 * @param bootstrap iOS MDM bootstrap
	 */
	public void setBootstrap(IOSMDMBootstrap bootstrap) {
		this.bootstrap = bootstrap;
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
			this.files = files;
		}
	}
}
