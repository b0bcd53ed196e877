package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.dao.RcsMoDTO;

/**
 * Business object that contains MO of {@link #TYPE_NAME}
 * 
 */
public class RcsMoWinPhoneEnrollment extends RcsMo {
    private static final long serialVersionUID = -690179212116158355L;
    public static final String TYPE_NAME = "WinPhoneEnrollment";
    
    WinPhoneEnrollment enrollment;
    File files[];

    /**
     * Create instances of business objects generally using {@link BoUtil}.
     */
    public RcsMoWinPhoneEnrollment() {
        super();
        setWinPhoneEnrollment(null);
        // Files start as an empty array while the enrollment stays null.
        setFiles(null);
        dto.setObjectType(TYPE_NAME);
    }

    RcsMoWinPhoneEnrollment(RcsMoDTO dto, WinPhoneEnrollment enrollment, File[] files) {
        super(dto);
        // The object type is set on the DTO passed in, relabelling it with this class's type name.
        dto.setObjectType(TYPE_NAME);
        setWinPhoneEnrollment(enrollment);
        setFiles(files);
    }

    /**
     * @return Windows Phone enrollment.
     */
    public WinPhoneEnrollment getWinPhoneEnrollment() {
        return enrollment;
    }
    
    /**
     * Set device Windows Phone enrollment for this MO.
     * 
     * @param enrollment Device Windows Phone enrollment to set on this MO.
     */
    public void setWinPhoneEnrollment( WinPhoneEnrollment enrollment ) {
        this.enrollment = enrollment;
    }
        
    /**
     * @return Windows Phone enrollment files.
     */
    public File[] getFiles(){
        return files;
    }    
    
    /**
     * Set additional files associated with generated Windows Phone enrollment. 
     * 
     * @param files File array to set on this MO.
     */
    public void setFiles( File[] files ){
        // Null becomes an empty array, so getFiles never returns null.
        if ( files == null ) {
            this.files = new File[0];
        } else {
            this.files = files;
        }
    }
}
