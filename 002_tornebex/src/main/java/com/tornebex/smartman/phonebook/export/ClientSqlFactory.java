package com.tornebex.smartman.phonebook.export;

import com.tornebex.smartman.data.dao.ContactBookDTO;
import com.tornebex.smartman.data.dao.ContactDTO;
import com.tornebex.smartman.data.dao.ContactDetailDTO;
import com.tornebex.smartman.data.dao.ContactGroupDTO;
import com.tornebex.smartman.phonebook.tools.DetailTools;

/**
 * Creates the SQL statements for the phonebook database on the clients. Each statement is
 * appended as one line, ended by ";\n". The clients' tables are:
 * 
 * <ul>
 * <li>PHONEBOOK (ID, NAME, DESCRIPTION)</li>
 * <li>PHONEBOOKVISIBILITY (PHONEBOOK_ID, VISIBLE)</li>
 * <li>CONTACTGROUP (ID, PHONEBOOK_ID, NAME, DESCRIPTION)</li>
 * <li>CONTACT (ID)</li>
 * <li>CONTACT_CONTACTGROUP (CONTACT_ID, CONTACTGROUP_ID)</li>
 * <li>CONTACTDETAIL (CONTACT_ID, PROPERTYKEY, PROPERTYTYPE, VALUE, POSITION)</li>
 * </ul>
 * 
 * The client runs a file of statements in one transaction.
 */
public abstract class ClientSqlFactory {

    /**
     * Each statement ends here and so takes exactly one line. Every string value goes through
     * quote, which passes it to DetailTools.escapeString.
     */
    private static final String END = ";\n";

    /**
     * writes or overwrites the phonebook entry of a contact book
     */
    public static void createReplace(ContactBookDTO book, StringBuffer sql) {
        // REPLACE instead of INSERT, so a row with the same key is overwritten and sending the
        // same book again does not fail.
        sql.append("REPLACE INTO PHONEBOOK (ID, NAME, DESCRIPTION) VALUES (");
        // Ids are appended unquoted; a null id is written as the text null.
        sql.append(book.getId()).append(", ");
        sql.append(quote(book.getName())).append(", ");
        sql.append(quote(book.getDescription())).append(")");
        sql.append(END);
    }

    /**
     * shows or hides a phonebook on the client
     */
    public static void createVisibilityStatement(Integer bookId, boolean visible, StringBuffer sql) {
        sql.append("REPLACE INTO PHONEBOOKVISIBILITY (PHONEBOOK_ID, VISIBLE) VALUES (");
        sql.append(bookId).append(", ");
        sql.append(visible ? "1" : "0").append(")");
        sql.append(END);
    }

    /**
     * commits the statements so far and starts a new transaction
     */
    public static void createTransactionReset(StringBuffer sql) {
        // The order is needed: COMMIT closes the running transaction before BEGIN opens the next
        // one.
        sql.append("COMMIT").append(END);
        sql.append("BEGIN TRANSACTION").append(END);
    }

    /**
     * removes all phonebooks, groups, contacts and details (full update)
     */
    public static void createDeleteAll(StringBuffer sql) {
        // Rows that refer to others are deleted first: details and memberships, then contacts,
        // groups and books. This way no step leaves rows pointing at parents that are already
        // gone.
        sql.append("DELETE FROM CONTACTDETAIL").append(END);
        sql.append("DELETE FROM CONTACT_CONTACTGROUP").append(END);
        sql.append("DELETE FROM CONTACT").append(END);
        sql.append("DELETE FROM CONTACTGROUP").append(END);
        sql.append("DELETE FROM PHONEBOOK").append(END);
    }

    /**
     * removes details whose contact does not exist anymore
     */
    public static void createDeleteForUnusedContactDetails(StringBuffer sql) {
        sql.append("DELETE FROM CONTACTDETAIL WHERE CONTACT_ID NOT IN (SELECT ID FROM CONTACT)").append(END);
    }

    /**
     * removes a contact group and the membership of its contacts
     */
    public static void createDelete(ContactGroupDTO group, StringBuffer sql) {
        // The membership rows are deleted before the group itself.
        sql.append("DELETE FROM CONTACT_CONTACTGROUP WHERE CONTACTGROUP_ID = ").append(group.getId()).append(END);
        sql.append("DELETE FROM CONTACTGROUP WHERE ID = ").append(group.getId()).append(END);
    }

