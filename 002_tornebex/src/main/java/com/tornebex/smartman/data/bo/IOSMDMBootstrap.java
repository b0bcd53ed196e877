/*
 * Serializable business-side wrapper that holds an IOSMDMBootstrapDTO. It exposes no data
 * accessors; the package-private getter hands the DTO itself to code in this package.
 */
package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.dao.IOSMDMBootstrapDTO;

import java.io.Serializable;

public class IOSMDMBootstrap implements Serializable {
    /**
     * Use for serialization.
     */
    private static final long serialVersionUID = 8689013194040243308L;

    IOSMDMBootstrapDTO bootstrap;
    
    public IOSMDMBootstrap() {
        // Delegates to the DTO constructor with an empty DTO made by the core DTO factory.
        this(BoUtil.getInstance().getCoreDtoFactory().createIOSMDMBootstrapDTO());
    }
    
    IOSMDMBootstrap(IOSMDMBootstrapDTO bootstrap) {
        // Refuses null so a wrapper never holds a missing DTO.
        if (bootstrap == null) {
            throw new IllegalArgumentException("IOSMDMBootstrapDto cannot be null");
        }
        this.bootstrap = bootstrap;
    }
    
    IOSMDMBootstrapDTO getIOSMDMBootstrapDTO() {
        return this.bootstrap;
    }
}
