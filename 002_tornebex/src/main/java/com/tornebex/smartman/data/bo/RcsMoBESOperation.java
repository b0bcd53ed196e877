package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.dao.RcsMoDTO;

/**
 * The operation is kept only in this object and is not stored in the DTO.
 */
public class RcsMoBESOperation extends RcsMo {

	private static final long serialVersionUID = -3030693963382774735L;

	public static final String TYPE_NAME = "BESOperation";

	BESOperation operation;
	
	public RcsMoBESOperation() {
		super();
		
		// Runs after super(), so the DTO already exists when the object type is set.
		this.setBESOperation(null);
		
		// sets the type
		dto.setObjectType(TYPE_NAME);
	}

	/**
	 * The type is written into the passed DTO, overwriting whatever type it held before.
	 */
	RcsMoBESOperation(RcsMoDTO dto, BESOperation operation) {
		super(dto);
		
		// sets the type
		dto.setObjectType(TYPE_NAME);
		
		this.setBESOperation(operation);
	}
	
	/**
	 * gets the BES operation related to this RCS MO
	 * @return the BES operation
	 */
	public BESOperation getBESOperation() {
		return operation;
	}
		
	/**
	 * sets the BES operation related to this RCS MO
	 * @param operation the BES operation
	 */
	public void setBESOperation(BESOperation operation) {
		this.operation = operation;
	}
}
