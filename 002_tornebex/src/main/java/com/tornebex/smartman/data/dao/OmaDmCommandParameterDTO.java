/*
 * Describes one command parameter: its position, node, value, type and format, a result value, and
 * an Integer reference with a Boolean encoding flag.
 */
package com.tornebex.smartman.data.dao;

/**
 * A parameter of an OMA DM command; its id is the id of the command.
 */
public interface OmaDmCommandParameterDTO
    extends BaseDTO
{
    public Integer getPosition();

    public void setPosition( Integer position );

    public String getNode();

    public void setNode( String node );

    public String getValue();

    public void setValue( String value );

    public String getType();

    public void setType( String type );

    public String getFormat();

    public void setFormat( String format );

    public String getResultValue();

    public void setResultValue( String resultValue );

    /**
     * Boxed Integer, so the reference can be null.
     */
    public Integer getRcsMoRef();

    public void setRcsMoRef( Integer rcsMoRef );

    /**
     * Boxed Boolean, so it can be null as well as true or false.
     */
    public Boolean getRcsMoEncodeB64();

    public void setRcsMoEncodeB64( Boolean rcsMoEncodeB64 );
}
