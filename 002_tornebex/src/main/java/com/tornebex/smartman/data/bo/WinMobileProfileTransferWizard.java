/*
 * Transition wizard that sends a Windows Mobile profile, held as an RcsMo, to a device.
 * setPackageName prefixes the name with "winmobileprofile: ". insertWizardSpecificData checks the
 * transition's device and the RcsMo before anything is stored, and returns a negative code on the
 * first check that fails.
 */
package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.dao.DeviceDTO;
import com.tornebex.smartman.data.dao.FileDataDAO;
import com.tornebex.smartman.data.dao.SmDAOFactory;
import com.tornebex.smartman.data.dao.TransitionDTO;

public class WinMobileProfileTransferWizard extends TransitionWizard {

	private RcsMo mo;

	@Override
	public RcsMo getRcsMo() {
		return mo;
	} // end getRcsMo

	public void setRcsMo(RcsMo mo) {
		this.mo = mo;
	} // end setRcsMo

	@Override
	public void setPackageName(String name) {
		super.setPackageName("winmobileprofile: " + name);
	} // end setPackageName

	@Override
	protected int insertWizardSpecificData(SmDAOFactory daoFactory, FileDataDAO fileDataDAO, TransitionDTO transitionDTO) {
		int transitionId = 0;
		DeviceDTO deviceDTO = transitionDTO.getDeviceDTO();
		DeviceInfo2 deviceInfo = new DeviceInfo2(deviceDTO);
		// The null check must come first, because every later check dereferences getRcsMo(). The
		// codes are: -3 for no RcsMo or a type other than "WinMobileProfile", -9 for an OS
		// mismatch or a device that is not Windows Mobile, and -4 when the client agent is not
		// installed.
		if (getRcsMo() == null) {
			return -3;
		}
		if (!checkOs(deviceDTO, getRcsMo().getRcsMoDTO())) {
			logger.error("Illegal os of RCSManagedObject=\"" + getRcsMo().getRcsMoDTO() + "\" for transfer to device=\"" + deviceDTO + "\"");
			return -9;
		}
		if (!deviceInfo.isWinmobileDevice()) {
			logger.error("device is not a windows mobile device=\"" + deviceDTO + "\"");
			return -9;
		}
		if (!deviceInfo.isMdmAgentInstalled()) {
			logger.error("smartMan client not installed on device=\"" + deviceDTO + "\"");
			return -4;
		}
		if (!"WinMobileProfile".equals(getRcsMo().getType())) {
			logger.error("RcsMo type \"" + getRcsMo().getType() + "\" invalid for transfer to device=\"" + deviceDTO + "\"");
			return -3;
		}
		RcsMoBO rcsMoBO = new RcsMoBO(daoFactory, fileDataDAO);
		rcsMoBO.setCustomerId(transitionDTO.getDeviceDTO().getCustomerId());
		// TODO implement!
		return transitionId;
	}

} // end WinMobileProfileTransferWizard
