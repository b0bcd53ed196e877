package com.tornebex.smartman.iosmdm;

import com.tornebex.smartman.data.bo.BoUtil;
import com.tornebex.smartman.data.dao.RcsMoDAO;
import com.tornebex.smartman.data.dao.RcsMoDTO;
import com.tornebex.smartman.data.dao.RedemptionCodeDTO;
import com.tornebex.smartman.data.dao.SmDAOFactory;
import com.tornebex.smartman.data.dao.exception.DtoNotFoundException;
import com.tornebex.smartman.data.dao.exception.FindException;
import com.tornebex.smartman.data.dao.exception.UpdateException;
import com.tornebex.smartman.iosmdm.exception.IOSMDMException;

import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * helper class methods to retrieve vpp redemption codes
 *
 */
public class VppCodeUtils {
	private static Logger logger = Logger.getLogger(VppCodeUtils.class);
	
	public static final String NO_REDEMPTION_CODES_AVAILABLE = "NoRedemptionCodesAvailable";

	/**
	 * try to fetch one available redemtpion code for the vpp account 
	 * with id <code>vppAccountId</code>.
	 * 
	 * if there is one available the code will be set to status <i>pending</i>.
	 * 
	 * if there is no code available, a default response will be returned
	 * @param unused not used, the core dao factory is taken instead
	 * @param vppAccountId
	 * @param udid
	 * @return the redemption code or <code>NO_REDEMPTION_CODES_AVAILABLE</code>
	 * @throws IOSMDMException 
	 */
	public static String getAvailableVppRedemptionCode(SmDAOFactory unused, Integer vppAccountId,
			String udid) throws IOSMDMException {
		logger.debug("getAvailableVppRedemtpionCode()");
		
		// Locking on the class makes the find, mark and update sequence atomic within this JVM.
		// Without it, two devices could be given the same available code.
		synchronized(VppCodeUtils.class) {
			String code = NO_REDEMPTION_CODES_AVAILABLE;
			
			SmDAOFactory daofactory=BoUtil.getInstance().getCoreDaoFactory();
			try {
				daofactory.beginTransaction();
				
				RcsMoDAO dao = daofactory.getRcsMoDAO();
				// The unused parameter is ignored. The core DAO factory is always used.
				RcsMoDTO vppDto = dao.findRcsMo(vppAccountId);
	
				// When the account has no code collection, nothing is updated. The result is
				// NO_REDEMPTION_CODES_AVAILABLE after an empty commit.
				if(vppDto.getRedemptionCodes() != null) {
					Iterator<?> iter = vppDto.getRedemptionCodes().iterator();
					while(iter.hasNext()) {
						RedemptionCodeDTO redemptionCodeDto = (RedemptionCodeDTO) iter.next();
						if("available".equals(redemptionCodeDto.getStatus())) {
							// this code seems to be available, return this one
							code = redemptionCodeDto.getCode();
							// set the code to pending
							redemptionCodeDto.setStatus("pending");
							redemptionCodeDto.setUdid(udid);
							break;
						}
					}
					// update the vpp account
					dao.updateRcsMo(vppDto, "[system]");
				}
				
				daofactory.commitTransaction();
			} catch(IllegalArgumentException e) {
				daofactory.rollbackTransaction();
				throw new IOSMDMException(e);
			} catch(FindException e) {
				daofactory.rollbackTransaction();
				throw new IOSMDMException(e);
			} catch(DtoNotFoundException e) {
				daofactory.rollbackTransaction();
				throw new IOSMDMException(e);
			} catch(UpdateException e) {
				daofactory.rollbackTransaction();
				throw new IOSMDMException(e);
			}
			return code;
		}
	}

	/**
	 * update the status for the given redemption code
	 * belonging to the vpp account with the given <code>vppAccountId</code>
	 * @param unused not used, the core dao factory is taken instead
	 * @param vppAccountId
	 * @param udid
	 * @param status
	 * @param code
	 * @throws IOSMDMException
	 */
	public static void updateVppRedemptionCodeStatus(SmDAOFactory unused, Integer vppAccountId,
			String udid, String status, String code) throws IOSMDMException {
		logger.debug("updateVppRedemptionCodeStatus()");
		
		synchronized(VppCodeUtils.class) {
			SmDAOFactory daofactory=BoUtil.getInstance().getCoreDaoFactory();
			try {
				daofactory.beginTransaction();
				
				RcsMoDAO dao = daofactory.getRcsMoDAO();
				RcsMoDTO vppDto = dao.findRcsMo(vppAccountId);
	
				if(vppDto.getRedemptionCodes() != null) {
					Iterator<?> iter = vppDto.getRedemptionCodes().iterator();
					while(iter.hasNext()) {
						RedemptionCodeDTO redemptionCodeDto = (RedemptionCodeDTO) iter.next();
						// A stored code of null throws NullPointerException here. If no code
						// matches, the account is still saved unchanged.
						if(redemptionCodeDto.getCode().equals(code)) {
							// Any status string is accepted and written as is. It is not checked
							// against "available" or "pending".
							redemptionCodeDto.setStatus(status);
							redemptionCodeDto.setUdid(udid);
							break;
						}
					}
					// update the vpp account
					dao.updateRcsMo(vppDto, "[system]");
				}
				
				daofactory.commitTransaction();
			} catch(IllegalArgumentException e) {
				daofactory.rollbackTransaction();
				throw new IOSMDMException(e);
			} catch(FindException e) {
				daofactory.rollbackTransaction();
				throw new IOSMDMException(e);
			} catch(DtoNotFoundException e) {
				daofactory.rollbackTransaction();
				throw new IOSMDMException(e);
			} catch(UpdateException e) {
				daofactory.rollbackTransaction();
				throw new IOSMDMException(e);
			}
		}
	}
}
