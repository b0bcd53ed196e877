package com.tornebex.smartman.phonebook.export;

import com.tornebex.smartman.data.bo.BoUtil;
import com.tornebex.smartman.data.bo.ContactBookSortFilter;
import com.tornebex.smartman.data.bo.ContactGroupSortFilter;
import com.tornebex.smartman.data.dao.ContactBookDTO;
import com.tornebex.smartman.data.dao.ContactDAO;
import com.tornebex.smartman.data.dao.ContactDTO;
import com.tornebex.smartman.data.dao.ContactGroupDAO;
import com.tornebex.smartman.data.dao.ContactGroupDTO;
import com.tornebex.smartman.data.dao.DeviceDTO;
import com.tornebex.smartman.data.dao.SmDAOFactory;
import com.tornebex.smartman.data.dao.exception.DeleteException;
import com.tornebex.smartman.data.dao.exception.DtoNotFoundException;
import com.tornebex.smartman.data.dao.exception.FindException;
import com.tornebex.smartman.data.dao.exception.InsertException;
import com.tornebex.smartman.data.dao.exception.UpdateException;
import com.tornebex.smartman.phonebook.exception.PhonebookDistributionException;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Exports an incremental phonebook update. For each new book it computes group and contact
 * differences against the stored book it replaces, applies them to the server database and appends
 * client SQL statements to a target file.
 */
public class PhonebookToSqlExporterIncremental implements PhonebookToSql {

    /**
     * commons logger
     */
    private static final Log logger = LogFactory.getLog(PhonebookToSqlExporterIncremental.class.getPackage().getName());

    /**
     * DAO factory
     */
    private SmDAOFactory factory;

    /** will contain phonebook details with no data. */
    private boolean exportEmptyDetails = false;

    /** will include field list to sql statements. */
    private boolean includeFieldList = true;

    /** CUSTOMER ID. */
    private Integer customerId;

    /** new contact books. */
    private ContactBookDTO[] newContactBooks;

    /** ids of books to replace. */
    private Integer[] booksToReplace;

    /**
     * boolean to decide whether client statements are needed.
     */
    private boolean updateContainsClientStatement = false;

    /** old contacts in database. */
    private Set<ContactDTOWrapper> oldContacts;

    /** new contacts from book. */
    private Set<ContactDTOWrapper> newContacts;

    /** contacts to insert. */
    private Set<ContactDTO> addedContacts;

    /** contacts to remove. */
    private Set<ContactDTO> removedContacts;

    /** groups to insert. */
    private Set<ContactGroupDTO> addedGroups;

    /** groups to remove. */
    private Set<ContactGroupDTO> removedGroups;

    /**
     * filter for the contact groups of the customer
     */
    private ContactGroupSortFilter groupFilter;

    /**
     * charset in which to write sql statements can be set using
     * {@link #setCharset(String)}. default is ISO-8859-1.
     */
    private String charset = "ISO-8859-1";

    /**
     * map from phonebook ID to collection of devices.
     */
    private Map<Integer, Set<Integer>> bookToDevicesRel;

    /**
     * contacts to delete from database per transaction.
     */
    private static final int DELETION_CONTACTS_PER_TX = 25;

    /**
     * contacts to insert into database per transaction.
     */
    private static final int INSERTION_CONTACTS_PER_TX = 25;

    /**
     * defines on how much data the sql statement should be flushed. A real file
     * block is usually 4k.
     */
    private static final int SQL_BLOCK_LENGTH = 1024 * 4;

    /**
     * Includes field lists and leaves out contact details without values.
     */
    public PhonebookToSqlExporterIncremental(Integer customerId,
            ContactBookDTO[] newContactBooks, Integer[] booksToReplace,
            Map<Integer, Set<Integer>> bookToDevicesRel) {
        this(customerId, newContactBooks, booksToReplace, true, false,
                bookToDevicesRel);
    }

