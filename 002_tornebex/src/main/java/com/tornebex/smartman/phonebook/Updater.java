package com.tornebex.smartman.phonebook;

import com.tornebex.smartman.data.bo.ContactGroupSortFilter;
import com.tornebex.smartman.data.dao.ContactBookDAO;
import com.tornebex.smartman.data.dao.ContactBookDTO;
import com.tornebex.smartman.data.dao.ContactDAO;
import com.tornebex.smartman.data.dao.ContactDTO;
import com.tornebex.smartman.data.dao.ContactGroupDAO;
import com.tornebex.smartman.data.dao.ContactGroupDTO;
import com.tornebex.smartman.data.dao.CustomerDTO;
import com.tornebex.smartman.data.dao.FileDataDAO;
import com.tornebex.smartman.data.dao.SmDAOFactory;
import com.tornebex.smartman.data.dao.SmDTOFactory;
import com.tornebex.smartman.data.dao.exception.CountException;
import com.tornebex.smartman.data.dao.exception.DeleteException;
import com.tornebex.smartman.data.dao.exception.SelectException;
import com.tornebex.smartman.phonebook.exception.PhonebookDistributionException;
import com.tornebex.smartman.phonebook.exception.PhonebookImportException;
import com.tornebex.smartman.phonebook.export.PhonebookToSql;
import com.tornebex.smartman.phonebook.export.PhonebookToSqlExporter;
import com.tornebex.smartman.phonebook.export.PhonebookToSqlExporterIncremental;
import com.tornebex.smartman.phonebook.input.ImportConnector;
import com.tornebex.smartman.phonebook.source.Source;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * manages the flow of the phonebook update process for a single customer:
 * 
 * <ol>
 * <li>instantiates SPbConfiguration for the customer</li>
 * <li>decides if it is update day or not (full update day)</li>
 * <li>in case of a full update: deletes old phonebook in UBM database</li>
 * <li>uses the configured ImportConnector classes to dump the remote phonebook
 *     sources into the local UBM database</li>
 * <li>instantiates a PhonebookToSql exporter and let it perform the conversion 
 *     and writing</li>
 * </ol>
 * 
 * The customers' configurations (containing information about the update days of
 * all full and incremental updates as well as the data sources that have to be read
 * from and written into) are read from classes with the naming pattern:
 * 
 * Cfg_<i>CUSTOMER_NAME</i>_<i>CUSTOMER_ID</i>
 * 
 * e.g. for customer TEST-CUSTOMER with the ID 99 the class will be called:
 * 
 * Cfg_TEST_CUSTOMER_99
 * 
 * and must be in a sub-package of <code>com.tornebex.smartman.phonebook.input.specific</code>.
 * 
 * @see PhonebookToSqlExporter
 *
 */
public class Updater {
	private static final Log logger = LogFactory.getLog(Updater.class.getPackage().getName());

	private static final String packagePrefixInput = "com.tornebex.smartman.phonebook.input.specific";
	private static final int INSERTION_CONTACTS_PER_TX = 25;
	private static final int DELETION_CONTACTS_PER_TX = INSERTION_CONTACTS_PER_TX;
	
	private SmDAOFactory daoFactory;
	private SmDTOFactory dtoFactory;
	private FileDataDAO fileDao;
	private CustomerDTO customer;
	private SPbConfiguration config;
	private ImportConnector importer;
	private PhonebookToSql exporter;
    
    public Updater(SmDAOFactory daoFactory, SmDTOFactory dtoFactory, FileDataDAO fileDao, 
    		CustomerDTO customer) {
    	this.customer = customer;
    	this.daoFactory = daoFactory;
    	this.dtoFactory = dtoFactory;
    	this.fileDao = fileDao;
    }
        
