package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.dao.IOSMDMCommandDTO;

import java.io.Serializable;
import java.util.Date;

/**
 * Business wrapper around an IOSMDMCommandDTO; every accessor reads or writes the wrapped DTO
 * directly, so changes are visible through getIOSMDMCommandDTO at once.
 */
public class IOSMDMCommand implements Serializable {
    private static final long serialVersionUID = -5577227661260718716L;
    IOSMDMCommandDTO command;
    public IOSMDMCommand() {
        // The default constructor takes a new DTO from the core DTO factory, so no instance is
        // ever left without a backing object.
        this(BoUtil.getInstance().getCoreDtoFactory().createIOSMDMCommandDTO());
    }
    /**
     * Package-private so only business objects in this package can wrap an existing DTO. A null
     * DTO is rejected here, which lets every accessor skip null checks.
     */
    IOSMDMCommand(IOSMDMCommandDTO activeSync) {
        if (activeSync == null) {
            throw new IllegalArgumentException("IOSMDMCommandDto cannot be null");
        }
        this.command = activeSync;
    }

    /**
     * @return the name field of this IOSMDMCommand
     */
    public String getName() {
        return command.getName();
    }

    /**
     * @param name the name field of this IOSMDMCommand to set
     */
    public void setName(String name) {
        command.setName(name);
    }

    /**
     * @param result the result field of this IOSMDMCommand to set
     */
    public void setResult(String result) {
        command.setResult(result);
    }

    /**
     * @return the result field of this IOSMDMCommand
     */
    public String getResult() {
        return command.getResult();
    }

    /**
     * @param errorChain the errorChain field of this IOSMDMCommand to set
     */
    public void setErrorChain(String errorChain) {
        command.setErrorChain(errorChain);
    }

    /**
     * @return the errorChain field of this IOSMDMCommand
     */
    public String getErrorChain() {
        return command.getErrorChain();
    }

    /**
     * @param plist the plist field of this IOSMDMCommand to set
     */
    public void setPlist(String plist) {
        command.setPlist(plist);
    }

    /**
     * @return the plist field of this IOSMDMCommand
     */
    public String getPlist() {
        return command.getPlist();
    }

    /**
     * @return the rcsObjectId field of this IOSMDMCommand
     */
    public Integer getRcsObjectId() {
        return command.getRcsObjectId();
    }

    /**
     * @param rcsObjectId the rcsObjectId field of this IOSMDMCommand to set
     */
    public void setRcsObjectId(Integer rcsObjectId) {
        command.setRcsObjectId(rcsObjectId);
    }

    /**
     * @param commandUUID the commandUUID field of this IOSMDMCommand to set
     */
    public void setCommandUUID(String commandUUID) {
        command.setCommandUUID(commandUUID);
    }

    /**
     * @return the commandUUID field of this IOSMDMCommand
     */
    public String getCommandUUID() {
        return command.getCommandUUID();
    }

    /**
     * @return the position field of this IOSMDMCommand
     */
    public Integer getPosition() {
        return command.getPosition();
    }

    /**
     * @return the insertdate field of this IOSMDMCommand
     */
    public Date getInsertDate() {
        return command.getInsertDate();
    }

    /**
     * Get the {@link IOSMDMCommandDTO} backing up this object.
     * 
     * @return the {@link IOSMDMCommandDTO}
     */
    IOSMDMCommandDTO getIOSMDMCommandDTO() {
        return command;
    }

}
