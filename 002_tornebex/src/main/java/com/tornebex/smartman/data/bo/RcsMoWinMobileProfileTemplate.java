package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.dao.RcsMoDTO;

/**
 * Business object that contains MO of {@link #TYPE_NAME}
 * 
 */
public class RcsMoWinMobileProfileTemplate extends RcsMo {
    private static final long serialVersionUID = 6579410458240619733L;
    public static final String TYPE_NAME = "WinMobileProfileTemplate";
    
    WinMobileProfileTemplate template;

    /**
     * Create instances of business objects generally using {@link BoUtil}.
     */
    public RcsMoWinMobileProfileTemplate() {
        super();
        // The template starts as null; no empty default object is created.
        setWinMobileProfileTemplate(null);
        dto.setObjectType(TYPE_NAME);
    }

    RcsMoWinMobileProfileTemplate(RcsMoDTO dto, WinMobileProfileTemplate template) {
        super(dto);
        // The object type is written onto the DTO passed in, overriding whatever type it carried.
        dto.setObjectType(TYPE_NAME);
        setWinMobileProfileTemplate(template);
    }

    /**
     * @return Windows profile template.
     */
    public WinMobileProfileTemplate getProfileTemplate() {
        return template;
    }

    /**
     * Set device Windows profile template for this MO.
     * 
     * @param template Device Windows profile template to set on this MO.
     */
    public void setWinMobileProfileTemplate(WinMobileProfileTemplate template)  {
        // Null is accepted and stored, so getProfileTemplate may return null.
        this.template = template;
    }
}
