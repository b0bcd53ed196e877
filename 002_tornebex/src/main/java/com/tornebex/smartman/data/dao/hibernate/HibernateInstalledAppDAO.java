/*
 * Stores installed app records through Hibernate and adds two operations beyond plain forwarding
 * to the inherited base methods. On insert, the app is saved without its process set; each process
 * is then stamped with the app's id and dates and written through an update and a session flush. A
 * second query returns distinct identifier and name pairs, paged by the sort filter. The
 * "INSTALLEDAPP." prefix and a seven-entry key-to-property map are exposed through overrides.
 */
package com.tornebex.smartman.data.dao.hibernate;

import com.tornebex.smartman.data.bo.InstalledAppSortFilter;
import com.tornebex.smartman.data.bo.UniqueInstalledApp;
import com.tornebex.smartman.data.dao.Filter;
import com.tornebex.smartman.data.dao.InstalledAppDAO;
import com.tornebex.smartman.data.dao.InstalledAppDTO;
import com.tornebex.smartman.data.dao.InstalledAppProcessDTO;
import com.tornebex.smartman.data.dao.exception.CountException;
import com.tornebex.smartman.data.dao.exception.DeleteException;
import com.tornebex.smartman.data.dao.exception.DtoNotFoundException;
import com.tornebex.smartman.data.dao.exception.FindException;
import com.tornebex.smartman.data.dao.exception.InsertException;
import com.tornebex.smartman.data.dao.exception.SelectException;
import com.tornebex.smartman.data.dao.exception.UpdateException;
import com.tornebex.smartman.persistence.hibernate.InstalledApp;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.HibernateException;
import org.hibernate.Query;

/**
 * implements Hibernate specific DAO for InstalledApp operations
 * @see InstalledAppDAO
 */
