package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.dao.RcsMoDTO;

/**
 * Business object that contains MO of {@link #TYPE_NAME}
 * 
 */
public class RcsMoOmaDmCommand extends RcsMo {

    private static final long serialVersionUID = -2175312184499935664L;
    public static final String TYPE_NAME = "OmaDmCommand";
    OmaDmCommand commands[];

    /**
     * Create instances of business objects generally using {@link BoUtil}.
     */
    public RcsMoOmaDmCommand() {
        super();
        // The no-argument constructor passes null so the commands field starts as an empty array,
        // never null.
        setOmaDmCommands(null);
        dto.setObjectType(TYPE_NAME);
    }

    RcsMoOmaDmCommand(RcsMoDTO dto, OmaDmCommand[] commands) {
        super(dto);
        // The object type is set on the DTO passed in, so a loaded DTO is relabelled with this
        // class's type name.
        dto.setObjectType(TYPE_NAME);
        setOmaDmCommands(commands);
    }

    /**
     * @return OmaDmCommand of this MO.
     */
    public OmaDmCommand[] getCommands() {
        return commands;
    }

    /**
     * Set device OmaDmCommand for this MO.
     * 
     * @param commands Device OmaDmCommand to set on this MO.
     */
    public void setOmaDmCommands(OmaDmCommand[] commands) {
        // Null is stored as an empty array so getCommands never returns null; a non-null array is
        // kept as the same reference, not copied.
        if (commands == null)
            this.commands = new OmaDmCommand[0];
        else
            this.commands = commands;
    }
}
