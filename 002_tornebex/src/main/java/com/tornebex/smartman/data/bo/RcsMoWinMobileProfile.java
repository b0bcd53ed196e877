package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.dao.RcsMoDTO;

/**
 * Business object that contains MO of {@link #TYPE_NAME}
 * 
 */
public class RcsMoWinMobileProfile extends RcsMo {
    private static final long serialVersionUID = 7059346450950113478L;
    public static final String TYPE_NAME = "WinMobileProfile";
    
    WinMobileProfile profile;

    /**
     * Create instances of business objects generally using {@link BoUtil}.
     */
    public RcsMoWinMobileProfile() {
        super();
        // The profile starts as null, so callers must handle a missing profile.
        setWinMobileProfile(null);
        dto.setObjectType(TYPE_NAME);
    }

    RcsMoWinMobileProfile(RcsMoDTO dto, WinMobileProfile profile) {
        super(dto);
        // The object type is set on the DTO passed in, relabelling any loaded DTO.
        dto.setObjectType(TYPE_NAME);
        setWinMobileProfile(profile);
    }

    /**
     * @return Windows profile.
     */
    public WinMobileProfile getProfile() {
        return profile;
    }

    /**
     * Set device Windows profile for this MO.
     * 
     * @param profile Device Windows profile to set on this MO.
     */
    public void setWinMobileProfile(WinMobileProfile profile)  {
        // Null is stored as given; no default object is substituted.
        this.profile = profile;
    }
}