    /**
     * removes a contact with its details and group memberships
     */
    public static void createDeleteForContactAndDetails(ContactDTO contact, StringBuffer sql) {
        // Details and memberships are deleted before the contact row.
        sql.append("DELETE FROM CONTACTDETAIL WHERE CONTACT_ID = ").append(contact.getId()).append(END);
        sql.append("DELETE FROM CONTACT_CONTACTGROUP WHERE CONTACT_ID = ").append(contact.getId()).append(END);
        sql.append("DELETE FROM CONTACT WHERE ID = ").append(contact.getId()).append(END);
    }

    /**
     * inserts a contact group
     * 
     * @param includeFieldList
     *            name the columns in the statement
     */
    public static void createInsert(ContactGroupDTO group, StringBuffer sql, boolean includeFieldList) {
        sql.append("INSERT INTO CONTACTGROUP ");
        // Without the column list the values must match the client's column order: ID,
        // PHONEBOOK_ID, NAME, DESCRIPTION.
        if (includeFieldList) {
            sql.append("(ID, PHONEBOOK_ID, NAME, DESCRIPTION) ");
        }
        sql.append("VALUES (");
        sql.append(group.getId()).append(", ");
        sql.append(group.getContactBookId()).append(", ");
        sql.append(quote(group.getName())).append(", ");
        sql.append(quote(group.getDescription())).append(")");
        sql.append(END);
    }

    /**
     * inserts a contact, its memberships in its groups and its details
     * 
     * @param includeFieldList
     *            name the columns in the statements
     * @param exportEmptyDetails
     *            also insert details without a value
     */
    public static void createInsert(ContactDTO contact, StringBuffer sql, boolean includeFieldList, boolean exportEmptyDetails) {
        sql.append("INSERT INTO CONTACT ");
        if (includeFieldList) {
            sql.append("(ID) ");
        }
        sql.append("VALUES (").append(contact.getId()).append(")");
        sql.append(END);

        // A null group or detail collection writes no rows for it. Elements must be
        // ContactGroupDTO or ContactDetailDTO, or the cast throws a ClassCastException.
        if (contact.getGroups() != null) {
            for (Object obj : contact.getGroups()) {
                ContactGroupDTO group = (ContactGroupDTO) obj;
                sql.append("INSERT INTO CONTACT_CONTACTGROUP ");
                if (includeFieldList) {
                    sql.append("(CONTACT_ID, CONTACTGROUP_ID) ");
                }
                sql.append("VALUES (").append(contact.getId()).append(", ").append(group.getId()).append(")");
                sql.append(END);
            }
        }

        if (contact.getDetails() != null) {
            for (Object obj : contact.getDetails()) {
                ContactDetailDTO detail = (ContactDetailDTO) obj;
                // A null, empty or whitespace-only value such as "  " is skipped unless
                // exportEmptyDetails is set.
                if (!exportEmptyDetails && (detail.getValue() == null || detail.getValue().trim().length() == 0)) {
                    continue;
                }
                sql.append("INSERT INTO CONTACTDETAIL ");
                if (includeFieldList) {
                    sql.append("(CONTACT_ID, PROPERTYKEY, PROPERTYTYPE, VALUE, POSITION) ");
                }
                sql.append("VALUES (");
                sql.append(contact.getId()).append(", ");
                sql.append(quote(detail.getPropertyKey())).append(", ");
                sql.append(quote(detail.getPropertyType())).append(", ");
                sql.append(quote(detail.getValue())).append(", ");
                // A missing position becomes an SQL NULL; a position that is set is written as an
                // unquoted number.
                sql.append(detail.getPosition() == null ? "NULL" : String.valueOf(detail.getPosition())).append(")");
                sql.append(END);
            }
        }
    }

    /**
     * a string literal with line breaks removed and quotes doubled, or NULL
     */
    private static String quote(String value) {
        // A null value becomes an unquoted SQL NULL, which differs from the empty literal ''.
        if (value == null) {
            return "NULL";
        }
        return "'" + DetailTools.escapeString(value) + "'";
    }
}
