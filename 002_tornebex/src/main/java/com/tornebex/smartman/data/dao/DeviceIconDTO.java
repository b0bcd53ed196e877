/*
 * Holds a device icon as get/set pairs for deviceId, name, type, mimeType, size and String data.
 */
package com.tornebex.smartman.data.dao;

/**
 * Class for associating with the table <code>device_icon</code>.
 */
public interface DeviceIconDTO
    extends BaseDTO
{
    public static final int TYPE_CONTROL_PANEL_ICON = 0;
    public static final int TYPE_APPLICATION_ICON = 1;

    public Integer getDeviceId();

    public void setDeviceId( Integer deviceId );

    public String getName();

    public void setName( String name );

    /**
     * Compared against TYPE_CONTROL_PANEL_ICON (0) or TYPE_APPLICATION_ICON (1); for example,
     * getType() == 1 unboxes the Integer and throws NullPointerException if it is null.
     */
    public Integer getType();

    public void setType( Integer type );

    public String getMimeType();

    public void setMimeType( String mimeType );

    public Integer getSize();

    public void setSize( Integer size );

    public String getData();

    public void setData( String data );
}