public class HibernateInstalledAppDAO 
	extends HibernateBaseDAO 
	implements InstalledAppDAO
{

    private static final Log logger = LogFactory.getLog(HibernateInstalledAppDAO.class.getPackage().getName());
	/**
	 * Maps uppercase keys to InstalledApp properties, for example "CUSTOMER" to customerId and
	 * "APPNAME" to name. The constructor fills it once.
	 */
	private Map<String, String> sortFilterMap = new HashMap<String, String>();
	
	HibernateInstalledAppDAO(SmHibernateDAOFactory factory) {
		super(factory);
		
		sortFilterMap.put("ID", "id");
		sortFilterMap.put("CUSTOMER", "customerId");
		sortFilterMap.put("DEVICEID", "deviceId");
		sortFilterMap.put("APPNAME", "name");
		sortFilterMap.put("APPIDENTIFIER", "identifier");
		sortFilterMap.put("APPVERSION", "version");
		sortFilterMap.put("PLATFORM", "platform");
	}

	public long countInstalledApp(Filter filter) throws CountException {
		return count(filter, InstalledApp.class);
	}

	public void deleteInstalledApp(InstalledAppDTO installedApp, String deletedBy) throws IllegalArgumentException, DeleteException {
		delete(installedApp, deletedBy);
	}

	public void deleteInstalledApp(Integer id, String deletedBy) throws IllegalArgumentException, DeleteException {
		delete(id, InstalledApp.class, deletedBy);
	}

	public InstalledAppDTO findInstalledApp(Integer id) throws IllegalArgumentException, FindException, DtoNotFoundException {
		return (InstalledAppDTO) find(id, InstalledApp.class);
	}

	/**
	 * Inserts new installed app in database.
	 * In case installedApp has processes they will be updated afterwards.
	 * 
	 * @throws InsertException 				in case of errors while database access. 
	 *   									If exact exception cause is UpdateException 
	 *   									installed app was inserted and processes were not.
	 * @see InstalledAppDAO#insertInstalledApp(InstalledAppDTO, String)
	 */
	public void insertInstalledApp(InstalledAppDTO installedApp, String insertedBy) throws IllegalArgumentException, InsertException {
		//first process installedprocesses extra...
		Set installedProcesses = installedApp.getProcesses();
		// Detaching the set makes the first insert write the app alone, so the processes are
		// handled only after the app has an id to give them. A null installedApp fails on the line
		// above, before anything is written.
		installedApp.setProcesses(null);
		//then insert...
		insert(installedApp, insertedBy);
		
		//and update processes
		if (installedProcesses != null && !installedProcesses.isEmpty()) {
			// Each process gets the app's id as read after insert, a fresh insert date and a
			// cleared update date, so it is stamped as new instead of keeping earlier values.
			Iterator iter = installedProcesses.iterator();
			while(iter.hasNext()){
				InstalledAppProcessDTO appProcessDTO = (InstalledAppProcessDTO) iter.next();
				appProcessDTO.setId(installedApp.getId());
				appProcessDTO.setInsertDate(new Date());
				appProcessDTO.setUpdateDate(null);
			}
			installedApp.setProcesses(installedProcesses);
			try {
				update(installedApp, insertedBy);
				// The flush runs inside the try block, so Hibernate errors raised while writing
				// are wrapped as well.
				getFactory().getSession().flush();
			} catch (HibernateException e) {
				// At this point the app has already been inserted. The cause of the
				// InsertException tells a Hibernate error apart from an UpdateException, and the
				// app row may exist without its processes.
				throw new InsertException("Could not update installed app processes, installedapp=\"" + installedApp + "\"", e);
			} catch (UpdateException e) {
				throw new InsertException("Could not update installed app processes, installedapp=\"" + installedApp + "\"", e);
			}
		}
	}

	public InstalledAppDTO[] selectInstalledApp(Filter filter) throws SelectException {
		List resultList = new ArrayList();
		try {
			resultList = select(filter, InstalledApp.class);
		} catch (IllegalArgumentException e) {
			//continue
		}
		return (InstalledAppDTO[]) resultList.toArray(new InstalledAppDTO[resultList.size()]);
	}

	public List<UniqueInstalledApp> selectUniqueInstalledApps(InstalledAppSortFilter filter)
			throws SelectException {
		List<UniqueInstalledApp> resultList = new ArrayList<UniqueInstalledApp>();
		String query = null;
		try {
			// Builds the part of the query that follows the select list. If this fails, the error
			// is only logged and the method goes on with query still null.
			query = createQueryString(filter, InstalledApp.class);
		} catch (Exception e) {
			logger.fatal("Error in internal method", e);
		}
		try {
			// sort field 1 is replaced by sort field 0
			if (filter != null && filter.getSortField() == 1)
				filter.setSortField(0);
			
			String additionalSelects = createAdditionalSelectsString(filter);
			// Result rows hold identifier and name first, then any extra columns from
			// createAdditionalSelectsString, followed by the body built above.
			query = "select distinct this.identifier, this.name" + additionalSelects + query;
			logger.trace("Created query=\"" + query +"\"");
			Query q = getFactory().getSession().createQuery(query);
			bindQueryParameters(q);
			if (filter!=null && filter.getTo() != null)
				q.setMaxResults(filter.getTo() - (filter.getFrom() != null ? filter.getFrom() : 0) + 1);
			if (filter != null && filter.getFrom() != null)
				q.setFirstResult(filter.getFrom());
			Iterator<Object> iter = (Iterator<Object>) q.iterate();
			while(iter.hasNext()) {
				Object obj = iter.next();
				// Rows that are not arrays, or that have fewer than two columns, are skipped.
				// entry[0] is the identifier and entry[1] the name, and extra columns are ignored.
				if (!(obj instanceof Object[]))
					continue;
				
				Object[] entry = (Object[]) obj;
				
				if (entry.length < 2)
					continue;
				resultList.add(new UniqueInstalledApp((String)entry[0],(String)entry[1]));
			}			
		} catch (Exception e) {
			// Any failure while building, binding, iterating or casting is wrapped together with
			// the filter, the entity class and the query text.
			throw new SelectException("Could not get list, filter=\"" + filter + "\", class=\""+InstalledApp.class.getName()+"\", query=\""+query+"\"", e);
		} 
		return resultList;
	}

	public void updateInstalledApp(InstalledAppDTO installedApp, String updatedBy) throws IllegalArgumentException, UpdateException {
		update(installedApp, updatedBy);
	}

	@Override
	protected String getFilterPrefix() {
		return "INSTALLEDAPP.";
	}

	@Override
	protected Map<String, String> getSortFilterMap() {
		return sortFilterMap;
	}

}