    /**
     * constructor of this class
     * 
     * @param customerId
     *            customer owning the contact books
     * @param newContactBook
     *            new contact books to export
     * @param booksToReplace
     *            ids of the stored books replaced by the new ones
     * @param includeFieldList
     *            will include field list into sql statements
     * @param exportEmptyDetails
     *            will include contact details without valid values into sql
     *            statements
     * @param bookToDevicesRel
     *            receives the device ids of each replaced book, may be null
     */
    public PhonebookToSqlExporterIncremental(Integer customerId,
            ContactBookDTO[] newContactBook, Integer[] booksToReplace,
            boolean includeFieldList, boolean exportEmptyDetails,
            Map<Integer, Set<Integer>> bookToDevicesRel) {
        this.customerId = customerId;
        this.includeFieldList = includeFieldList;
        this.exportEmptyDetails = exportEmptyDetails;
        this.bookToDevicesRel = bookToDevicesRel;

        factory = BoUtil.getInstance().getCoreDaoFactory();
        newContactBooks = newContactBook;
        this.booksToReplace = booksToReplace;

        oldContacts = new HashSet<ContactDTOWrapper>();
        newContacts = new HashSet<ContactDTOWrapper>();
        addedContacts = new HashSet<ContactDTO>();
        removedContacts = new HashSet<ContactDTO>();
        addedGroups = new HashSet<ContactGroupDTO>();
        removedGroups = new HashSet<ContactGroupDTO>();

        groupFilter = new ContactGroupSortFilter();
        groupFilter.setCustomer(this.customerId);
    }

    /**
     * @return Returns the charset.
     */
    public String getCharset() {
        return charset;
    }

    /**
     * @param charset
     *            The charset to set.
     */
    public void setCharset(String charset) {
        this.charset = charset;
    }

    /**
     * creates a SQL file with difference 'to' <em>ContactBooks</em>.
     * 
     * @param target
     *            target sql file
     * @return whether client statements were written
     */
    @Override
    public boolean createDataFile(File target)
            throws PhonebookDistributionException {
        logger.info("creating incremental update for customer "
                + customerId.intValue());

        int bookCount = 0;

        ContactBookSortFilter filter = new ContactBookSortFilter();
        filter.setCustomer(customerId);

        /*
         * TODO the number of books relations to replace is equivalent to the
         * new number of books for customer!
         */
        bookCount = newContactBooks.length;

        for (int i = 0; i < bookCount; i++) {
            // first, cleanup old data
            cleanup();

            try {
                filter.setFrom(i);
                filter.setTo(i);

                logger
                        .info("getting next phonebook to replace (id="
                                + booksToReplace[i] + ")...");

                // load the old book in its own short transaction
                factory.beginTransaction();
                // The index pairs booksToReplace[i] with newContactBooks[i], so booksToReplace
                // needs at least as many entries as newContactBooks.
                ContactBookDTO oldBook = factory.getContactBookDAO().findContactBook(booksToReplace[i]);
                factory.commitTransaction();

                logger.info("working on phonebook (" + (i + 1) + "/"
                        + bookCount + "): id=" + oldBook.getId() + " name='"
                        + oldBook.getName() + "'");

                // get new contact book and fill with values from old book
                ContactBookDTO newBook = newContactBooks[i];
                // From here on the new book stands in for the stored one, including in the replace
                // statements written after the loop.
                newBook.setId(oldBook.getId());
                newBook.setName(oldBook.getName());
                newBook.setDescription(oldBook.getDescription());

                // get contact group differences
                createGroupDifference(oldBook, newBook);

                // calculate reconstruction of contact book
                createContactDifference();

                // set new relation to clients to values from old book
                if (bookToDevicesRel != null) {
                    Set<Integer> devIds = new HashSet<Integer>();
                    Set<DeviceDTO> devices = oldBook.getDevices();
                    for (DeviceDTO deviceDTO : devices) {
                        Integer did = deviceDTO.getId();
                        devIds.add(did);
                    }
                    // Keyed by the stored book id, which the new book also carries from here on.
                    bookToDevicesRel.put(oldBook.getId(), devIds);
                }

                try {
                    // store new data
                    store();
                    // create sql data
                    createSqlStatements(target);
                } catch (Exception e) {
                    // Only the open transaction is rolled back. Groups and contact batches
                    // committed earlier in store() stay, and SQL already appended to the target
                    // for earlier books remains.
                    factory.rollbackTransaction();

                    String msg = "could not save imported data of book id="
                            + oldBook.getId() + " name='" + oldBook.getName()
                            + "'";
                    logger.warn(msg, e);
                    throw new PhonebookDistributionException(msg, e);
                }
            } catch (FindException fe) {
                // roll back and inform higher layers
                factory.rollbackTransaction();
                throw new PhonebookDistributionException(
                        "Could not get contact book, customer=\"" + customerId
                                + "\"", fe);
            } catch (DtoNotFoundException dtonfe) {
                // roll back and inform higher layers
                factory.rollbackTransaction();
                throw new PhonebookDistributionException(
                        "Could not get contact book, customer=\"" + customerId
                                + "\"", dtonfe);
            }
        }

        // create client statements (replace and transaction reset)
        if (updateContainsClientStatement) {
            StringBuffer sql = new StringBuffer();
            for (int k = 0; k < this.newContactBooks.length; k++) {
                logger.debug("creating replace statement for book ["
                        + this.newContactBooks[k] + "]");
                ClientSqlFactory.createReplace(this.newContactBooks[k], sql);

                // break if length is exceeded
                if (sql.length() > SQL_BLOCK_LENGTH) {
                    // write to file
                    appendToFile(target, sql.toString());

                    // clear data
                    sql.setLength(0);
                }
            }

            // The transaction reset and the delete of unused details always follow the last
            // replace statement.
            ClientSqlFactory.createTransactionReset(sql);

            // remove contact details left over on the client
            ClientSqlFactory.createDeleteForUnusedContactDetails(sql);

            // append again cause sql still has data
            appendToFile(target, sql.toString());

            // free memory
            sql = null;
        }

        // cleanup
        cleanup();

        return updateContainsClientStatement;
    }

