/*
 * Declares storage operations for download codes. The update, insert and two delete overloads take
 * a customerName with a DownloadCodeDTO or an Integer key, while findDownloadCode,
 * selectDownloadCode and countDownloadCode read by Integer id or Filter.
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
 * Interface for the DAO class <code>DownloadCode</code>.
 */
public interface DownloadCodeDAO
{
    public void updateDownloadCode(DownloadCodeDTO downloadCode, String customerName)
            throws IllegalArgumentException, UpdateException;

    public void insertDownloadCode(DownloadCodeDTO downloadCode, String customerName)
            throws IllegalArgumentException, InsertException;

    public void deleteDownloadCode(DownloadCodeDTO downloadCode, String customerName)
            throws IllegalArgumentException, DeleteException;

    /**
     * Deletes by an Integer key; unlike the delete overloads of the other DAOs here, the parameter
     * is named downloadCode rather than deviceID.
     */
    public void deleteDownloadCode(Integer downloadCode, String customerName)
            throws IllegalArgumentException, DeleteException;

    /**
     * DtoNotFoundException is declared apart from FindException, so each can have its own catch.
     */
    public DownloadCodeDTO findDownloadCode(Integer id)
            throws IllegalArgumentException, FindException, DtoNotFoundException;

    public DownloadCodeDTO[] selectDownloadCode(Filter filter)
            throws SelectException;

    public long countDownloadCode(Filter filter)
            throws CountException;

}
