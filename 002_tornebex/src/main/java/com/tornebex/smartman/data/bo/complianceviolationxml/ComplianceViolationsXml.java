package com.tornebex.smartman.data.bo.complianceviolationxml;

import com.tornebex.smartman.data.bo.BoUtil;
import com.tornebex.smartman.data.bo.ComplianceViolationSortFilter;
import com.tornebex.smartman.data.dao.ComplianceViolationDTO;
import com.tornebex.smartman.data.dao.DeviceDTO;
import com.tornebex.smartman.data.dao.Filter;
import com.tornebex.smartman.data.dao.SmDAOFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Generator of the compliance violations xml representations for mda.
 * 
 */
public class ComplianceViolationsXml {
	/**	
	 * Creates a xml string of compliance violations for a specific device. 
	 *  
	 * @param device
	 * 					device to create compliance violations xml.
	 * @return			the xml string with the compliance violations.
	 * @throws Exception 
	 * 					if creating compliance violations xml could not completed.
	 */
	public String createComplianceViolationsAsXml(final DeviceDTO device) throws Exception {
		ComplianceViolationDTO[] violations = null;
		{
			// The transaction covers only the read; mapping to XML happens after commit, outside
			// it.
			final SmDAOFactory daoFactory = BoUtil.getInstance().getCoreDaoFactory();
			
			try {
				daoFactory.beginTransaction();
				
				ComplianceViolationSortFilter sortFilter = new ComplianceViolationSortFilter();
				sortFilter.setCustomer(device.getCustomerId());
                sortFilter.setDeviceId(device.getId());
				// Sort field 1 in descending order, so the list follows that field from highest to
				// lowest.
				sortFilter.setSortField(1);
				sortFilter.setSortOrder(Filter.DESCENDING);
				
				violations = daoFactory.getComplianceViolationDAO().selectComplianceViolation(sortFilter);
				
				daoFactory.commitTransaction();
			} catch (Exception e){
				// Rolls back before rethrowing so that no transaction stays open on the shared
				// factory.
				daoFactory.rollbackTransaction();
				
				throw new Exception("could not create compliance violation info for device \"" + device + "\"", e);
			}
		}
		

		List<ComplianceViolation> violationList = new ArrayList<ComplianceViolation>();
		// A null array from the DAO would throw here; an empty one gives an empty
		// ComplianceViolations element.
		for (ComplianceViolationDTO violation : violations) {
			ComplianceViolation tmp = new ComplianceViolation();
			tmp.setType(violation.getType());
			// A null info becomes an empty string, so the info attribute is always written.
			tmp.setInfo(violation.getInfo() != null ? violation.getInfo() : "");
			// Epoch milliseconds as decimal text; a null insert date throws here.
			tmp.setDetected(String.valueOf(violation.getInsertDate().getTime()));
			// A null action flag is treated as not disallowed.
			tmp.setEasDisallowed(violation.getActionDisallowEas() != null ? violation.getActionDisallowEas().booleanValue() : false);
			violationList.add(tmp);
		}

		return new ComplianceViolationList(violationList).toXml();
	}
}