    /**
     * Splits the groups of the stored and the new book into removed and added groups. It copies
     * stored ids into new groups that match a stored one and collects old and new contacts. It
     * must run before createContactDifference.
     */
    private void createGroupDifference(ContactBookDTO oldBook,
            ContactBookDTO newBook) throws PhonebookDistributionException {
        // create contact group difference
        Set<ContactGroupDTO> oldGroups = oldBook.getContactGroups();
        Set<ContactGroupDTO> newGroups = newBook.getContactGroups();

        logger.info("calculating ContactGroup differences...");

        // fill newContacts
        for (ContactGroupDTO group : newGroups) {
            Set<ContactDTO> contacts = group.getContacts();

            // set old contact book ID
            group.setContactBookId(oldBook.getId());

            for (ContactDTO contact : contacts) {
                // The set holds one wrapper per equal contact, so a contact listed in several
                // groups is collected once.
                newContacts.add(new ContactDTOWrapper(contact));

                /*
                 * initiate related groups of contact and add this group if not
                 * initiated yet.
                 */
                if (contact.getGroups() == null) {
                    contact.setGroups(new HashSet<ContactGroupDTO>());
                }

                // Each new contact collects every new group that lists it. store() relies on these
                // sets to link remaining contacts and to drop contacts without any group.
                contact.getGroups().add(group);
            }
        }

        // compare old contacts and groups with new ones
        for (ContactGroupDTO group : oldGroups) {
            Set<ContactDTO> contacts = group.getContacts();
            for (ContactDTO contact : contacts) {
                oldContacts.add(new ContactDTOWrapper(contact));
            }

            // contact group still is in contact book?
            if (newGroups.contains(group)) {
                // set old ID from stored group into new group
                // (as source for update command)
                for (ContactGroupDTO grp : newGroups) {
                    if (grp.equals(group)) {
                        grp.setId(group.getId());
                        break;
                    }
                }
                newGroups.remove(group);
            } else {
                // contact group (+ its contacts) was removed
                removedGroups.add(group);
            }

        }

        // add remaining groups as added group
        for (ContactGroupDTO group : newGroups) {
            addedGroups.add(group);
        }

        // release memory
        newGroups = null;
        oldGroups = null;

        logger.info(addedGroups.size()
                + " contact groups marked for insertion on client side");
        logger.info(removedGroups.size()
                + " contact groups marked for deletion on client side");
    }

