/*
 * Serializable business-side wrapper around a DownloadCodeDTO that exposes its url and code for
 * reading and writing. Id and transition id can only be read here. All state lives in the DTO,
 * which the package-private getter returns as is.
 */
package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.dao.DownloadCodeDTO;

import java.io.Serializable;

public class DownloadCode implements Serializable {
    
    /**
     * Use for serialization.
     */
    static final long serialVersionUID = 4696870762363748978L;
    
    DownloadCodeDTO dto;
    
    /**
     * Starts from an empty DTO made by the core DTO factory.
     */
    public DownloadCode() {
        this.dto = BoUtil.getInstance().getCoreDtoFactory().createDownloadCodeDTO();
    }
    
    /**
     * Refuses null so the delegating accessors never dereference a missing DTO.
     */
    DownloadCode(DownloadCodeDTO dto) throws IllegalArgumentException {
        if (dto == null) {
            throw new IllegalArgumentException("DownloadCodeDto cannot be null");
        }
        this.dto = dto;
    }
    
    public Integer getId() {
        return this.dto.getId();
    }
    
    public String getUrl() {
        return this.dto.getUrl();
    }
    
    public void setUrl(String url) {
        this.dto.setUrl(url);
    }
    
    public String getCode() {
        return this.dto.getCode();
    }
    
    public void setCode(String code) {
        this.dto.setCode(code);
    }
    
    public Integer getTransitionId() {
        return this.dto.getTransitionId();
    }
    
    DownloadCodeDTO getDownloadCodeDTO() {
        return dto;
    }
}
