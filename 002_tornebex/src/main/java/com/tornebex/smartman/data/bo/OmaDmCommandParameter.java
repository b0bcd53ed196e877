package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.dao.OmaDmCommandParameterDTO;

import java.io.Serializable;

/**
 * oma dm command parameter
 *
 */
public class OmaDmCommandParameter implements Serializable {
    private static final long serialVersionUID = 7346751481694611141L;

    /** Data Access Object */
    OmaDmCommandParameterDTO parameter;

    /**
     * create new OmaDmCommandParameter
     *
     */
    public OmaDmCommandParameter() {
        this(BoUtil.getInstance().getCoreDtoFactory().createOmaDmCommandParameterDTO(null));
    }
    
    /**
     * create OmaDmCommandParameter from data access object
     * 
     * @param param data access object
     */
    OmaDmCommandParameter(final OmaDmCommandParameterDTO param) {
        super();
        if (param == null) {
            throw new IllegalArgumentException("OmaDmCommandParameterDto cannot be null");
        }
        
        parameter = param;        
    }
    
    /**
     * get node
     * 
     * @return node
     */
    public String getNode() {
        return parameter.getNode();
    }

    /**
     * set node
     * 
     * @param node node
     */
    public void setNode(final String node) {
        parameter.setNode(node);
    }

    /**
     * get value
     * 
     * @return value
     */
    public String getValue() {
        return parameter.getValue();
    }

    /**
     * set value, clears the management object reference if value is set
     * 
     * @param value value
     */
    public void setValue(final String value) {
        if ((value != null) && 
            (parameter.getRcsMoRef() != null)) {
            parameter.setRcsMoRef(null);
        }
        parameter.setValue(value);
    }

    /**
     * get management object reference
     * 
     * @return reference to rcsmo if value has to be determined by management object
     */
    public Integer getRcsMoRef() {
        return parameter.getRcsMoRef();
    }

    /**
     * set reference to value (rcsmo id), clears the value if reference is set
     * 
     * @param rcsMoRef rcsmo id
     */
    public void setRcsMoRef(final Integer rcsMoRef) {
        if ((rcsMoRef != null) && 
            (parameter.getValue() != null)) {
            parameter.setValue(null);
        }
        parameter.setRcsMoRef(rcsMoRef);
    }

    /**
     * should parameter payload from rcs object be encoded in b64?
     * 
     * @return b64 encoding
     */
    public Boolean getRcsMoEncodeB64() {
        return parameter.getRcsMoEncodeB64();
    }

    /**
     * set encoding for rcs object
     * 
     * @param encodeB64 encoding info or <code>null</code> if not known
     */
    public void setRcsMoEncodeB64(final Boolean encodeB64) {
        parameter.setRcsMoEncodeB64(encodeB64);
    }

    /**
     * set type
     * 
     * @param type type
     */
    public void setType(final String type) {
        parameter.setType(type);
    }

    /**
     * get type
     * 
     * @return value of type
     */
    public String getType() {
        return parameter.getType();
    }

    /**
     * set Format
     * 
     * @param format format
     */
    public void setFormat(final String format) {
        parameter.setFormat(format);
    }

    /**
     * get format
     * 
     * @return value of format
     */
    public String getFormat() {
        return parameter.getFormat();
    }

    /**
     * set the result value
     * 
     * @param resultValue result value
     */
    public void setResultValue(final String resultValue) {
        parameter.setResultValue(resultValue);
    }

    /**
     * get result value
     * 
     * @return result value
     */
    public String getResultValue() {
        return parameter.getResultValue();
    }
    
    /**
     * get data access object
     * 
     * @return data access object
     */
    OmaDmCommandParameterDTO getOmaDmCommandParameterDTO() {
        return parameter;
    }        
}
