/*
 * Binds a SMARTMAN XML document to its backupmapping list of mapping entries and an optional
 * timestamp attribute through Simple XML, which skips unknown content.
 */
package com.tornebex.smartman.data.bo;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name="SMARTMAN", strict=false)
public class BackupMappingXml {

    
    @ElementList(entry="mapping", name="backupmapping", inline=false)
    ArrayList<MappingEntry> entries;
    
    @Attribute(name="timestamp", required=false)
    private String timestamp;


    /**
     * Creates and keeps an empty list when none is set, so callers get a non-null list they can
     * add to.
     */
    public List<MappingEntry> getEntries() {
        if(this.entries==null) {
            this.entries = new ArrayList<MappingEntry>();
        }
        return entries;
    }

    public String getTimestamp() {
        return this.timestamp;
    }
}
