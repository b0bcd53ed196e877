/*
 * Wraps a BES operation DTO so callers work with its name, type, result and key/value properties.
 * Besides the DTO, the wrapper holds an array of property wrappers that is built once in the
 * constructor and replaced together with the DTO's property set in setProperties. The constants
 * name the operation types and the result codes.
 */
package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.dao.BESOperationDTO;
import com.tornebex.smartman.data.dao.BESOperationPropertyDTO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class BESOperation implements Serializable {

	private static final long serialVersionUID = 3608681865030275460L;
	
	public static final String TYPE_SYNC = "sync";
	public static final String TYPE_LOCK = "lock";
	public static final String TYPE_WIPE = "wipe";
	
	public static final Integer ERROR_NONE = 0;
	
	/**
	 * Error codes are negative and so never equal ERROR_NONE (0).
	 */
	public static final Integer ERROR_UNKNOWN = -100000;
	
	public static final Integer ERROR_DEVICE_NOT_FOUND = -100001;
	public static final Integer ERROR_INVALID_LOCK_CODE = -100002;
	
	BESOperationDTO operation;
	BESOperationProperty[] properties;

	public BESOperation() {
		this(BoUtil.getInstance().getCoreDtoFactory().createBESOperationDTO());
	}

	/**
	 * A null DTO is rejected. Null entries in the DTO's property set are skipped, so the array can
	 * be shorter than the set, and its order follows the set's iteration order.
	 */
	BESOperation(BESOperationDTO operation) {
		if (operation == null) {
			throw new IllegalArgumentException("BESOperationDto cannot be null");
		}
		this.operation = operation;
		if (operation.getProperties() != null) {
			List<BESOperationProperty> paramList = new ArrayList<BESOperationProperty>();
			Iterator<BESOperationPropertyDTO> iter = this.operation.getProperties().iterator();
			while (iter.hasNext()) {
				BESOperationPropertyDTO param = iter.next();
				if (param == null) {
					continue;
				}
				paramList.add(new BESOperationProperty(param));
			}
			properties = paramList.toArray(new BESOperationProperty[paramList.size()]);
		} else {
			properties = new BESOperationProperty[0];
		}
	}
	
	public String getName() {
		return operation.getName();
	}

	public void setName(String name) {
		operation.setName(name);
	}

	public String getOperationType() {
		return operation.getOperationType();
	}

	public void setOperationType(String operationType) {
		operation.setOperationType(operationType);
	}

	/**
	 * Reuses the DTO's existing set by clearing it, or creates and attaches a new one, then adds
	 * each wrapper's DTO. This keeps the DTO and the array describing the same properties. The
	 * properties argument must not be null.
	 */
	public void setProperties(BESOperationProperty[] properties) {
		Set<BESOperationPropertyDTO> props = operation.getProperties();
		if (props != null) {
			props.clear();
		} else {
			props = new HashSet<BESOperationPropertyDTO>();
			operation.setProperties(props);
		}
		for (int i = 0; i < properties.length; i++) {
			props.add(properties[i].getBESOperationPropertyDTO());
		}
		this.properties = properties;
	}

	public BESOperationProperty[] getProperties() {
		return properties;
	}
	
	/**
	 * Linear scan that returns the first property whose key equals the given key, or null if none
	 * matches. Every stored property must have a non-null key, because equals is called on it.
	 */
	public BESOperationProperty getPropertyByKey(String key) {
		for (BESOperationProperty prop : this.properties) {
			if (prop.getPropertyKey().equals(key)) {
				return prop;
			}
		}
		
		return null;
	}
	
	public Integer getResult() {
		return operation.getResult();
	}
	
	BESOperationDTO getBESOperationDTO() {
		return operation;
	}
}
