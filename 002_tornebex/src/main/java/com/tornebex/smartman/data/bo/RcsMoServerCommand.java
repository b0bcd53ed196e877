package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.dao.RcsMoDTO;

/**
 * Business object that contains MO of {@link #TYPE_NAME}
 * 
 */
public class RcsMoServerCommand extends RcsMo {
    public static final String TYPE_NAME = "ServerCommand";
    
    static final long serialVersionUID = -999547324911322944L;
    ServerCommand[] commands;

    /**
     * Create instances of business objects generally using {@link BoUtil}.
     */
    public RcsMoServerCommand() {
        super();
        // Null becomes an empty array, so getCommands never returns null.
        setServerCommands(null);
        dto.setObjectType(TYPE_NAME);
    }

    RcsMoServerCommand(RcsMoDTO dto, ServerCommand[] commands) {
        super(dto);
        // The object type is set on the DTO passed in, relabelling it with this class's type name.
        dto.setObjectType(TYPE_NAME);
        setServerCommands(commands);
    }

    /**
     * @return Server command of this MO.
     */
    public ServerCommand[] getCommands() {
        return commands;
    }

    /**
     * Set server command for this MO.
     * 
     * @param commands Server commands to set on this MO.
     */
    public void setServerCommands(ServerCommand[] commands) {
        // A non-null array is stored as the same reference, so later changes by the caller show
        // through getCommands.
        if (commands == null)
            this.commands = new ServerCommand[0];
        else
            this.commands = commands;
    }
}