    /**
     * 1) instantiates SPbConfiguration<br/>
     * 2) checks if the update day is valid<br/>
     * 3) instantiates the ImportConnector and loads the data of all sources<br/>
     * 4) on a full update: deletes the old phonebook of the customer and saves
     *    the newly imported data into the UBM database<br/>
     * 5) instantiates the correct {@link PhonebookToSql} exporter and let it create a file containing the
     *    phonebook update SQL statements<br/>
     * 6) hands over to the {@link Distributor} for transmission to the devices<br/>
     * 
     * @throws PhonebookDistributionException if the configuration could not be instantiated
     * @throws PhonebookImportException       if the importer could not be created or 
     *                                        there are two sources configured for the
     *                                        same target phonebook
     */
    public void doWork() throws PhonebookDistributionException,
    		PhonebookImportException {
    	boolean incremental;
    	
    	try {
			this.config = getCustomersConfig();
		} catch (ClassNotFoundException e) {
			logger.warn(e.getMessage());
			logger.info("skipping this customer because config could not be found");
			return;
		}
    	
    	// A day listed as both full and incremental runs as a full update, because the full check
    	// comes first.
    	if (this.config.isFullUpdateDay()) {
    		logger.info("full update scheduled for today (customer \""+
    				customer.getName()+"\", id="+customer.getId().intValue()+")");
    		incremental = false;
    	} else if (this.config.isIncrUpdateDay()) {
    		logger.info("incremental update scheduled for today (customer \""+
    				customer.getName()+"\", id="+customer.getId().intValue()+")");
    		incremental = true;
    	} else {
    		logger.info("neither full nor incremental update scheduled for today (customer \""+
    				customer.getName()+"\", id="+customer.getId().intValue()+")");
    		return;
    	}
    	
    	this.importer = getCustomersImporter();
    	
    	Source srcs[] = config.getSources();
    	ContactBookDTO[] importedBooks = new ContactBookDTO[srcs.length];
    	Integer[] booksToReplace = new Integer[srcs.length];

    	// check: are there multiple sources configured for the same target phonebook
    	HashSet<Integer> tmp = new HashSet<Integer>();
    	for (int i=0; i<srcs.length; i++) {
    		booksToReplace[i] = srcs[i].getTargetPhonebookId();
    		tmp.add(booksToReplace[i]);
    	}

    	// Duplicate target ids shrink the set below the array length, for example sources
    	// targeting 3, 5, 3 give a set of 2 against a length of 3, and the whole run stops before
    	// any import.
    	if (tmp.size() != booksToReplace.length) {
    		String msg = "invalid import configuration: duplicate target phonebook id";
    		logger.error(msg);
    		throw new PhonebookImportException(msg);
    	} else {
    		tmp = null;
    	}
    	
    	logger.info(srcs.length+" sources configured for customer [id: "+
    			customer.getId()+", name: "+customer.getName()+"]");
    	
    	for (int i=0; i<srcs.length; i++) {
    		importedBooks[i] = dtoFactory.createContactBookDTO();
    		// Every source is loaded before anything is written, so an import failure here leaves
    		// every target phonebook untouched.
    		importer.loadDataFromCustomer(importedBooks[i], srcs[i]);
    	}

    	try {
    		if (! incremental) {
    			for (int i=0; i<importedBooks.length; i++) {
    				// empty phonebook to replace and insert imported groups+contacts
    				saveImportedData(importedBooks[i], booksToReplace[i]);
    				// Clearing the slot lets the imported book be collected while later books are
    				// saved.
    				importedBooks[i] = null; // help gc
    			}
    			
    			// now create file with phonebook update SQL, get info about devices and distribute
    			exportAndDistribute(incremental, null, null);
    		} else {
    			// passes the imported data to PhonebookToSqlExporterIncremental in
    			// order to logically get the differences between the imported and old
    			// data; the differences are the contact groups and contacts that
    			// have to be dumped to the clients (SQL inserts and deletes accordingly)
    			exportAndDistribute(incremental, importedBooks, booksToReplace);
    		}
    	} catch (Exception e) {
    		logger.error("could not save, export or distribute the imported data", e);
    	}
    }
    
