package com.tornebex.smartman.data.dao;

/**
 * A file of a publication; its id is the id of the publication.
 */
public interface PublicationFileDTO
    extends BaseDTO
{
    public String getFile();

    public void setFile( String file );

    /**
     * The size is an Integer, so it is nullable and limited to Integer.MAX_VALUE.
     */
    public Integer getSize();

    public void setSize( Integer size );

    /**
     * lastModified is a String, not a Date, so ordering by it depends on its text format.
     */
    public String getLastModified();

    public void setLastModified( String lastModified );
}