    /**
     * Derives addedContacts and removedContacts from the sets filled by createGroupDifference,
     * then empties those sets.
     */
    private void createContactDifference() throws PhonebookDistributionException {
        // difference can be built now
        logger.info("calculating contact differences...");

        // Contacts found in both sets are unchanged and are dropped from newContacts, so only
        // additions remain there. Added contacts keep the new DTO instances with their group sets.
        for (ContactDTOWrapper contact : oldContacts) {
            if (newContacts.contains(contact)) {
                newContacts.remove(contact);
            } else {
                // is in old, but not in new contacts -> deleted
                removedContacts.add(contact.getDto());
            }
        }

        for (ContactDTOWrapper contact : newContacts) {
            addedContacts.add(contact.getDto());
        }

        // release memory
        newContacts.clear();
        oldContacts.clear();

        logger.info(addedContacts.size()
                + " contacts marked for insertion on client side");
        logger.info(removedContacts.size()
                + " contacts marked for deletion on client side");
    }

    /**
     * applies the calculated group and contact changes to the server database.
     */
    private void store() throws InsertException, UpdateException,
            DeleteException, PhonebookDistributionException {
        ContactDAO contactDao = factory.getContactDAO();
        ContactGroupDAO groupDao = factory.getContactGroupDAO();

        logger.info("updating changes in server database...");

        logger.info("deleting " + removedGroups.size()
                + " removed contact groups from database");

        // remove all removed groups from database
        // also remember their contacts for later deletion
        for (ContactGroupDTO group : removedGroups) {
            factory.beginTransaction();
            groupDao.deleteContactGroup(group, "[system]");

            Set<ContactDTO> contacts = group.getContacts();
            for (ContactDTO contactDTO : contacts) {
                // mark only contacts as deleted that belong to no
                // other contact group (orphaned contacts)
                if (contactDTO.getGroups().size() == 1
                        && removedContacts.add(contactDTO)) {
                    logger
                            .debug("marked orphaned contact [id: "
                                    + contactDTO.getId() + "] for deletion");
                }
            }
            factory.commitTransaction();
        }

        int size = removedContacts.size();

        logger.info("deleting " + size + " removed contacts from database");

        // delete remembered contacts
        int cnt = 0;
        // Deletions run in transactions of DELETION_CONTACTS_PER_TX. The first contact opens one,
        // every 25th following contact commits it and opens the next, and the last is committed
        // after the loop. For 60 contacts: #1-25, #26-50, #51-60; the logged upper bound is capped
        // at size.
        for (ContactDTO contact : removedContacts) {
            if (cnt == 0) {
                logger.debug("deleting contacts #" + (cnt + 1) + "-"
                        + (cnt + DELETION_CONTACTS_PER_TX > size ? size
                                : cnt + DELETION_CONTACTS_PER_TX));
                factory.beginTransaction();
            } else if (cnt != 0
                    && (cnt % DELETION_CONTACTS_PER_TX == 0)) {
                factory.commitTransaction();
                logger.debug("deleting contacts #" + (cnt + 1) + "-"
                        + (cnt + DELETION_CONTACTS_PER_TX > size ? size
                                : cnt + DELETION_CONTACTS_PER_TX));
                factory.beginTransaction();
            }
            cnt++;

            // delete contacts ContactGroup reference
            contact.getGroups().clear();

            contactDao.deleteContact(contact, "[system]");
        }

        // cnt is zero only when nothing was deleted, and then no transaction is open.
        if (cnt > 0) {
            factory.commitTransaction();
        }

        logger
                .info("inserting " + addedGroups.size() + " added contact groups");

        /*
         * Insert all groups and remember their contacts for later insertion.
         * This preserves relational integrity when inserting contacts.
         */
        int total = 0;
        for (ContactGroupDTO cg : addedGroups) {
            factory.beginTransaction();

            // store contacts and set an empty set for group insertion
            Set<ContactDTO> contacts = cg.getContacts();
            // The group is inserted without members, and its contacts are put back after they are
            // stored. Collections.emptySet() is immutable, so anything adding to the group's
            // contacts during the insert throws UnsupportedOperationException.
            cg.setContacts(Collections.<ContactDTO> emptySet());

            logger.info("saving contact group \"" + cg.getName() + "\" ("
                    + contacts.size() + " members)...");

            cg.setCustomerId(customerId);

            groupDao.insertContactGroup(cg, "[system]");
            factory.commitTransaction();

            size = contacts.size();
            cnt = 0;
            for (ContactDTO contact : contacts) {
                // skip contacts that are already stored
                if (contact.getId() != null) {
                    continue;
                }

                if (cnt == 0) {
                    logger.debug("saving contacts #" + (cnt + 1) + "-"
                            + (cnt + INSERTION_CONTACTS_PER_TX > size ? size
                                    : cnt + INSERTION_CONTACTS_PER_TX));
                    factory.beginTransaction();
                } else if (cnt % INSERTION_CONTACTS_PER_TX == 0) {
                    factory.commitTransaction();
                    logger.debug("saving contacts #" + (cnt + 1) + "-"
                            + (cnt + INSERTION_CONTACTS_PER_TX > size ? size
                                    : cnt + INSERTION_CONTACTS_PER_TX));
                    factory.beginTransaction();
                }
                cnt++;

                contact.setCustomerId(customerId);

                contactDao.insertContact(contact, "[system]");
            }

            total += cnt;

            // update group with contacts
            cg.setContacts(contacts);

            // When every contact of the group already had an id, the batch loop opened no
            // transaction, so one is begun here for the update. Otherwise the update joins the
            // last open contact batch and is committed with it.
            if (cnt == 0) {
                factory.beginTransaction();
            }

            groupDao.updateContactGroup(cg, "[system]");

            factory.commitTransaction();

        }

        logger
                .info("inserted " + total
                        + " contacts with contact group insertion");

        cnt = 0;
        size = addedContacts.size();

        // used for fast group IO.
        HashMap<Integer, ContactGroupDTO> groupMap = new HashMap<Integer, ContactGroupDTO>();

        logger.info("inserting remaining contacts...");

        // insert all remaining contacts (contacts have a reference to a group)
        for (Iterator<ContactDTO> it = addedContacts.iterator(); it.hasNext();) {
            ContactDTO contact = it.next();
            // skip contacts that are already stored
            if (contact.getId() != null) {
                continue;
            }

            /*
             * check, if for some strange reason the contact does not have any
             * related groups. This should not happen.
             */
            if (contact.getGroups().isEmpty()) {
                logger
                        .info("contact has no related group and will not be stored: "
                                + contact);
                // Removing the contact here also keeps it out of the insert statements that
                // createSqlStatements writes from addedContacts.
                it.remove();
                continue;
            }

            if (cnt == 0) {
                logger.debug("saving contacts #" + (cnt + 1) + "-"
                        + (cnt + INSERTION_CONTACTS_PER_TX > size ? size
                                : cnt + INSERTION_CONTACTS_PER_TX));
                factory.beginTransaction();
            } else if (cnt % INSERTION_CONTACTS_PER_TX == 0) {
                factory.commitTransaction();
                logger.debug("saving contacts #" + (cnt + 1) + "-"
                        + (cnt + INSERTION_CONTACTS_PER_TX > size ? size
                                : cnt + INSERTION_CONTACTS_PER_TX));
                factory.beginTransaction();
            }
            cnt++;

            // copy current groups and delete them from original DTO
            HashSet<ContactGroupDTO> saveGroups = new HashSet<ContactGroupDTO>();
            Set<ContactGroupDTO> relGroups = contact.getGroups();
            saveGroups.addAll(relGroups);
            relGroups.clear();

            // restore relations from DB ContactGroups
            for (ContactGroupDTO sGrp : saveGroups) {
                ContactGroupDTO nGrp = groupMap.get(sGrp.getId());
                if (nGrp == null) {
                    try {
                        nGrp = groupDao.findContactGroup(sGrp.getId());
                        groupMap.put(nGrp.getId(), nGrp);
                    } catch (DtoNotFoundException e) {
                        logger
                                .warn("related group '"
                                        + sGrp
                                        + "' for contact '"
                                        + contact
                                        + "' not found in database, relation gets skipped");
                        continue;
                    } catch (FindException e) {
                        throw new PhonebookDistributionException(
                                "could not find ContactGroup: [id: "
                                        + sGrp.getId() + "]", e);
                    }
                }
                relGroups.add(nGrp);
            }

            contact.setCustomerId(customerId);
            contactDao.insertContact(contact, "[system]");
        }

        if (cnt > 0) {
            factory.commitTransaction();
        }

        logger.info("inserted " + cnt + " remained contacts");
    }