    /**
     * empties the given ContactBook (the book to replace) and inserts the passed 
     * book (normally the newly imported book, but this does not necessarily have 
     * to be the case)
     * 
     * @param imported   the ContactBook containing the groups and contacts as "new data"
     *                   which should be copied to the book to replace
     * @param oldbookId  the ID of the original ContactBook to be replaced
     * @throws PhonebookDistributionException when something goes wrong
     */
    private void saveImportedData(ContactBookDTO imported, 
    		Integer oldbookId) throws PhonebookDistributionException {
    	ContactDAO contactDao = daoFactory.getContactDAO();
    	ContactBookDAO bookDao = daoFactory.getContactBookDAO();
    	ContactGroupDAO groupDao = daoFactory.getContactGroupDAO();
        ContactBookDTO oldbook = null;

        try {
        	// Emptying runs in its own transactions before the old book is read, so a failure
        	// later in this method leaves the book empty.
        	emptyContactBook(oldbookId);
   			
        	// get contact book with id from old book
   			logger.info("getting phonebook to replace (id= "+oldbookId.intValue()+")...");
   			daoFactory.beginTransaction();
   			oldbook = bookDao.findContactBook(oldbookId);
   			daoFactory.commitTransaction();
   			logger.info("found phonebook to replace ("+oldbook+")");
   			
   			logger.info("saving new data in phonebook [id: "+oldbook.getId()+
   					", name: "+oldbook.getName()+"]");

   			// now copy contacts to new phonebook
   			logger.info("getting groups...");
   			Set groups = imported.getContactGroups();

   			Iterator groupsIter = groups.iterator();

   			while (groupsIter.hasNext()) {
   				daoFactory.beginTransaction();

   				ContactGroupDTO cg = (ContactGroupDTO)groupsIter.next();
   				cg.setContactBookId(oldbook.getId());   	// save it in old phonebook
   				Set contacts = cg.getContacts();
   				// The group is inserted without members because its contacts are not in the
   				// database yet; they are attached and the group updated once all of them exist.
   				cg.setContacts(Collections.EMPTY_SET);	// group is inserted without members first

   				logger.info("saving contact group \""+cg.getName()+"\" ("+
   						contacts.size()+" members)...");
   				cg.setCustomerId(this.customer.getId());

   				// insert group
   				groupDao.insertContactGroup(cg, "[system]");
   				daoFactory.commitTransaction();

   				// insert contacts
   				Iterator contactsIter = contacts.iterator();
   				int size = contacts.size();
   				int cnt = 0;

   				while (contactsIter.hasNext()) {
   					// Contacts are committed in batches of INSERTION_CONTACTS_PER_TX: with 60
   					// contacts the commits fall before contacts 26 and 51, and the last batch of
   					// 10 is committed together with the group update.
   					if (cnt == 0) {
   						logger.debug("saving contacts #"+(cnt+1)+"-"+
   								((cnt+INSERTION_CONTACTS_PER_TX)>size ? size : 
   									(cnt+INSERTION_CONTACTS_PER_TX)));
   						// With no contacts this loop never starts a transaction, and the update
   						// below runs inside the transaction that the group insert already
   						// committed.
   						daoFactory.beginTransaction();
   					} else if (cnt%INSERTION_CONTACTS_PER_TX == 0) {
   						daoFactory.commitTransaction();
   						logger.debug("saving contacts #"+(cnt+1)+"-"+
   								((cnt+INSERTION_CONTACTS_PER_TX)>size ? size : 
	   									(cnt+INSERTION_CONTACTS_PER_TX)));
   						daoFactory.beginTransaction();
   					}

   					cnt++;

   					ContactDTO conDto = (ContactDTO)contactsIter.next();
   					conDto.setCustomerId(this.customer.getId());
   					contactDao.insertContact(conDto, "[system]");
   				}

   				cg.setContacts(contacts);

   				groupDao.updateContactGroup(cg, "[system]");
   				daoFactory.commitTransaction();

   				// Removing the saved group from the imported set leaves only the unsaved groups in
   				// it if a later group fails.
   				groupsIter.remove();
   			}
   			logger.info("successfully saved new data");
        } catch (Exception e) {
        	String msg = "could not save imported data of book "+
        			(oldbook==null ? String.valueOf(oldbookId.intValue()) : oldbook.toString());
        	
			logger.error(msg, e);
			throw new PhonebookDistributionException(msg, e);
        }
    }
    
