package com.tornebex.smartman.phonebook.export;

import com.tornebex.smartman.phonebook.exception.PhonebookDistributionException;

import java.io.File;

/**
 * Writes the SQL statements that bring the clients' phonebooks up to the state of the customer's
 * contact books, one statement per line.
 * 
 * @see PhonebookToSqlExporter
 * @see PhonebookToSqlExporterIncremental
 */
public interface PhonebookToSql {

    /**
     * appends the SQL statements to the given file and fills the relation of the exported books to
     * their devices
     * 
     * @param target
     *            target sql file
     * @return true if statements for the clients were written, false if there is nothing to update
     * @throws PhonebookDistributionException
     *             if the books could not be read, saved or written
     */
    public boolean createDataFile(File target) throws PhonebookDistributionException;

}
