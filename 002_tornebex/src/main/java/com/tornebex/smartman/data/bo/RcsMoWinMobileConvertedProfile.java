package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.dao.RcsMoDTO;

/**
 * Business object that contains MO of {@link #TYPE_NAME}
 * 
 */
public class RcsMoWinMobileConvertedProfile extends RcsMo {
    private static final long serialVersionUID = 6571171929222764317L;
    public static final String TYPE_NAME = "WinMobileConvertedProfile";
    
    WinMobileConvertedProfile profile;

    /**
     * Create instances of business objects generally using {@link BoUtil}.
     */
    public RcsMoWinMobileConvertedProfile() {
        super();
        // The profile starts as null; there is no empty default object.
        setWinMobileConvertedProfile(null);
        dto.setObjectType(TYPE_NAME);
    }

    RcsMoWinMobileConvertedProfile(RcsMoDTO dto, WinMobileConvertedProfile profile) {
        super(dto);
        // The object type is written onto the DTO passed in, so that DTO is relabelled with this
        // class's type name.
        dto.setObjectType(TYPE_NAME);
        setWinMobileConvertedProfile(profile);
    }

    /**
     * @return Windows profile.
     */
    public WinMobileConvertedProfile getProfile() {
        return profile;
    }

    /**
     * Set device Windows profile for this MO.
     * 
     * @param profile Device Windows profile to set on this MO.
     */
    public void setWinMobileConvertedProfile(
            WinMobileConvertedProfile profile)  {
        // Null is accepted as given, so getProfile may return null.
        this.profile = profile;
    }
}