    /**
     * delete all contact groups and contacts of a phonebook
     * 
     * @param bookId  the target/old phonebook to empty
     * @throws DeleteException if deletion fails
     * @throws CountException if counting of all old groups fails
     * @throws SelectException if retrieving all contact groups fails
     */
    private void emptyContactBook(Integer bookId) 
    		throws DeleteException, CountException, SelectException {
    	ContactDAO contactDao = this.daoFactory.getContactDAO();
    	ContactGroupDAO groupDao = this.daoFactory.getContactGroupDAO();
    	
    	logger.info("emptying phonebook [id: "+bookId+"]");
    	HashSet<Integer> oldGroupIds = new HashSet<Integer>();

        ContactGroupSortFilter gf = new ContactGroupSortFilter();
        gf.setCustomer(customer.getId());
        gf.setContactBook(bookId);

        // count groups
	    this.daoFactory.beginTransaction();
	    // The count is taken once, and groups are read one at a time by position from 0 to
	    // groupCnt - 1; groups are deleted only after this loop, so the positions stay stable
	    // while it runs.
	    int groupCnt = (int)groupDao.countContactGroups(gf);
	    this.daoFactory.commitTransaction();

	    for (int i = 0; i < groupCnt; i++) {
	    	this.daoFactory.beginTransaction();
	    	gf.setFrom(i);
	    	gf.setTo(i);

	    	// From and to are both i, so exactly one group is selected; indexing [0] assumes the
	    	// select returns at least one row.
	    	ContactGroupDTO cg = groupDao.selectContactGroup(gf)[0];
	    	this.daoFactory.commitTransaction();
	    	oldGroupIds.add(cg.getId());

	    	// delete all contacts of this group
	    	logger.debug("deleting contacts of contact group [id: "+cg.getId()+
	    			", name: "+cg.getName()+"]...");
	    	Set contacts = cg.getContacts();

	    	int cnt = 0;
	    	int size = contacts.size();
	    	
	    	// Groups without contacts skip the delete loop but are already recorded, so they are
	    	// still deleted below.
	    	if (size == 0)
	    		continue; // no contacts => nothing to do

	    	Iterator contactsIter = contacts.iterator();
	    	while (contactsIter.hasNext()) {
	    		if (cnt == 0) {
	    			logger.debug("deleting contacts #"+(cnt+1)+"-"+
	    					((cnt+DELETION_CONTACTS_PER_TX)>size ? size : 
	    						(cnt+DELETION_CONTACTS_PER_TX)));
	    			daoFactory.beginTransaction();
	    		} else if ((cnt != 0) && (cnt%DELETION_CONTACTS_PER_TX == 0)) {
	    			daoFactory.commitTransaction();
	    			logger.debug("deleting contacts #"+(cnt+1)+"-"+
	    					((cnt+DELETION_CONTACTS_PER_TX)>size ? size : 
	    						(cnt+DELETION_CONTACTS_PER_TX)));
	    			daoFactory.beginTransaction();
	    		}

	    		cnt++;

	    		ContactDTO con = (ContactDTO)contactsIter.next();
	    		contactDao.deleteContact(con, "[system]");
	    	}
	    	// Commits the last batch, which is shorter than DELETION_CONTACTS_PER_TX unless the
	    	// size is an exact multiple.
	    	daoFactory.commitTransaction();
	    }

	    // now delete the collected group IDs, one transaction per group
	    for (Integer cgid : oldGroupIds) {
	    	daoFactory.beginTransaction();
	    	groupDao.deleteContactGroup(cgid, "[system]");
	    	daoFactory.commitTransaction();
	    }

	    logger.info("successfully emptied phonebook");
    }

