package com.tornebex.smartman.phonebook.export;

import com.tornebex.smartman.data.bo.BoUtil;
import com.tornebex.smartman.data.bo.ContactBookSortFilter;
import com.tornebex.smartman.data.dao.ContactBookDAO;
import com.tornebex.smartman.data.dao.ContactBookDTO;
import com.tornebex.smartman.data.dao.ContactDTO;
import com.tornebex.smartman.data.dao.ContactGroupDTO;
import com.tornebex.smartman.data.dao.DeviceDTO;
import com.tornebex.smartman.data.dao.SmDAOFactory;
import com.tornebex.smartman.phonebook.exception.PhonebookDistributionException;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Full update: writes SQL statements that empty the clients' phonebook database and insert all
 * contact books of the customer with their groups and contacts.
 * 
 * @see PhonebookToSqlExporterIncremental
 */
public class PhonebookToSqlExporter implements PhonebookToSql {

    /**
     * commons logger
     */
    private static final Log logger = LogFactory.getLog(PhonebookToSqlExporter.class.getPackage().getName());

    /**
     * charset in which the sql statements are written
     */
    private static final String CHARSET = "ISO-8859-1";

    /**
     * defines on how much data the sql statement should be flushed. A real file
     * block is usually 4k.
     */
    private static final int SQL_BLOCK_LENGTH = 1024 * 4;

    /**
     * DAO factory
     */
    private SmDAOFactory factory;

    /** CUSTOMER ID. */
    private Integer customerId;

    /** will include field list to sql statements. */
    private boolean includeFieldList = true;

    /** will contain phonebook details with no data. */
    private boolean exportEmptyDetails = false;

    /**
     * map from phonebook ID to collection of devices.
     */
    private Map<Integer, Set<Integer>> bookToDevicesRel;

    /**
     * @param customerId
     *            customer owning the contact books
     * @param bookToDevicesRel
     *            receives the device ids of each exported book, may be null
     */
    public PhonebookToSqlExporter(Integer customerId, Map<Integer, Set<Integer>> bookToDevicesRel) {
        this.customerId = customerId;
        this.bookToDevicesRel = bookToDevicesRel;
        factory = BoUtil.getInstance().getCoreDaoFactory();
    }

    /**
     * creates a SQL file with all <em>ContactBooks</em> of the customer.
     * 
     * @param target
     *            target sql file
     * @return always true, a full update always replaces the clients' data
     */
    @Override
    public boolean createDataFile(File target) throws PhonebookDistributionException {
        // The customer id must not be null, or intValue throws before any work is done.
        logger.info("creating full update for customer " + customerId.intValue());

        ContactBookDAO bookDao = factory.getContactBookDAO();
        ContactBookSortFilter filter = new ContactBookSortFilter();
        filter.setCustomer(customerId);

        StringBuffer sql = new StringBuffer(SQL_BLOCK_LENGTH);
        // The delete statements come first in the buffer, so the client empties its tables before
        // any insert from this file.
        ClientSqlFactory.createDeleteAll(sql);

        try {
            factory.beginTransaction();
            // The count is read in a transaction of its own, before the books are read one by one.
            int bookCount = (int) bookDao.countContactBooks(filter);
            factory.commitTransaction();

            for (int i = 0; i < bookCount; i++) {
                // From and to are both i, so each query selects the single book at index i, for i
                // from 0 to bookCount - 1.
                filter.setFrom(i);
                filter.setTo(i);

                // each book is read and written in its own transaction
                factory.beginTransaction();
                // Exactly one book is expected at index i; an empty result throws and ends the
                // export.
                ContactBookDTO book = bookDao.selectContactBook(filter)[0];

                logger.info("working on phonebook (" + (i + 1) + "/" + bookCount + "): id=" + book.getId()
                        + " name='" + book.getName() + "'");

                // The entry for each book id is replaced by the ids of the devices the book has
                // now.
                if (bookToDevicesRel != null) {
                    Set<Integer> devIds = new HashSet<Integer>();
                    Set<DeviceDTO> devices = book.getDevices();
                    for (DeviceDTO deviceDTO : devices) {
                        devIds.add(deviceDTO.getId());
                    }
                    bookToDevicesRel.put(book.getId(), devIds);
                }

                ClientSqlFactory.createReplace(book, sql);

                // contacts belonging to several groups are written once
                Set<ContactDTO> contacts = new HashSet<ContactDTO>();
                Set<ContactGroupDTO> groups = book.getContactGroups();
                for (ContactGroupDTO group : groups) {
                    // Each group is written before the contacts, so the membership rows in the
                    // file follow the groups they refer to.
                    ClientSqlFactory.createInsert(group, sql, includeFieldList);
                    Set<ContactDTO> groupContacts = group.getContacts();
                    contacts.addAll(groupContacts);
                    // Called after every group and every contact, so the buffer is written out in
                    // blocks of about 4096 characters.
                    flush(target, sql);
                }

                for (ContactDTO contact : contacts) {
                    ClientSqlFactory.createInsert(contact, sql, includeFieldList, exportEmptyDetails);
                    flush(target, sql);
                }

                factory.commitTransaction();
            }
        } catch (PhonebookDistributionException e) {
            factory.rollbackTransaction();
            throw e;
        } catch (Exception e) {
            factory.rollbackTransaction();
            throw new PhonebookDistributionException("Could not export contact books, customer=\"" + customerId + "\"", e);
        }

        // The closing COMMIT/BEGIN pair and whatever is still buffered are written only after all
        // books have succeeded.
        ClientSqlFactory.createTransactionReset(sql);
        appendToFile(target, sql.toString());

        return true;
    }

    /**
     * writes the statements to the file once they exceed a block
     */
    private void flush(File target, StringBuffer sql) throws PhonebookDistributionException {
        // The check is strictly greater than, so a buffer of exactly 4096 characters waits for the
        // next call.
        if (sql.length() > SQL_BLOCK_LENGTH) {
            appendToFile(target, sql.toString());
            sql.setLength(0);
        }
    }

    private void appendToFile(File target, String content) throws PhonebookDistributionException {
        OutputStreamWriter out = null;

        try {
            // open writer using charset
            OutputStream fout = new FileOutputStream(target, true);
            OutputStream bout = new BufferedOutputStream(fout);
            // Characters that ISO-8859-1 cannot encode are written as '?'.
            out = new OutputStreamWriter(bout, CHARSET);

            // write statement to file
            out.write(content);
            out.flush();
        } catch (IOException e) {
            throw new PhonebookDistributionException("could not append to file=\"" + target.getAbsolutePath(), e);
        } finally {
            if (out != null) {
                try {
                    // Closing also closes the file stream. An exception thrown here replaces one
                    // from the write.
                    out.close();
                } catch (IOException e) {
                    throw new PhonebookDistributionException("could not close file=\"" + target.getAbsolutePath(), e);
                }
            }
        }
    }
}
