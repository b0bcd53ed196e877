package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.dao.DeviceDTO;
import com.tornebex.smartman.data.dao.FileDataDAO;
import com.tornebex.smartman.data.dao.SmDAOFactory;
import com.tornebex.smartman.data.dao.TransitionDTO;

/**
 * wizard to create a valid transfer package to transmit OMA DM profiles
 *
 */
public class OmaDmProfileTransferWizard extends TransitionWizard {
    /** RCS management object */
    private RcsMo mo;

    @Override
    public RcsMo getRcsMo() {
        return mo;
    }

    /**
     * set RCS management object
     *
     * @param mo management object
     */
    public void setRcsMo(final RcsMo mo) {
        this.mo = mo;
    }

    @Override
    public void setPackageName(final String packageName) {
        super.setPackageName("omadmprofile: " + packageName);
    }

    /**
     * Returns -3 for a missing or wrong-typed object, -9 for a wrong OS, -13 when the device is
     * not bootstrapped, and 0 otherwise.
     */
    @Override
    protected int insertWizardSpecificData(final SmDAOFactory daoFactory,
            final FileDataDAO fileDataDao,
            final TransitionDTO transition) {
        int result = 0;
        DeviceDTO device;

        device = transition.getDeviceDTO();

        // check object and consistency of object data
        if (getRcsMo() == null) {
            return -3;
        }
        if (!checkOs(device, getRcsMo().getRcsMoDTO())) {
            logger.error("Illegal os of RCSManagedObject=\"" + getRcsMo().getRcsMoDTO() +
                         "\" for transfer to device=\"" + device + "\"");
            return -9;
        }
        DeviceInfo2  deviceInfoBo = new DeviceInfo2(device);
        if (!deviceInfoBo.isOmaDmBootstrapped()) {
            logger.error("OMA DM client not bootstrapped on device=\"" + device + "\"");
            return -13;
        }

        // check if we have the correct type of object passed to wizard
        if ("OmaDmProfile".equals(getRcsMo().getType())) {
            RcsMoBO rcsMoBo;

            rcsMoBo = new RcsMoBO(daoFactory, fileDataDao);
            rcsMoBo.setCustomerId(transition.getDeviceDTO().getCustomerId());
        }
        else {
            logger.error("RcsMo type \"" + getRcsMo().getType() + "\" invalid for transfer to device=\"" + device + "\"");
            result = -3;
        }

        return result;
    }

}