    /**
     * creates a PhonebookToSql instance and let it create the SQL file. 
     * ensures, that the distribution is done afterwards by creating a
     * {@link Distributor} and calling its distributeAll()-method
     * 
     * @param incremental                  is this an incremental update?
     * @param newContactBooks              the imported phonebooks (null if 
     *                                     <code>incremental</code> is <code>false</code>)
     * @param booksToReplace               an Integer array with the IDs of the
     *                                     target phonebooks (null if 
     *                                     <code>incremental</code> is <code>false</code>)
     * @throws PhonebookDistributionException if the target directory could not be found
     *                                        or the data file could not be created
     */
    private void exportAndDistribute(boolean incremental, 
    		ContactBookDTO[] newContactBooks, Integer[] booksToReplace) 
    				throws PhonebookDistributionException {
    	try {
    		// this will be filled in each exporter implementation
    		Map<Integer, Set<Integer>> bookToDevicesRel = new HashMap<Integer, Set<Integer>>();
    		
            if (incremental) {
    	    	logger.info("using incremental update exporter");
            	exporter = new PhonebookToSqlExporterIncremental(customer.getId(), 
            			newContactBooks, booksToReplace, bookToDevicesRel);
            } else {
    	    	logger.info("using full update exporter");
            	exporter = new PhonebookToSqlExporter(customer.getId(), bookToDevicesRel);
            }
                    
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            // The millisecond timestamp leads the name, so names sort by creation time and two
            // runs on the same day do not collide, for example 1300000000000_2011-03-13_full.sql.
            String filenameWithoutExtension = System.currentTimeMillis() + "_" + sdf.format(new Date()) +
            								  "_" + (incremental ? "incr" : "full");
            String filenameSql = filenameWithoutExtension + ".sql";
            File folder = fileDao.getFileInObjectBasePath(
            									customer.getId(), "sM_Phonebook_Data");
            
            createDataFile(folder, filenameSql, incremental);
            
            // the exporter has created the file and filled the bookToDevicesRel, which
            // can now be used by the distributor
            Distributor distributor = new Distributor(bookToDevicesRel, daoFactory, 
            		fileDao, customer);
            // Full updates pass true to distributeAll, and sync tasks are created only on the
            // configured sync days.
            distributor.distributeAll(! incremental, config.isSyncTaskCreationDay());
    	} catch (FileNotFoundException e) {
    		throw new PhonebookDistributionException("could not find target directory",
    				e);
    	} 
    }

    /**
     * write the SQL statements to a file
     * @param folder      the directory where the file should be created
     * @param filename    the filename of the datafile
     * @param incremental is this an incremental update?
     * @throws PhonebookDistributionException if an I/O error occurs during file handling
     */
    private void createDataFile(File folder, String filename, boolean incremental)
    		throws PhonebookDistributionException {
        logger.info("starting distribution of phonebook update");
        FileReader fileRead;

        if (! incremental) {
        	try {
        		// delete old leftover files
            	File[] oldFiles = fileDao.getFileList(folder);
            	for (int i = 0; i < oldFiles.length; i++) {
            		if (! oldFiles[i].isDirectory()) {
            			logger.info("full update mode, deleting old data file \""+
        						oldFiles[i].getAbsolutePath()+"\"");
            			if (! oldFiles[i].delete())
            				throw new IOException("could not delete file, file=\""+
            						oldFiles[i].getAbsolutePath()+"\"");
            		}
            	}
    		} catch (IOException e) {
    			throw new PhonebookDistributionException("could not remove old phonebook data files",
    					e);
    		}
        }
        
        File dataFile = new File(folder, filename);
        boolean fileCreated = exporter.createDataFile(dataFile);
        
        // The exporter returns false when there is nothing to update; the file then gets no header
        // and nothing is distributed.
        if (! fileCreated)
        	return; // no phonebook updates => no client phonebook updates
        
        try {
        	// calculate total amount of SQL statements (one per line)
            RandomAccessFile randFile = new RandomAccessFile(dataFile, "r"); 
            long lastRec = randFile.length();
            randFile.close();

            fileRead = new FileReader(dataFile);
            LineNumberReader lineRead = new LineNumberReader(fileRead);
            // Skipping the file's length in characters reads to the end; the line number then
            // counts the newline characters, so a last line without a trailing newline is not
            // counted.
            lineRead.skip(lastRec);
            
            int statements = lineRead.getLineNumber(); // calculated AFTER reading
            fileRead.close();
            lineRead.close();
            
            // The header has to come first, so it is written to a temporary file, the data is
            // appended after it, and the temporary file then replaces the original.
            File tmp = new File(folder, filename+"_tmp");
            tmp.delete();
            
            // Append mode is safe only because the leftover temporary file was deleted just above.
            FileOutputStream out = new FileOutputStream(tmp, true);
            // write header line with needed information
            out.write(("-- total_statements="+statements+"\n").getBytes());
            
            // append the content of phonebook update file
	        FileChannel srcChannel = new FileInputStream(dataFile).getChannel();
	        FileChannel dstChannel = out.getChannel();
	         
	        // connect the channels, copy the file-content and close them afterwards
	        srcChannel.transferTo(0, srcChannel.size(), dstChannel);
	        srcChannel.close();
	        dstChannel.close();

	        // finally delete old file and rename the temp file
	        dataFile.delete();
	        // The results of delete and renameTo are not checked, so a failed rename leaves the
	        // data file without its header and this still logs success.
	        tmp.renameTo(dataFile);
	        logger.info("prepended total statement info ("+statements+") to file");
        } catch (IOException e) {
			throw new PhonebookDistributionException("could not store number of statements in data file",
					e);
        }
    }
    
