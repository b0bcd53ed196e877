package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.dao.RcsMoDTO;

/**
 * Represents an RCS MO holding an OMA DM bootstrap.
 */

public class RcsMoOmaDmBootstrap extends RcsMo {

	private static final long serialVersionUID = 9138496476362453742L;

	public static final String TYPE_NAME = "OmaDmBootstrap";

	OmaDmBootstrap bootstrap;
	
	public RcsMoOmaDmBootstrap() {
		super();
		
		this.setBootstrap(null);
		
		// sets the type
		dto.setObjectType(TYPE_NAME);
	}

	/**
	 * The type is written into the passed DTO, overwriting whatever type it held before.
	 */
	RcsMoOmaDmBootstrap(RcsMoDTO dto, OmaDmBootstrap bootstrap) {
		super(dto);
		
		// sets the type
		dto.setObjectType(TYPE_NAME);
		
		this.setBootstrap(bootstrap);
	}
	
	/**
	 * gets the Oma Dm Bootstrap related to this RCS MO
	 * @return oma bootstrap
	 */
	public OmaDmBootstrap getBootstrap() {
		return bootstrap;
	}
		
	/**
	 * sets the oma dm bootstrap related to this RCS MO
	 * @param bootstrap oma bootstrap
	 */
	public void setBootstrap(OmaDmBootstrap bootstrap) {
		this.bootstrap = bootstrap;
	}
}
