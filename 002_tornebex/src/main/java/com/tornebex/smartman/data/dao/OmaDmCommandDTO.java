/*
 * Describes one command by name, with its position, a foreign id, a result and result value, and
 * its parameters as a List.
 */
package com.tornebex.smartman.data.dao;

import java.util.List;

/**
 * An OMA DM command with an ordered list of parameters.
 */
public interface OmaDmCommandDTO
    extends BaseDTO
{
    public Integer getPosition();

    public void setPosition( Integer position );

    public Integer getForeignId();

    public void setForeignId( Integer foreignId );

    public String getName();

    public void setName( String name );

    public String getResult();

    public void setResult( String result );

    public String getResultValue();

    public void setResultValue( String resultValue );

    /**
     * Raw List: elements are returned as Object and the caller must cast them.
     */
    public List getParameter();

    public void setParameter( List parameter );
}