    /**
     * try to create a SPbConfiguration instance for the currently transferred customer
     * 
     * @return a entity of type {@link SPbConfiguration} containing the configuration for the current
     *         customer
     * @throws ClassNotFoundException   if the class containing the configuration could not be loaded
     * @throws PhonebookDistributionException if the class could not be instantiated
     */
    private SPbConfiguration getCustomersConfig() 
    		throws PhonebookDistributionException, ClassNotFoundException {
    	// The package part is the lowercased name, while the class part keeps the original case;
    	// both have hyphens replaced and end with "_" and the id, for example TEST-CUSTOMER with
    	// id 99 gives test_customer_99.Cfg_TEST_CUSTOMER_99.
    	String custPack = escapeClassName(customer.getName().toLowerCase());
    	String custClass = escapeClassName(customer.getName());
    	String pack = packagePrefixInput+"."+custPack+"_"+customer.getId().intValue();
    	String cls = pack+".Cfg_"+custClass+"_"+customer.getId().intValue();

    	try {
			Class config = Class.forName(cls);
			return (SPbConfiguration)config.newInstance();
		} catch (ClassNotFoundException e) {
			logger.warn("config class \""+cls+"\" not found");
			
			// The message is rethrown without the cause; doWork catches this and skips the
			// customer instead of failing.
			throw new ClassNotFoundException("spbconfig for customer \""+customer.getName()+
					"\" (id="+customer.getId().intValue()+") not found");
		} catch (InstantiationException e) {
			throw new PhonebookDistributionException("could not instantiate SPbConfiguration for customer \""+
					customer.getName()+"\" (id="+customer.getId().intValue()+")", e);
		} catch (IllegalAccessException e) {
			throw new PhonebookDistributionException("could not instantiate SPbConfiguration for customer \""+
					customer.getName()+"\" (id="+customer.getId().intValue()+")", e);
		}
    }
    
    private ImportConnector getCustomersImporter() throws PhonebookImportException {
    	String custPack = escapeClassName(customer.getName().toLowerCase());
    	String custClass = escapeClassName(customer.getName());
    	String pack = packagePrefixInput+"."+custPack+"_"+customer.getId().intValue();
    	// Uses the same package as the configuration class, with the prefix Imp_ instead of Cfg_.
    	String cls = pack+".Imp_"+custClass+"_"+customer.getId().intValue();
    	
    	try {
			Class importer = Class.forName(cls);
			return (ImportConnector)importer.newInstance();
		} catch (ClassNotFoundException e) {
			logger.warn("importer class \""+cls+"\" not found");
			throw new PhonebookImportException("importer for customer \""+customer.getName()+
					"\" (id="+customer.getId().intValue()+") not found");
		} catch (InstantiationException e) {
			throw new PhonebookImportException("could not instantiate ImportConnector for customer \""+
					customer.getName()+"\" (id="+customer.getId().intValue()+")", e);
		} catch (IllegalAccessException e) {
			throw new PhonebookImportException("could not instantiate ImportConnector for customer \""+
					customer.getName()+"\" (id="+customer.getId().intValue()+")", e);
		}
    }
    
    private String escapeClassName(String in) {
    	// Only hyphens are replaced, so any other character that is not allowed in a Java
    	// identifier makes the class lookup fail.
    	return in.replaceAll("-", "_");
    }
}
