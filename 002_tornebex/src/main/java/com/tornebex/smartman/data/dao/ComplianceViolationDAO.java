/*
 * Declares the storage contract for compliance violations. The update, insert and delete methods
 * take a ComplianceViolationDTO or an Integer key plus a customerName, while find, select and
 * count take none. Reads fetch one DTO by Integer id, or use a Filter to get an array or a long
 * count.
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
 * Interface for the DAO class <code>ComplianceViolation</code>.
 */
public interface ComplianceViolationDAO
{
    public void updateComplianceViolation(ComplianceViolationDTO complianceViolation, String customerName)
            throws IllegalArgumentException, UpdateException;

    public void insertComplianceViolation(ComplianceViolationDTO complianceViolation, String customerName)
            throws IllegalArgumentException, InsertException;

    public void deleteComplianceViolation(ComplianceViolationDTO complianceViolation, String customerName)
            throws IllegalArgumentException, DeleteException;

    public void deleteComplianceViolation(Integer deviceID, String customerName)
            throws IllegalArgumentException, DeleteException;

    /**
     * DtoNotFoundException is declared beside FindException, so callers can catch the two
     * separately.
     */
    public ComplianceViolationDTO findComplianceViolation(Integer id)
            throws IllegalArgumentException, FindException, DtoNotFoundException;

    public ComplianceViolationDTO[] selectComplianceViolation(Filter filter)
            throws SelectException;

    /**
     * Takes the same Filter type as selectComplianceViolation, so one filter can drive both the
     * count and the select.
     */
    public long countComplianceViolation(Filter filter)
            throws CountException;
}
