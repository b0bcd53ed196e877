/*
 * Holds a download code as get/set pairs for a url String, a code String and an Integer
 * transitionId.
 */
package com.tornebex.smartman.data.dao;

/**
 * Class for associating with the table <code>download_code</code>.
 */
public interface DownloadCodeDTO
    extends BaseDTO
{

    public String getUrl();

    public void setUrl( String url );

    public String getCode();

    public void setCode( String code );

    public Integer getTransitionId();

    public void setTransitionId( Integer transitionId );
}
