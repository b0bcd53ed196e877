package com.tornebex.smartman.data.dao;

import java.util.List;

/**
 * This interface declares getter and setter methods for class ServerCommand.
 *
 * @see ServerCommandParameterDTO
 */
public interface ServerCommandDTO extends BaseDTO {
    /**
     * Values for getType(). Implicitly public static final ints; type 0 (TYPE_RCSOBJECT) marks a
     * command bound to an RCS object and type 1 (TYPE_RESULT) marks a result, so stored rows
     * depend on these numbers staying unchanged.
     */
    int TYPE_RCSOBJECT = 0;
    /**
     * Renumbering either constant would change the meaning of type values already persisted, since
     * getType() returns the raw Integer rather than an enum.
     */
    int TYPE_RESULT = 1;

    /**
     * Returns the position of the server command.
     */
    public Integer getPosition();

    /**
     * Set the position of server command
     *
     * @param _position the position of server command.
     */
    public void setPosition(Integer _position);

    /**
     * Returns the type of the server command. Possible values are TYPE_RCSOBJECT for RCS Objects and TYPE_RESULT for result
     */
    public Integer getType();

    /**
     * Sets the type of the server command.
     *
     * @param _type the type of server command
     */
    public void setType(Integer _type);

    /**
     * Returns the foreign id of the server command
     */
    public Integer getForeignId();

    /**
     * Sets the foreign id of the server command
     *
     * @param _foreignId the foreign id of server command
     */
    public void setForeignId(Integer _foreignId);

    /**
     * Returns the command name
     */
    public String getName();

    /**
     * Set command name
     *
     * @param _commandName name of the command
     */
    public void setName(String _commandName);

    /**
     * Returns the command result
     */
    public Integer getResult();

    /**
     * Sets the command result
     *
     * @param _result result of command
     */
    public void setResult(Integer _result);

    /**
     * Returns a 1:n relationship to containing command parameter
     *
     * @return list of command parameters containing in this command
     */
    public List getParameter();

    /**
     * Set the parameter lists
     *
     * @param _par list of server command parameter
     */
    public void setParameter(List _par);
}
