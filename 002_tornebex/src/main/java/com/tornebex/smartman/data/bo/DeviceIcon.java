/*
 * Wraps a DeviceIconDTO so business code can read and change an icon's id, device, name, data,
 * MIME type, size and type; each accessor delegates to the wrapped DTO without checks. The data
 * package gets the DTO back through getDeviceIconDTO.
 */
package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.dao.DeviceIconDTO;

import java.io.Serializable;

public class DeviceIcon implements Serializable {

	private static final long serialVersionUID = -503905634499221924L;
	
	DeviceIconDTO dto;

    public DeviceIcon (DeviceIcon original)
    {
        super();
        // The copy shares the original's DTO instance, so setters called on either object change
        // both.
        dto = original.dto;
    }



    public DeviceIcon ()
    {
        super();
        // A new icon gets a fresh DTO from the core DTO factory.
        dto = BoUtil.getInstance().getCoreDtoFactory().createDeviceIconDTO();
    }



    /**
     * Package-private constructor.
     * 
     * @exception IllegalArgumentException if dto is null
     */
    DeviceIcon (DeviceIconDTO dto) throws IllegalArgumentException
    {
        super();
        if (dto == null)
        {
            throw new IllegalArgumentException("DeviceIconDTO cannot be null");
        }
        this.dto = dto;
    }



    /**
     * @return Returns the id.
     */
    public Integer getId ()
    {
        return dto.getId();
    }



    /**
     * @return Returns the device id.
     */
    public Integer getDeviceId ()
    {
        return dto.getDeviceId();
    }



    /**
     * @return Returns the name.
     */
    public String getName ()
    {
        return dto.getName();
    }



    /**
     * @return Returns the data.
     */
    public String getData ()
    {
        return dto.getData();
    }



    /**
     * @return Returns the mimeType.
     */
    public String getMimeType ()
    {
        return dto.getMimeType();
    }



    /**
     * @return Returns the size.
     */
    public Integer getSize ()
    {
        return dto.getSize();
    }



    /**
     * @return Returns the type.
     */
    public Integer getType ()
    {
        return dto.getType();
    }



    public void setData (String data)
    {
        dto.setData(data);
    }



    public void setDeviceId (Integer id)
    {
        dto.setDeviceId(id);
    }



    public void setMimeType (String mimeType)
    {
        dto.setMimeType(mimeType);
    }



    public void setName (String name)
    {
        dto.setName(name);
    }



    public void setSize (Integer size)
    {
        dto.setSize(size);
    }



    public void setType (Integer type)
    {
        dto.setType(type);
    }



    /**
     * @return Returns the deviceIconDTO.
     */
    DeviceIconDTO getDeviceIconDTO ()
    {
        // Returns the wrapped DTO itself, not a copy, so changes to it show through this icon's
        // getters.
        return dto;
    }

}
