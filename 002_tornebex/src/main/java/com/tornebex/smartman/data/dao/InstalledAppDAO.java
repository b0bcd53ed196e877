/*
 * Declares the storage contract for installed apps: count and select by a generic Filter, find by
 * Integer id, insert, update and delete. A separate listing returns UniqueInstalledApp entries and
 * is driven by an InstalledAppSortFilter. Each write pairs the DTO with a String naming who
 * performs it.
 */
package com.tornebex.smartman.data.dao;

import com.tornebex.smartman.data.bo.InstalledAppSortFilter;
import com.tornebex.smartman.data.bo.UniqueInstalledApp;
import com.tornebex.smartman.data.dao.exception.CountException;
import com.tornebex.smartman.data.dao.exception.DeleteException;
import com.tornebex.smartman.data.dao.exception.DtoNotFoundException;
import com.tornebex.smartman.data.dao.exception.FindException;
import com.tornebex.smartman.data.dao.exception.InsertException;
import com.tornebex.smartman.data.dao.exception.SelectException;
import com.tornebex.smartman.data.dao.exception.UpdateException;

import java.util.List;

/**
 * Persistence operations for the apps installed on devices.
 */
public interface InstalledAppDAO {
	public long countInstalledApp(Filter filter) throws CountException;
	public void deleteInstalledApp(InstalledAppDTO installedApp, String deletedBy) throws IllegalArgumentException, DeleteException;
	/**
	 * Deletes by id alone, so a caller need not load the DTO first.
	 */
	public void deleteInstalledApp(Integer id, String deletedBy) throws IllegalArgumentException, DeleteException;
	/**
	 * Declares DtoNotFoundException apart from FindException, so an absent id can be handled
	 * separately from a failed lookup.
	 */
	public InstalledAppDTO findInstalledApp(Integer id) throws IllegalArgumentException, FindException, DtoNotFoundException;
	public void insertInstalledApp(InstalledAppDTO installedApp, String insertedBy) throws IllegalArgumentException, InsertException;
	public InstalledAppDTO[] selectInstalledApp(Filter filter) throws SelectException;
	/**
	 * Returns a List, not an array like selectInstalledApp, and takes its own sort filter type.
	 */
	public List<UniqueInstalledApp> selectUniqueInstalledApps(InstalledAppSortFilter filter) throws SelectException;
	public void updateInstalledApp(InstalledAppDTO installedApp, String updatedBy) throws IllegalArgumentException, UpdateException;
}
