/*
 * Declares the persistence operations for FileDTO entries. Writes take the entry, or for delete
 * its Integer key, together with a user name. One entry can be looked up by key, and Filter
 * objects drive both selection and counting.
 */
package com.tornebex.smartman.data.dao;

import com.tornebex.smartman.data.dao.exception.CountException;
import com.tornebex.smartman.data.dao.exception.DeleteException;
import com.tornebex.smartman.data.dao.exception.DtoNotFoundException;
import com.tornebex.smartman.data.dao.exception.FindException;
import com.tornebex.smartman.data.dao.exception.InsertException;
import com.tornebex.smartman.data.dao.exception.SelectException;
import com.tornebex.smartman.data.dao.exception.UpdateException;

public interface FileDAO {
	public abstract void updateFile(FileDTO f,String userName) throws IllegalArgumentException, UpdateException;
	public abstract void insertFile(FileDTO f,String userName) throws IllegalArgumentException, InsertException;
	public abstract void deleteFile(FileDTO f,String userName) throws IllegalArgumentException, DeleteException;
	/**
	 * Deletion by key lets a caller remove an entry without loading its FileDTO first.
	 */
	public abstract void deleteFile(Integer key,String userName) throws IllegalArgumentException, DeleteException;
	public abstract FileDTO findFile(Integer key) throws IllegalArgumentException, FindException,DtoNotFoundException;
	/**
	 * The same Filter type drives both selectFile and countFile.
	 */
	public abstract FileDTO[] selectFile(Filter filter) throws SelectException;
	public abstract long countFile(Filter filter) throws CountException;
}
