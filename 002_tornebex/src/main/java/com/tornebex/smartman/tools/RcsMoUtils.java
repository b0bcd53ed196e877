package com.tornebex.smartman.tools;

import com.tornebex.smartman.data.dao.RcsMoDTO;
import com.tornebex.smartman.data.dao.RcsMoPropertyDTO;

import java.util.Set;

public class RcsMoUtils {

	/**
	 * A system Id is a property of an RCS MO object.
	 * 
	 * @param dto
	 *              RcsMoDTO object.
	 * 
	 * @return A string representation of the object's SystemId or null if none can be found.
	 */
	static public String getSystemIdRef(RcsMoDTO dto) {
		// Null properties mean no SystemId, giving the same null result as a set that has no
		// matching key.
		Set<RcsMoPropertyDTO> properties = dto.getRcsmoProperties();
  	if (properties == null) {
  		return null;
  	}
  	for (RcsMoPropertyDTO property : properties) {
  		// The key is compared exactly, case-sensitively; with several matches the one returned
  		// depends on the set's iteration order.
  		if ("SystemId".equals(property.getPropertyKey())) {
  			return property.getValue();
  		}
  	}
  	return null;
	}
}
