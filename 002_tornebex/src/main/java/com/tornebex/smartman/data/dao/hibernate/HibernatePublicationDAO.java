/*
 * Stores publication records and their file entries through the inherited HibernateBaseDAO
 * methods, using the Publication persistence class. Update binds each file in the set to the
 * publication's id and stamps dates before storing. Insert first stores the publication without
 * files. It then binds and dates the files, reattaches them, updates and flushes the session, so
 * problems with the files surface as InsertException. Sorting includes a "DEVICE" key that maps to
 * the dotted path "devices.id".
 */
package com.tornebex.smartman.data.dao.hibernate;

import com.tornebex.smartman.data.dao.Filter;
import com.tornebex.smartman.data.dao.PublicationDAO;
import com.tornebex.smartman.data.dao.PublicationDTO;
import com.tornebex.smartman.data.dao.PublicationFileDTO;
import com.tornebex.smartman.data.dao.exception.CountException;
import com.tornebex.smartman.data.dao.exception.DeleteException;
import com.tornebex.smartman.data.dao.exception.DtoNotFoundException;
import com.tornebex.smartman.data.dao.exception.FindException;
import com.tornebex.smartman.data.dao.exception.InsertException;
import com.tornebex.smartman.data.dao.exception.SelectException;
import com.tornebex.smartman.data.dao.exception.UpdateException;
import com.tornebex.smartman.persistence.hibernate.Publication;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hibernate.HibernateException;

public class HibernatePublicationDAO extends HibernateBaseDAO implements PublicationDAO {

	/**
	 * Filter sort keys mapped to property names; filled in the constructor.
	 */
	private Map<String, String> sortFilterMap = new HashMap<String, String>();

    /**
     * Package-private constructor.
     */
    HibernatePublicationDAO(SmHibernateDAOFactory f) { 
    	super(f);
    	sortFilterMap.put("ID", "id");
    	sortFilterMap.put("NAME", "name");
    	sortFilterMap.put("CUSTOMER", "customerId");
    	// The property here is a dotted path, not a plain field name.
    	sortFilterMap.put("DEVICE", "devices.id");
    }

	@Override
	protected String getFilterPrefix() {
		return "PUBLICATION.";
	}

	@Override
	protected Map<String, String> getSortFilterMap() {
		return this.sortFilterMap;
	}

	/**
	 * @see PublicationDAO#updatePublication(PublicationDTO, String)
	 */
	public void updatePublication(final PublicationDTO publication, final String updatedBy)
			throws UpdateException, IllegalArgumentException {
		Set<PublicationFileDTO> files = publication.getFiles();
		// A null or empty file set is skipped, and the publication is still updated.
		if (files != null && !files.isEmpty()) {
			PublicationFileDTO file;
			for (Iterator<PublicationFileDTO> iter = files.iterator(); iter.hasNext(); ) {
				file = iter.next();
				// A file with no id, another publication's id or no tan is bound to this
				// publication and gets an insert date, or an update date if it already has one;
				// bound files only get an update date.
				if (file.getId() == null || !file.getId().equals(publication.getId()) || file.getTan() == null) {
					file.setId(publication.getId());
					if (file.getInsertDate() == null) {
						file.setInsertDate(new Date());
					} else {
						file.setUpdateDate(new Date());
					}
				} else {
					file.setUpdateDate(new Date());
				}
			}
		}
		update(publication, updatedBy);
	}

	/**
	 * @see PublicationDAO#insertPublication(PublicationDTO, String)
	 */
	public void insertPublication(final PublicationDTO publication, final String insertedBy) 
			throws IllegalArgumentException, InsertException { 
		
		/* insert the publication without its files first, then attach them */
		Set<PublicationFileDTO> fileSet = publication.getFiles();
		// Files are held aside so insert stores the publication alone.
		publication.setFiles(null);
		insert(publication, insertedBy);
		if (fileSet != null && !fileSet.isEmpty()) {
			PublicationFileDTO property;
			for (Iterator<PublicationFileDTO> iter = fileSet.iterator(); iter.hasNext(); ) {
				property = iter.next();
				// Uses the id the publication holds after insert; updateDate is cleared, so each
				// file reads as newly inserted.
				property.setId(publication.getId());
				property.setInsertDate(new Date());
				property.setUpdateDate(null);
			}
		}
		// With a null set, files stay null, but the update below still runs.
		if (fileSet != null) {
			publication.setFiles(fileSet);
		}
		try {
			update(publication, insertedBy);
			// The flush forces the pending writes now, so a HibernateException from them is caught
			// here.
			getFactory().getSession().flush();
		} catch (HibernateException e) {
			// Both failure types become InsertException, so the whole two-step insert reports one
			// exception type.
			throw new InsertException("Could not update PublicationFiles, publication=\"" + publication + "\"", e);
		} catch (UpdateException e) {
			throw new InsertException("Could not update PublicationFiles, publication=\"" + publication + "\"", e);
		}
	}

	/**
	 * @see PublicationDAO#deletePublication(PublicationDTO, String)
	 */
	public void deletePublication(PublicationDTO publication, String deletedBy)
			throws IllegalArgumentException, DeleteException {
		delete(publication, deletedBy);
	}

	/**
	 * @see PublicationDAO#deletePublication(Integer, String)
	 */
	public void deletePublication(Integer id, String deletedBy)
			throws IllegalArgumentException, DeleteException {
		delete(id, Publication.class, deletedBy);
	}

	/**
	 * @see PublicationDAO#findPublication(Integer)
	 */
	public PublicationDTO findPublication(Integer id)
			throws DtoNotFoundException, FindException, IllegalArgumentException {
		return (PublicationDTO)find(id, Publication.class);
	}

	/**
	 * @see PublicationDAO#selectPublication(Filter)
	 */
	public PublicationDTO[] selectPublication(Filter filter) throws SelectException {
    	List resultList = new ArrayList();
        try {
        	resultList = select(filter, Publication.class);
        } catch (IllegalArgumentException e) {}
        return (PublicationDTO[])resultList.toArray(new PublicationDTO[resultList.size()]);
    }

	/**
	 * @see PublicationDAO#countPublication(Filter)
	 */
	public long countPublication(Filter filter) throws CountException {
		return count(filter, Publication.class);
	}

}
