package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.dao.ComplianceViolationDAO;
import com.tornebex.smartman.data.dao.ComplianceViolationDTO;
import com.tornebex.smartman.data.dao.DeviceDTO;
import com.tornebex.smartman.data.dao.FileDataDAO;
import com.tornebex.smartman.data.dao.SmDAOFactory;
import com.tornebex.smartman.data.dao.TransitionDTO;
import com.tornebex.smartman.data.dao.exception.UpdateException;
import com.tornebex.smartman.exception.SmException;
import com.tornebex.smartman.tools.DeviceUtils;

import java.io.IOException;

/**
 * Wizard that (re-)enrolls a Windows Phone device using a fresh enrollment object. It is given an
 * RcsMo of type "WinPhoneEnrollment".
 */
public class WinPhoneEnrollmentWizard extends TransitionWizard {

	private RcsMo mo;

	
	
	/**
	 * @return the mo
	 */
	@Override
	public RcsMo getRcsMo() {
		return mo;
	}

	/**
	 * @param mo the mo to set
	 */
	public void setRcsMo(RcsMo mo) {
		this.mo = mo;
	}

	/**
	 * Prefixes the package name with the wizard type.
	 * @see com.tornebex.smartman.data.bo.TransitionWizard#setPackageName(java.lang.String)
	 */
    @Override
	public void setPackageName(String packageName) {
		super.setPackageName("winphoneenroll: " + packageName);
	}

