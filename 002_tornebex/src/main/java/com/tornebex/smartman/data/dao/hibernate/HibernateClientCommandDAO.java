/*
 * Adapts the base DAO to ClientCommand entities: it registers the filter and sort names they
 * accept and keeps the ordered parameter list consistent on writes. An insert saves the command
 * without parameters, then gives each parameter the command's id, its list index as position and
 * an insert date, and writes them with an update. An update renumbers positions and stamps dates
 * before delegating. Find, delete, select and count pass straight to the base class with
 * ClientCommand as the entity class.
 */
package com.tornebex.smartman.data.dao.hibernate;

import com.tornebex.smartman.data.dao.ClientCommandDAO;
import com.tornebex.smartman.data.dao.ClientCommandDTO;
import com.tornebex.smartman.data.dao.ClientCommandParameterDTO;
import com.tornebex.smartman.data.dao.Filter;
import com.tornebex.smartman.data.dao.exception.CountException;
import com.tornebex.smartman.data.dao.exception.DeleteException;
import com.tornebex.smartman.data.dao.exception.DtoNotFoundException;
import com.tornebex.smartman.data.dao.exception.FindException;
import com.tornebex.smartman.data.dao.exception.InsertException;
import com.tornebex.smartman.data.dao.exception.SelectException;
import com.tornebex.smartman.data.dao.exception.UpdateException;
import com.tornebex.smartman.persistence.hibernate.ClientCommand;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HibernateClientCommandDAO extends HibernateBaseDAO
    implements ClientCommandDAO {

    /**
     * Filter and sort names, without the prefix, mapped to ClientCommand property names.
     * getSortFilterMap returns this same instance.
     */
    private Map<String, String> sortFilterMap = new HashMap<String, String>();

    HibernateClientCommandDAO(SmHibernateDAOFactory factory) {
        super(factory);

        // keys are given without the "CLIENTCOMMAND." filter prefix
        sortFilterMap.put("ID", "id");
        sortFilterMap.put("FOREIGN_ID", "foreignId");
        sortFilterMap.put("TYPE", "type");
    }

    /**
     * Each position is set to its list index, so a parameter at index 2 with position 5 gets 2. A
     * parameter whose id equals the command's id and that has a tan only gets an update date. Any
     * other takes the command's id and an insert date if it has none, otherwise an update date.
     * The list must not be null here.
     */
    public void updateClientCommand(ClientCommandDTO clientCommand, String updatedBy)
        throws UpdateException, IllegalArgumentException {
        
        List list = clientCommand.getParameter();

        for (int i = 0; i < list.size(); i++) {
            ClientCommandParameterDTO param = (ClientCommandParameterDTO) list.get(i);

            if (param.getPosition() == null || param.getPosition().intValue() != i) {
                param.setPosition(new Integer(i));
            }
            if (param.getId() != null && param.getId().equals(clientCommand.getId()) && param.getTan() != null) {
                param.setUpdateDate(new Date());
            } else {
                param.setId(clientCommand.getId());

                if (param.getInsertDate() == null) {
                    param.setInsertDate(new Date());
                } else {
                    param.setUpdateDate(new Date());
                }
            }
        }
        update(clientCommand, updatedBy);
    }

    public void insertClientCommand(ClientCommandDTO clientCommand, String insertedBy) throws IllegalArgumentException, InsertException {
        List list = clientCommand.getParameter();

        clientCommand.setParameter(null);

        insert(clientCommand, insertedBy); // insert without parameters first, then attach them
                                    // with the generated id and update
        clientCommand.setParameter(list);
        // A null or empty list skips the second write. If the update fails, the command itself is
        // already inserted and the failure is reported as an InsertException.
        if (list != null && !list.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                ClientCommandParameterDTO param = (ClientCommandParameterDTO) list.get(i);

                param.setId(clientCommand.getId());
                param.setPosition(new Integer(i));
                param.setInsertDate(new Date());
            }
            try {
                update(clientCommand, insertedBy);
            } catch (UpdateException e) {
                throw new InsertException("Could not update ClientCommandParameter, command=\"" + clientCommand
                        + "\"", e);
            }
        }
    }

    public void deleteClientCommand(ClientCommandDTO clientCommand, String deletedBy) throws IllegalArgumentException, DeleteException {

        delete(clientCommand, deletedBy);

    }

    public void deleteClientCommand(Integer id, String deletedBy) throws IllegalArgumentException, DeleteException {
        delete(id, ClientCommand.class, deletedBy);
    }

    public ClientCommandDTO findClientCommand(Integer id) throws DtoNotFoundException, FindException, IllegalArgumentException {
    	return (ClientCommandDTO) find(id, ClientCommand.class);
    }

    public ClientCommandDTO[] selectClientCommand(Filter filter) throws SelectException {
        List resultList = new ArrayList();
        try {
            resultList = select(filter, ClientCommand.class);
        }
        catch (IllegalArgumentException e) {
            // ignored, an empty array is returned
        }
        // Passing a typed array to toArray makes the runtime element type ClientCommandDTO, which
        // lets the cast succeed.
        return (ClientCommandDTO[]) resultList.toArray(new ClientCommandDTO[resultList.size()]);
    }

    public long countClientCommand(Filter filter) throws CountException {
        return count(filter, ClientCommand.class);
    }

    protected String getFilterPrefix() {
        // With this prefix, the filter name CLIENTCOMMAND.TYPE matches the map key TYPE and the
        // property type.
        return "CLIENTCOMMAND.";
    }

    protected Map<String, String> getSortFilterMap() {
        return sortFilterMap;
    }

}
