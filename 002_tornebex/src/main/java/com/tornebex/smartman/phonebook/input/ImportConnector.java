/*
 * Declares the one operation an importer provides: load contacts from a Source into the given
 * contact book, reporting any failure as PhonebookImportException.
 */
package com.tornebex.smartman.phonebook.input;

import com.tornebex.smartman.data.dao.ContactBookDTO;
import com.tornebex.smartman.phonebook.exception.PhonebookImportException;
import com.tornebex.smartman.phonebook.source.Source;

public interface ImportConnector
{

  public abstract void loadDataFromCustomer( ContactBookDTO contactbook , Source source )
		  throws PhonebookImportException;

}
