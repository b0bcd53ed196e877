/*
 * Stores OMA DM command records through the inherited HibernateBaseDAO methods, keyed by the
 * OmaDmCommand persistence class. Both write paths prepare the command's parameter list before the
 * command is stored. Update renumbers and dates the parameters in place. Insert first stores the
 * command alone, then attaches the parameters and stores them with a second update. Filtering uses
 * the prefix and sort-key map returned by the two overridden hooks.
 */
package com.tornebex.smartman.data.dao.hibernate;

import com.tornebex.smartman.data.dao.Filter;
import com.tornebex.smartman.data.dao.OmaDmCommandDAO;
import com.tornebex.smartman.data.dao.OmaDmCommandDTO;
import com.tornebex.smartman.data.dao.OmaDmCommandParameterDTO;
import com.tornebex.smartman.data.dao.exception.CountException;
import com.tornebex.smartman.data.dao.exception.DeleteException;
import com.tornebex.smartman.data.dao.exception.DtoNotFoundException;
import com.tornebex.smartman.data.dao.exception.FindException;
import com.tornebex.smartman.data.dao.exception.InsertException;
import com.tornebex.smartman.data.dao.exception.SelectException;
import com.tornebex.smartman.data.dao.exception.UpdateException;
import com.tornebex.smartman.persistence.hibernate.OmaDmCommand;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hibernate based DAO implementation.
 */
public class HibernateOmaDmCommandDAO extends HibernateBaseDAO implements OmaDmCommandDAO  {

	/**
	 * Maps Filter sort keys to persistence property names, e.g. "FOREIGN_ID" to "foreignId"; it is
	 * filled once in the constructor.
	 */
	private Map<String, String> sortFilterMap = new HashMap<String, String>();

    /**
     * Package-private, so only code in this package can create the DAO.
     */
    HibernateOmaDmCommandDAO(SmHibernateDAOFactory f) { 
    	super(f);
    	this.sortFilterMap.put("ID", "id");
    	this.sortFilterMap.put("FOREIGN_ID", "foreignId");
    }

	/**
	 * @see OmaDmCommandDAO#updateOmaDmCommand(OmaDmCommandDTO, String)
	 */
	public void updateOmaDmCommand(final OmaDmCommandDTO omaDmCommand, final String updatedBy)
			throws UpdateException, IllegalArgumentException {

		/* find nullified references in list */
		List list = omaDmCommand.getParameter();
		OmaDmCommandParameterDTO param;
		// Sets each parameter's position to its list index, so positions 0, 5, null in a
		// three-element list become 0, 1, 2; getParameter must not return null here, since size()
		// is called on it.
		for (int i = 0; i < list.size(); i++) {
			param = (OmaDmCommandParameterDTO)list.get(i);
			if (param.getPosition() == null || param.getPosition().intValue() != i) {
				param.setPosition(new Integer(i));
			}
			// A parameter with no id, another command's id or no tan is bound to this command's id
			// and gets an insert date, or an update date if it already has one; a bound parameter
			// only gets an update date.
			if (param.getId() == null || !param.getId().equals(omaDmCommand.getId()) || param.getTan() == null) {
				param.setId(omaDmCommand.getId());
				if (param.getInsertDate() == null) {
					param.setInsertDate(new Date());
				} else {
					param.setUpdateDate(new Date());
				}
			} else {
				param.setUpdateDate(new Date());
			}
		}

		update(omaDmCommand, updatedBy);
	}
	
	/**
	 * @see OmaDmCommandDAO#insertOmaDmCommand(OmaDmCommandDTO, String)
	 */
	public void insertOmaDmCommand(final OmaDmCommandDTO omaDmCommand, final String insertedBy)
			throws IllegalArgumentException, InsertException {

		/* insert the command without its parameters first, then attach them */
		List list = omaDmCommand.getParameter();
		// The list is held aside and cleared so insert stores the command alone; it is put back
		// right after, even when empty.
		omaDmCommand.setParameter(null);
		insert(omaDmCommand, insertedBy);
		omaDmCommand.setParameter(list);
		if (list != null && !list.isEmpty()) {
			for (int i = 0; i < list.size(); i++) {
				OmaDmCommandParameterDTO param = (OmaDmCommandParameterDTO)list.get(i);
				// Uses the id the command holds after insert; position is the list index.
				param.setId(omaDmCommand.getId());
				param.setPosition(new Integer(i));
				param.setInsertDate(new Date());
			}
			// The second update runs only for a non-empty list; its UpdateException is rethrown as
			// InsertException, so callers see one failure type.
			try {
				update(omaDmCommand, insertedBy);
			} catch (UpdateException e) {
				throw new InsertException("Could not update OmaDmCommand, command=\"" + omaDmCommand + "\"", e);
			}
		}
	}

	/**
	 * @see OmaDmCommandDAO#deleteOmaDmCommand(OmaDmCommandDTO, String)
	 */
    public void deleteOmaDmCommand(final OmaDmCommandDTO omaDmCommand, final String deletedBy) 
    		throws IllegalArgumentException, DeleteException {
    	delete(omaDmCommand, deletedBy);
    }

	/**
	 * @see OmaDmCommandDAO#deleteOmaDmCommand(Integer, String)
	 */
    public void deleteOmaDmCommand(Integer id, final String deletedBy) 
    		throws IllegalArgumentException, DeleteException {
    	delete(id, OmaDmCommand.class, deletedBy);
    }

	/**
	 * @see OmaDmCommandDAO#findOmaDmCommand(Integer)
	 */
	public OmaDmCommandDTO findOmaDmCommand(Integer id) 
    		throws DtoNotFoundException, FindException, IllegalArgumentException {
    	return (OmaDmCommandDTO)find(id, OmaDmCommand.class);
    }
    
	/**
	 * @see OmaDmCommandDAO#selectOmaDmCommand(Filter)
	 */
    public OmaDmCommandDTO[] selectOmaDmCommand(Filter filter) throws SelectException {
    	List resultList = new ArrayList();
        try {
            resultList = select(filter, OmaDmCommand.class);
        } catch (IllegalArgumentException e) {}
        return (OmaDmCommandDTO[])resultList.toArray(new OmaDmCommandDTO[resultList.size()]);
    }

	/**
	 * @see OmaDmCommandDAO#countOmaDmCommand(Filter)
	 */
    public long countOmaDmCommand(Filter filter) throws CountException {
    	return count(filter, OmaDmCommand.class);
    }

	@Override
	protected String getFilterPrefix() {
		return "OMADMCOMMAND.";
	}

	@Override
	protected Map<String, String> getSortFilterMap() {
		return this.sortFilterMap;
	}

}
