/*
 * Declares the persistence contract for RcsMoDTO objects: update, insert, delete, find by id, and
 * filtered select and count. Each write takes a String naming who performs it.
 */
package com.tornebex.smartman.data.dao;

import com.tornebex.smartman.data.dao.exception.CountException;
import com.tornebex.smartman.data.dao.exception.DeleteException;
import com.tornebex.smartman.data.dao.exception.DtoNotFoundException;
import com.tornebex.smartman.data.dao.exception.FindException;
import com.tornebex.smartman.data.dao.exception.InsertException;
import com.tornebex.smartman.data.dao.exception.SelectException;
import com.tornebex.smartman.data.dao.exception.UpdateException;

/**
 * Persistence operations for managed objects. The properties and redemption codes of a managed
 * object are written together with it.
 */
public interface RcsMoDAO {
	public void updateRcsMo(RcsMoDTO rcsMo, String updatedBy) throws IllegalArgumentException, UpdateException;
	public void insertRcsMo(RcsMoDTO rcsMo, String insertedBy) throws IllegalArgumentException, InsertException;
	/**
	 * Deletion takes only the DTO; unlike the other DAO interfaces here, this one has no delete by
	 * id.
	 */
	public void deleteRcsMo(RcsMoDTO rcsMo, String deletedBy) throws IllegalArgumentException, DeleteException;
	/**
	 * Lists DtoNotFoundException apart from FindException, so an unknown id can be handled
	 * separately.
	 */
	public RcsMoDTO findRcsMo(Integer id) throws IllegalArgumentException, FindException, DtoNotFoundException;
	public RcsMoDTO[] selectRcsMo(Filter filter) throws SelectException;
	/**
	 * Counts with the same Filter type that selectRcsMo takes.
	 */
	public long countRcsMo(Filter filter) throws CountException;
}
