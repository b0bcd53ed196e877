package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.dao.RcsMoDTO;

/**
 * Business object that contains MO of {@link #TYPE_NAME}
 * 
 */
public class RcsMoOmaDmProfileTemplate extends RcsMo {
    private static final long serialVersionUID = 2945583698717385586L;
    public static final String TYPE_NAME = "OmaDmProfileTemplate";
    OmaDmProfileTemplate template;

    /**
     * Create instances of business objects generally using {@link BoUtil}.
     */
    public RcsMoOmaDmProfileTemplate() {
        super();
        // The template starts as null; no empty default is created.
        setOmaDmProfileTemplate(null);
        dto.setObjectType(TYPE_NAME);
    }

    RcsMoOmaDmProfileTemplate(RcsMoDTO dto, OmaDmProfileTemplate template) {
        super(dto);
        // The object type is written onto the DTO passed in, so that DTO is relabelled with this
        // class's type name.
        dto.setObjectType(TYPE_NAME);
        setOmaDmProfileTemplate(template);
    }

    /**
     * @return OmaDmProfileTemplate of this MO.
     */
    public OmaDmProfileTemplate getProfileTemplate() {
        return template;
    }

    /**
     * Set device OmaDmProfileTemplate for this MO.
     * 
     * @param template Device OmaDmProfileTemplate to set on this MO.
     */
    public void setOmaDmProfileTemplate( OmaDmProfileTemplate template ) {
        // Null is accepted and stored, so getProfileTemplate may return null.
        this.template = template;
    }
}
