/*
 * Persists server commands with their ordered parameter list through the shared base DAO, passing
 * ServerCommand as the entity class and a filter prefix and key map for filtering and sorting.
 * Parameters carry the command's id, so insert stores the command bare and then attaches them
 * through an update; update renumbers and rebinds them before delegating.
 */
package com.tornebex.smartman.data.dao.hibernate;

import com.tornebex.smartman.data.dao.ServerCommandDAO;
import com.tornebex.smartman.data.dao.ServerCommandDTO;
import com.tornebex.smartman.data.dao.ServerCommandParameterDTO;
import com.tornebex.smartman.data.dao.Filter;
import com.tornebex.smartman.data.dao.exception.CountException;
import com.tornebex.smartman.data.dao.exception.DeleteException;
import com.tornebex.smartman.data.dao.exception.DtoNotFoundException;
import com.tornebex.smartman.data.dao.exception.FindException;
import com.tornebex.smartman.data.dao.exception.InsertException;
import com.tornebex.smartman.data.dao.exception.SelectException;
import com.tornebex.smartman.data.dao.exception.UpdateException;
import com.tornebex.smartman.persistence.hibernate.ServerCommand;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HibernateServerCommandDAO extends HibernateBaseDAO
    implements ServerCommandDAO {

    /**
     * Filter and sort keys mapped to entity property names, filled once in the constructor.
     */
    private Map<String, String> sortFilterMap = new HashMap<String, String>();

    HibernateServerCommandDAO(SmHibernateDAOFactory factory) {
        super(factory);

        // keys are given without the "SERVERCOMMAND." filter prefix
        sortFilterMap.put("ID", "id");
        sortFilterMap.put("FOREIGN_ID", "foreignId");
        sortFilterMap.put("TYPE", "type");
    }

    public void updateServerCommand(ServerCommandDTO serverCommand, String updatedBy)
        throws UpdateException, IllegalArgumentException {
        
        // Must not be null here, because its size is read without a check.
        List list = serverCommand.getParameter();

        for (int i = 0; i < list.size(); i++) {
            ServerCommandParameterDTO param = (ServerCommandParameterDTO) list.get(i);

            // Positions are made to follow list order: a parameter at position 3 followed by one
            // with no position ends up as 0 and 1.
            if (param.getPosition() == null || param.getPosition().intValue() != i) {
                param.setPosition(new Integer(i));
            }
            // A parameter already bound to this command and carrying a tan only gets a fresh
            // update date; any other is bound to the command id, taking an insert date if it has
            // none and an update date otherwise.
            if (param.getId() != null && param.getId().equals(serverCommand.getId()) && param.getTan() != null) {
                param.setUpdateDate(new Date());
            } else {
                param.setId(serverCommand.getId());

                if (param.getInsertDate() == null) {
                    param.setInsertDate(new Date());
                } else {
                    param.setUpdateDate(new Date());
                }
            }
        }
        update(serverCommand, updatedBy);
    }

    public void insertServerCommand(ServerCommandDTO serverCommand, String insertedBy) throws IllegalArgumentException, InsertException {
        List list = serverCommand.getParameter();

        // Cleared so the insert stores the command alone.
        serverCommand.setParameter(null);

        // With a null or empty list no update follows, and the parameter field stays null.
        insert(serverCommand, insertedBy); // insert without parameters first, then attach them
                                    // with the generated id and update
        if (list != null && !list.isEmpty()) {
            // Each parameter takes the generated id, its list index as position and a new insert
            // date, whatever it held before.
            for (int i = 0; i < list.size(); i++) {
                ServerCommandParameterDTO param = (ServerCommandParameterDTO) list.get(i);

                param.setId(serverCommand.getId());
                param.setPosition(new Integer(i));
                param.setInsertDate(new Date());
            }
            serverCommand.setParameter(list);
            // Attachment failures surface as InsertException with the update error as cause, after
            // the bare insert call has already returned.
            try {
                update(serverCommand, insertedBy);
            } catch (UpdateException e) {
                throw new InsertException("Could not update ServerCommandParameter, command=\"" + serverCommand
                        + "\"", e);
            }
        }
    }

    public void deleteServerCommand(ServerCommandDTO serverCommand, String deletedBy) throws IllegalArgumentException, DeleteException {

        delete(serverCommand, deletedBy);

    }

    /**
     * Deletes by id, naming the entity class because no DTO gives the type.
     */
    public void deleteServerCommand(Integer id, String deletedBy) throws IllegalArgumentException, DeleteException {
        delete(id, ServerCommand.class, deletedBy);
    }

    public ServerCommandDTO findServerCommand(Integer id) throws DtoNotFoundException, FindException, IllegalArgumentException {
    	return (ServerCommandDTO) find(id, ServerCommand.class);
    }

    public ServerCommandDTO[] selectServerCommand(Filter filter) throws SelectException {
        List resultList = new ArrayList();
        try {
            resultList = select(filter, ServerCommand.class);
        }
        catch (IllegalArgumentException e) {
            // ignored, an empty array is returned
        }
        // Every element of the result must be a ServerCommandDTO, otherwise toArray throws
        // ArrayStoreException.
        return (ServerCommandDTO[]) resultList.toArray(new ServerCommandDTO[resultList.size()]);
    }

    public long countServerCommand(Filter filter) throws CountException {
        return count(filter, ServerCommand.class);
    }

    protected String getFilterPrefix() {
        return "SERVERCOMMAND.";
    }

    protected Map<String, String> getSortFilterMap() {
        return sortFilterMap;
    }

}