	/* 
	 * 
	 * Override the parents data insertion.  
	 */
	@Override
	protected int insertWizardSpecificData(final SmDAOFactory daoFactory,
			final FileDataDAO fileDataDao,
			final TransitionDTO transition) {
		// Result codes: -3 no or wrong RcsMo, -9 OS mismatch, -25 already enrolled and not
		// enforced, -5 the export method could not be reset, -2 the insert failed.
		int result = 0;
		final DeviceDTO device = transition.getDeviceDTO();
		final DeviceInfo2 deviceInfo = new DeviceInfo2(device);
		final DeviceUtils deviceUtils = new DeviceUtils(daoFactory);
		
		if (getRcsMo() == null) {
			//
			// There cannot be a transition without the correct data
			result = -3;
            return result;
		} 
		
		if (!checkOs (device, getRcsMo().getRcsMoDTO ())) {
			logger.error("Illegal os of RCSManagedObject=\"" + getRcsMo().getRcsMoDTO() + "\"" +
					" for transfer to device=\"" + device + "\"");
	        return -9;
		}
		
		// An enrolled device is only processed again when the wizard is enforced.
		if (deviceInfo.isWinPhoneEnrolled() == true && !isEnforce()) {
			//
			// If the device is already enrolled do not try to enroll again unless
			// if the wizard is enforced.
			logger.error("WinPhone client already enrolled on device=\"" + device + "\"");
			result = -25; 
		} else {
			//
			// If the device is already enrolled we need to set the export method back to the initial.
			if (deviceInfo.isWinPhoneEnrolled() == true) {
				String initialExportMethod = null;
				try {
					// Restores RCS_MCC to the value saved in INITIAL_RCS_MCC before re-enrolling.
					// If that update fails, the enrollment is aborted.
					initialExportMethod = deviceUtils.getProperty(device, "INITIAL_RCS_MCC");
					deviceUtils.setPropertyAndSaveInTransaction(device, "RCS_MCC", initialExportMethod, "server", "[system]");
				} catch (UpdateException e) {
					logger.error("could not update export method of device=\"" + device + "\" back to initial method \""
										+ initialExportMethod + "\"", e);
					return -5;
				}
			}

			//
			// The Mo Describing the needed Properties must be of a given type
			if ("WinPhoneEnrollment".equals(getRcsMo().getType())) {
				//
				// Insert the RcsMo object into the database
				RcsMoBO bo = new RcsMoBO(daoFactory, fileDataDao);
				bo.setCustomerId(transition.getDeviceDTO().getCustomerId());
				// This cast relies on the type check above; an RcsMo of another class with that
				// type string would throw ClassCastException.
				RcsMoWinPhoneEnrollment original = (RcsMoWinPhoneEnrollment) getRcsMo();
				WinPhoneEnrollment enrollment = null;
				
				// Failures in this block are only logged. The enrollment object is still created,
				// so the device can end up enrolled with stale compliance data.
				try {
					//
					// Delete all compliance violations for the device
					final ComplianceViolationDAO complianceViolationDao =
							daoFactory.getComplianceViolationDAO();
					final ComplianceViolationSortFilter filterViolation =
							new ComplianceViolationSortFilter();
					filterViolation.setCustomer(device.getCustomerId());
					filterViolation.setDeviceId(device.getId());
					ComplianceViolationDTO[] violations = null;
					violations = complianceViolationDao.selectComplianceViolation(filterViolation);
					// This throws NullPointerException if the DAO returns null; the generic catch
					// below logs it.
					for (final ComplianceViolationDTO violation : violations) {
						complianceViolationDao.deleteComplianceViolation(
								violation, "[system]");
					}
					
					//
					// Additionally, delete the devicewipe property and set the device to compliant status.
					deviceUtils.setProperty(device, "Device Wiped", "0", "server");
					// The device is marked compliant and the compliance check is skipped, so the
					// check right after enrollment does not flag it at once.
					device.setCompliant(true);
					//
					// Write the EnrollmentTimestamp property.
					deviceUtils.setProperty(device, "EnrollmentTimestamp", String.valueOf(System.currentTimeMillis()), "server");
					// set a property to skip compliance check
					deviceUtils.setProperty(device, "SkipComplianceCheck", "1", "server");
					// Device properties set above are saved together with the device in this
					// update.
					deviceUtils.updateDeviceInTransaction(device, "[system]");
					
				} catch (UpdateException e) {
					logger.error("could not reset Device Wiped flag for device=\"" + device + "\"", e);
				} catch (Exception e) {
					logger.error("could not delete compliance violation for device \"" + device + "\"", e);
				}
				
				
				RcsMoWinPhoneEnrollment moCommand = new RcsMoWinPhoneEnrollment();
				moCommand.setInternalName("wizard_AutoGenerated");
				moCommand.setName("wizard_AutoGenerated");
				moCommand.setOs(new Os[] {new Os(transition.getDeviceDTO().getOsDTO())});
				moCommand.setVersion("1.0");
			    moCommand.setInvisible(true);
				//
				// Set TransitionWizard RcsMo properties
				final RcsMoProperty         property = new RcsMoProperty();
				property.setPropertyKey ("DeleteWithTransition");
				property.setValue       ("1");
				moCommand.setProperties (new RcsMoProperty[] {property});
				// The copy ignores the source and always returns an empty enrollment, so no
				// settings from the original RcsMo are carried over.
				enrollment = copyData(original.getWinPhoneEnrollment());
				moCommand.setWinPhoneEnrollment(enrollment);
				//
				// Insert the object
				try {
					bo.setDetailedInTransaction(moCommand, transition.getCreatedBy());
					/****************************
					 * update transition to know 
					 * id of the temp object
					 ***************************/
					transition.setRcsobjectId(moCommand.getId());
				} catch (SmException se) {
					logger.error("Could not create transition specific object=\"" + moCommand.toString() + "\" for device=\""
							+ device + "\"", se);
					result = -2;
	
				} catch (IOException ioe) {
					logger.error("Could not create transition specific object=\"" + moCommand.toString() + "\" for device=\""
							+ device + "\"", ioe);
					result = -2;
				}
				
			} else {
				logger.error("RcsMo type \"" + getRcsMo().getType() + "\" invalid for enrollment of device=\"" + device + "\"");
				result = -3;
			}
		}
		return result;
	}

	/**
	 * The src argument is never read. The result always has default DTO values.
	 */
	private WinPhoneEnrollment copyData(WinPhoneEnrollment src) {
		WinPhoneEnrollment ret;
		
		// always create a new fresh config
		ret = new WinPhoneEnrollment();
		
		return ret;
	}
	
	
	
}
