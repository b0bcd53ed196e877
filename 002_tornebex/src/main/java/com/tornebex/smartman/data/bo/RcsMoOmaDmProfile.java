package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.dao.RcsMoDTO;

/**
 * Business object that contains MO of {@link #TYPE_NAME}
 * 
 */
public class RcsMoOmaDmProfile extends RcsMo {
    private static final long serialVersionUID = 7421889032525157536L;
    public static final String TYPE_NAME = "OmaDmProfile";
    OmaDmProfile profile;

    /**
     * Create instances of business objects generally using {@link BoUtil}.
     */
    public RcsMoOmaDmProfile() {
        super();
        // The profile stays null here; unlike the command MOs, there is no empty default.
        setOmaDmProfile(null);
        dto.setObjectType(TYPE_NAME);
    }

    RcsMoOmaDmProfile(RcsMoDTO dto, OmaDmProfile profile) {
        super(dto);
        // The object type is set on the DTO passed in, overriding whatever type it carried.
        dto.setObjectType(TYPE_NAME);
        setOmaDmProfile(profile);
    }

    /**
     * @return OmaDmProfile of this MO.
     */
    public OmaDmProfile getProfile() {
        return profile;
    }

    /**
     * Set device OmaDmProfile for this MO.
     * 
     * @param profile Device OmaDmProfile to set on this MO.
     */
    public void setOmaDmProfile( OmaDmProfile profile ) {
        // Null is stored as given, so getProfile may return null.
        this.profile = profile;
    }
}
