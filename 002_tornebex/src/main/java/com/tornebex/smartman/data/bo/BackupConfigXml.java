/*
 * Binds a SMARTMAN XML root to its required specialcontent element through Simple XML;
 * strict=false skips any other child elements.
 */
package com.tornebex.smartman.data.bo;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name="SMARTMAN", strict=false)
public class BackupConfigXml {

    public SpecialContent getSpecialContent() {
        return specialContent;
    }

    public BackupConfigXml() {
    }
    
    @Element(name="specialcontent")
    private SpecialContent specialContent;
}