    /**
     * creates sql statements for fast phonebook distribution
     */
    private void createSqlStatements(File target)
            throws PhonebookDistributionException {
        // Statements are written in this order: group deletes, contact deletes, group inserts,
        // contact inserts. count tracks removed contacts since the last transaction reset.
        int count = 0;

        logger.info("creating sql statement file...");

        StringBuffer sql = new StringBuffer(SQL_BLOCK_LENGTH);

        for (ContactGroupDTO group : removedGroups) {
            updateContainsClientStatement = true;

            ClientSqlFactory.createDelete(group, sql);

            // break if length is exceeded
            if (sql.length() > SQL_BLOCK_LENGTH) {
                // write to file
                appendToFile(target, sql.toString());

                // clear data
                sql.setLength(0);
            }
        }

        if (!removedContacts.isEmpty()) {
            ClientSqlFactory.createTransactionReset(sql);
        }

        for (ContactDTO contact : removedContacts) {
            // count removals; add a transaction-reset after 100 removals
            if (++count >= 100) {
                count = 0;
                ClientSqlFactory.createTransactionReset(sql);
            }

            updateContainsClientStatement = true;

            // will delete contact entries for phonebook and contact details
            ClientSqlFactory.createDeleteForContactAndDetails(contact, sql);

            // break if length is exceeded
            if (sql.length() > SQL_BLOCK_LENGTH) {
                // write to file
                appendToFile(target, sql.toString());

                // clear data
                sql.setLength(0);
            }
        }

        for (ContactGroupDTO group : addedGroups) {
            updateContainsClientStatement = true;

            ClientSqlFactory.createInsert(group, sql, includeFieldList);

            // break if length is exceeded
            if (sql.length() > SQL_BLOCK_LENGTH) {
                // write to file
                appendToFile(target, sql.toString());

                // clear data
                sql.setLength(0);
            }
        }

        for (ContactDTO contact : addedContacts) {
            updateContainsClientStatement = true;

            ClientSqlFactory.createInsert(contact, sql, includeFieldList,
                    exportEmptyDetails);

            // break if length is exceeded
            if (sql.length() > SQL_BLOCK_LENGTH) {
                // write to file
                appendToFile(target, sql.toString());

                // clear data
                sql.setLength(0);
            }
        }

        // have we to write stuff?
        if (sql.length() > 0) {
            appendToFile(target, sql.toString());
        }
        sql = null;
    }

    private void appendToFile(File target, String content)
            throws PhonebookDistributionException {
        OutputStreamWriter out = null;

        try {
            // open writer using charset
            OutputStream fout = new FileOutputStream(target, true);
            OutputStream bout = new BufferedOutputStream(fout);
            out = new OutputStreamWriter(bout, charset);

            // write statement to file
            out.write(content);
            out.flush();
        } catch (IOException e) {
            throw new PhonebookDistributionException(
                    "could not append to file=\"" + target.getAbsolutePath(), e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    throw new PhonebookDistributionException(
                            "could not close file=\"" + target.getAbsolutePath(),
                            e);
                }
            }
        }
    }

    /**
     * Empties all difference sets. It runs before each book and once at the end so no DTOs are
     * retained between books.
     */
    private void cleanup() {
        newContacts.clear();
        oldContacts.clear();
        addedContacts.clear();
        removedContacts.clear();
        addedGroups.clear();
        removedGroups.clear();
    }
}
