/*
 * Pushes phonebook update scripts from a customer's shared data folder to each of the customer's
 * devices as per-device compressed, RC4-encrypted packages, each paired with a semaphore file. For
 * every device, distribute lists the .sql files in the source folder and removes the names
 * recorded in the device's distribution info file. For each remaining name, in sorted order, it
 * writes a .zip, then a .sem that names the newest earlier .sem as its predecessor, then appends
 * the name to the info file. cleanDistribution deletes a device's packages and its info file, so
 * the next distribute sends everything again; readDistributionInfoFile calls it itself when the
 * info file is missing. A separate path builds per-device visibility statements from the
 * book-to-device map, which must be loaded by the map constructor or initializeDistributionMap
 * before createVisibilityStatements can run.
 */
package com.tornebex.smartman.phonebook;

import com.tornebex.smartman.data.bo.ContactBookSortFilter;
import com.tornebex.smartman.data.bo.DeviceInfo;
import com.tornebex.smartman.data.bo.DeviceInfo2;
import com.tornebex.smartman.data.bo.DeviceSortFilter;
import com.tornebex.smartman.data.bo.exception.NotInitializedException;
import com.tornebex.smartman.data.dao.ContactBookDAO;
import com.tornebex.smartman.data.dao.ContactBookDTO;
import com.tornebex.smartman.data.dao.CustomerDTO;
import com.tornebex.smartman.data.dao.DeviceDAO;
import com.tornebex.smartman.data.dao.DeviceDTO;
import com.tornebex.smartman.data.dao.FileDataDAO;
import com.tornebex.smartman.data.dao.SmDAOFactory;
import com.tornebex.smartman.data.dao.exception.CountException;
import com.tornebex.smartman.data.dao.exception.SelectException;
import com.tornebex.smartman.phonebook.exception.PhonebookDistributionException;
import com.tornebex.smartman.phonebook.export.ClientSqlFactory;
import com.tornebex.smartman.tools.TransitionUtils;
import com.tornebex.smartman.tools.rc4.RC4;
import com.tornebex.smartman.tools.rc4.RC4OutputStream;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Distributes Phonebook updates to customer's devices.
 * This class provides methods to distribute all sql-files within the sM_Phonebook_Data-folder to devices 
 * and to send other generated sql objects.
 */
public class Distributor {
   private static final Log logger = LogFactory.getLog(Distributor.class);
   private SmDAOFactory factory;
   private FileDataDAO fileDao;
   private CustomerDTO customer;   
   /**
    * Set true only by the map constructor or initializeDistributionMap; createVisibilityStatements
    * refuses to run while it is false.
    */
   private boolean isInitialized = false;
   /**
    * Book ids in the order visibility statements are emitted; empty until a map is supplied or
    * loaded, and afterwards the same ids as the keys of bookToDevicesRel.
    */
   private Integer[] bookList;
   /**
    * Maps each contact book id to the ids of the devices assigned to it; stays null after the
    * three-argument constructor.
    */
   private Map<Integer, Set<Integer>> bookToDevicesRel;
   
   /**
    * Leaves the book map unset and isInitialized false, so createVisibilityStatements throws until
    * the map is loaded.
    */
   public Distributor(SmDAOFactory daoFactory, FileDataDAO fileDao, CustomerDTO customer) {
       super();
       this.bookList = new Integer[0];
       this.customer = customer;
       this.factory = daoFactory;
       this.fileDao = fileDao;
   }
   
   /**
    * Stores the given map itself, not a copy, and fills bookList in the map's key iteration order;
    * for example, keys iterating as 4 then 9 give bookList [4, 9]. A null map fails at keySet().
    */
   public Distributor(Map<Integer, Set<Integer>> bookToDevicesRel, SmDAOFactory daoFactory, FileDataDAO fileDao, CustomerDTO customer) {
	   this(daoFactory, fileDao, customer);
	   this.bookToDevicesRel = bookToDevicesRel;
	   Set<Integer> keySet = bookToDevicesRel.keySet();
	   this.bookList = new Integer[keySet.size()];
	   int i=0;
	   for (Integer bookId : keySet) {
		   bookList[i++] = bookId;
	   }
	   this.isInitialized = true;
   }

   
   /**
    * Returns normally even when devices are skipped; count includes only devices for which
    * distribute returned true, so 5 devices with 2 lacking the phonebook log "finished for 3". A
    * failure in one device's clean or distribute ends the loop, and later devices are not
    * processed.
    */
   public void distributeAll(boolean cleanBeforeDistribute, boolean createSyncTransition) throws PhonebookDistributionException {
	   int count = 0;
	   try {
		   DeviceDTO[] devList = selectDevices();
		   logger.info("distributing to "+devList.length+" devices of customer [id: "+customer.getId()+", name: "+customer.getName()+"]");
		   // distributeFiles for each device
		   for (DeviceDTO device : devList) {
			   // Cleaning first drops the device's info file, so distribute then treats every
			   // source .sql as new.
			   if (cleanBeforeDistribute) {
				   cleanDistribution(device);
			   }
			   if (distribute(device, createSyncTransition, false)) {
				   count++;
			   }
		   }
		   logger.info("distribution finished for "+count+" devices of customer [id: "+customer.getId()+", name: "+customer.getName()+"]");
	   } catch (SelectException e) {
		   String msg = "failed to retrieve device list for customer [id: "+customer.getId()+", name: "+customer.getName()+"]";
		   logger.error(msg, e);
		   throw new PhonebookDistributionException(msg, e);
	   }
   }
   
   /**
    * Distributes all sql-Files within folder sM_Phonebook_Data. A Zip-File with the same name is created for each sql-File and then transferrd by rcs
    * 
    * @param device device to distribute to
    * @throws PhonebookDistributionException
    */
   public boolean distribute(DeviceDTO device, boolean createSyncTransition, boolean forceDistribution) throws PhonebookDistributionException {
	   Integer devId = device.getId();
	   DeviceInfo devInfo = new DeviceInfo(device, true);
	   DeviceInfo2 devInfo2 = new DeviceInfo2(device);

	   try {
		   // forceDistribution bypasses only the installed-phonebook check; the IMEI check below
		   // still applies because the IMEI becomes the encryption key in distributeFile.
		   if (devInfo.isSmartPhonebookInstalled() || forceDistribution) {
			   String imei = null;
			   imei = devInfo2.getImei();
			   // Null, empty and "0" all count as an IMEI not yet reported, and the device is
			   // skipped with false.
			   if (imei != null && !imei.equals("") && !imei.equals("0")) {
				   try {
					   File rcsDir = fileDao.getFileInObjectBasePath(customer.getId(), PhonebookConstants.PHONEBOOK_RCS_DIR);
					   File syncDir = fileDao.createDeviceFolder(device, PhonebookConstants.PHONEBOOK_SYNC_DIR);
					   // get list of all sql-files to distribute
					   File[] updatesInRcsDir = fileDao.getFileList(rcsDir);
					   // A TreeMap keeps the names sorted, so updates go out in ascending filename
					   // order and each new .sem chains to the one written just before it.
					   SortedMap<String,File> updatesToDistribute = new TreeMap<String, File>();
					   for (File file : updatesInRcsDir) {
						   String fileName = file.getName();
						   // Only .sql entries count; other files in the source folder are
						   // ignored.
						   if (fileName.endsWith(PhonebookConstants.UNCOMPRESSED_EXTENSION)) {
							   updatesToDistribute.put(fileName, file);
						   }
					   }
					   
					   // Example: the source holds a.sql, b.sql and c.sql, and the info file lists
					   // a.sql, so b.sql and then c.sql are sent. If the info file is missing,
					   // this call has already cleaned the device's packages and returns an empty
					   // set, so all three are sent.
					   SortedSet<String> alreadyDistributedUpdates = readDistributionInfoFile(device);
					   for (String str : alreadyDistributedUpdates) { // remove all already distributed updates from the distribution list
						   if (updatesToDistribute.containsKey(str)) {
							   updatesToDistribute.remove(str);
						   }
					   }
					   
					   if (!updatesToDistribute.isEmpty()) {
						   Set<String> keys = updatesToDistribute.keySet();
						   logger.info(keys.size()+" updates to distribute for device [id: "+devId+", name: "+device.getName()+"]");
						   // distributeFile throws on a failed write, which stops this device's
						   // remaining updates; updates already written are recorded and skipped
						   // on the next run.
						   for (String key: keys) {
							   distributeFile(device, imei, updatesToDistribute.get(key), syncDir, updatesToDistribute);
						   }
					   } else {
						   logger.debug("no updates to distribute for device [id: "+devId+", name: "+device.getName()+"]");
						   // With nothing new, no sync transition is created even when the caller
						   // asked for one.
						   createSyncTransition=false;
					   }						
					   
					   if (createSyncTransition && devInfo2.isMdmAgentInstalled()) {
						   createSyncTrigger(device);
					   }
					   // True means the device was processed, including when it had no pending
					   // updates.
					   return true;
				   } catch (IOException e) {
					   String msg = "could not distribute updates to device [id: "+devId+", name: "+device.getName()+"]";
					   logger.warn(msg, e);
					   throw new PhonebookDistributionException(msg, e);
				   } 
			   } else {
				   logger.debug("device [id: "+devId+", name: "+device.getName()+"] does not have the correct imei yet, skipping phonebook distribution.");
				   return false;
			   }
		   } else {
			   return false;
		   }
	   } catch (NotInitializedException e) {
		   throw new PhonebookDistributionException("failed to create device info");
	   }
   }
   
   /**
    * Cleans phonebook distribution for one device.
    * This method deletes the distribution info file. Therefore all updates within sM_Phonebook_Data are distributed to the device with
    * the next distributeAll command. To prevent to old updates from being reapplied, the zip and sem files are removed before deleting the
    * distribution info file. 
    * 
    * @param device the device, the distribution of phonebook updates is removed for
    * @throws PhonebookDistributionException
    */
   public void cleanDistribution(DeviceDTO device) throws PhonebookDistributionException {
	   // delete zip and sem files from old distributions
	   try {
		   // Only plain files ending in .zip or .sem are removed; other files and subfolders stay.
		   File syncFolder = fileDao.createDeviceFolder(device, PhonebookConstants.PHONEBOOK_SYNC_DIR);
		   File[] oldFiles = fileDao.getFileList(syncFolder);
		   for (int i=0; i < oldFiles.length; i++) {
			   if (!oldFiles[i].isDirectory() && (oldFiles[i].getName().endsWith(PhonebookConstants.COMPRESSED_EXTENSION) 
					   || 	oldFiles[i].getName().endsWith(PhonebookConstants.SEMAPHOR_EXTENSION))) {
				   logger.debug("full update mode, deleting old data file \""+oldFiles[i].getAbsolutePath()+"\"");
				   // A failed delete throws at once, before the info file below is touched, so the
				   // record of sent updates is kept while stale packages remain.
				   if (!oldFiles[i].delete()) {
					   throw new IOException("could not delete file, file=\""+oldFiles[i].getAbsolutePath()+"\"");
				   }
			   }
		   }
	   } catch (IOException e) {
		   throw new PhonebookDistributionException("could not remove old phonebook data files for device [id: "+device.getId()+", name: "+device.getName()+"]", e);
	   } 
		   
	   // clean distribution-infofile
	   try {
		   File statusFolder = fileDao.createDeviceFolder(device, PhonebookConstants.PHONEBOOK_STATUS_DIR);
		   // The info file is addressed as the status folder's name joined with the info file
		   // name, the same relative form that readDistributionInfoFile and
		   // updateDistributionInfoFile pass to fileDao.
		   File infoFile = fileDao.getFileInSyncFolder(device, new File(statusFolder.getName(), PhonebookConstants.DISTRIBUTION_INFO_FILENAME));
		   // A missing info file is not an error; only a failed delete of an existing one is.
		   if (infoFile.exists() && !infoFile.delete()) {
			   throw new IOException("could not delete info file, file=\""+infoFile.getAbsolutePath()+"\"");
		   }
	   } catch (IOException e) {
		   throw new PhonebookDistributionException("could not remove distribution info file for device [id: "+device.getId()+", name: "+device.getName()+"]", e);
	   }
   } 
   
   /**
    * Cleans every device of the customer in selection order; the first device that fails stops the
    * rest.
    */
   public void cleanAllDistributions() throws PhonebookDistributionException {
	   logger.info("cleaning all distributions for customer [id: "+customer.getId()+", name: "+customer.getName()+"]");   
 	   try {
		   DeviceDTO[] devList = selectDevices();
		   // clean distribution for each device
		   for (DeviceDTO device : devList) {
			   cleanDistribution(device);
		   }
	   } catch (SelectException e) {
		   String msg = "failed to retrieve device list for customer [id: "+customer.getId()+", name: "+customer.getName()+"]";
		   logger.error(msg, e);
		   throw new PhonebookDistributionException(msg, e);
	   }
   }	

   
   /**
    * Loads the customer's contact books one at a time. The count runs in its own transaction, then
    * each book is fetched with from and to both set to its index, each in a separate transaction;
    * for example, 3 books give selects for ranges 0-0, 1-1 and 2-2. The map is replaced before
    * loading, so a failure leaves it partly filled and isInitialized unchanged.
    */
   private void initializeDistributionMap() throws CountException, SelectException {
	   logger.info("initializing phonebook to device relations for customer [id: "+customer.getId()+", name: "+customer.getName()+"]...");
	   bookToDevicesRel = new HashMap<Integer, Set<Integer>>();
	   
	   // Fetch ContactBooks
	   ContactBookDAO dao = factory.getContactBookDAO();
	   ContactBookSortFilter filter = new ContactBookSortFilter();
	   filter.setCustomer(customer.getId());
	   
	   try {
		   factory.beginTransaction();
		   int bookCount = (int) dao.countContactBooks(filter);
		   factory.commitTransaction();
		   
		   bookList  = new Integer[bookCount];
		   
		   for (int i = 0; i < bookCount; i++) {
			   filter.setFrom(i);
			   filter.setTo(i);
			   factory.beginTransaction();
			   // Takes the single row returned for index i.
			   ContactBookDTO book = dao.selectContactBook(filter)[0];
			   factory.commitTransaction();
			   
			   // Do not load contactgroups (not needed)
			   book.setContactGroups(null);
			   bookList[i] = book.getId();
			   
			   Set<Integer> devIds = new HashSet<Integer>();
			   Set<DeviceDTO> devices = book.getDevices();
			   for (DeviceDTO deviceDTO : devices) {
				   Integer did = deviceDTO.getId();
				   devIds.add(did);
			   }
			   // A book with no devices maps to an empty set, so its statement is created with
			   // false for every device.
			   bookToDevicesRel.put(book.getId(), devIds);
		   }
	   } catch (CountException e) {
		   // Rolls back the open transaction before rethrowing so the factory is not left inside
		   // it.
		   factory.rollbackTransaction();
		   throw e;
	   } catch (SelectException e) {
		   factory.rollbackTransaction();
		   throw e;
	   }
	   this.isInitialized = true;
	   logger.info("initialized.");
   }
   
   /**
    * Reads the device specific information file about distributed updates
    * 
    * If the information file was deleted, cleanDistribution() is executed before the method terminates and an empty list is returned.
    * 
    * @param device device information for the device specific file search
    * @return list of all all filenames of updates already distributed to the device
    * @throws PhonebookDistributionException
    */
   private SortedSet<String> readDistributionInfoFile(DeviceDTO device) throws PhonebookDistributionException {
	   
	   File statusFolder;
	   try {
		   statusFolder = fileDao.createDeviceFolder(device, PhonebookConstants.PHONEBOOK_STATUS_DIR);
	   } catch (IOException e) {
		   throw new PhonebookDistributionException("could not create status directory for device [id: "+device.getId()+", name: "+device.getName()+"]", e);
	   }

	   // read already distributed sql-files
	   SortedSet<String> result = new TreeSet<String>();
	   
	   // if there is no distributionInfoFile, delete distribution and redistribute all updates
	   File infoFile = new File(statusFolder.getName(), PhonebookConstants.DISTRIBUTION_INFO_FILENAME);
	   // The existence check uses the File returned by getFileInSyncFolder, while the read below
	   // passes the relative infoFile to getInputStream.
	   File existFile = fileDao.getFileInSyncFolder(device, infoFile);
	   if (!existFile.exists()) {
		   logger.debug("distribution information file is missing in sync dir '"+statusFolder.getAbsolutePath()+"', all updates will be synchronized");
		   // The empty result returned after this makes distribute resend every update.
		   cleanDistribution(device);
	   } else {
		   // read info file
		   try {
			   InputStream in = fileDao.getInputStream(device, infoFile);
			   BufferedReader br = new BufferedReader(new InputStreamReader(in));
			   String line = br.readLine();
			   while (line != null) {
				   // Lines are trimmed and kept in a set, so surrounding spaces and repeated
				   // entries do not matter.
				   result.add(line.trim());
				   line = br.readLine();
			   }
			   br.close();
		   } catch (IOException e) {
			   // A read error is only logged; the set then holds just the lines read so far, and
			   // any name missing from it is distributed again.
			   logger.warn("could not read distribution information file '"+infoFile.getAbsolutePath()+"'", e);
		   }
	   }
	   return result;
   }
   
   /**
    * Adds a filename to the file containing all filenames of sql-Files where distribution to the device was done with success
    * 
    * @param device device to add the filename to
    * @param filenameSql filename to add
    * @throws IOException
    */
   private void updateDistributionInfoFile(DeviceDTO device, String filenameSql) throws IOException {
	   File statusFolder = fileDao.createDeviceFolder(device, PhonebookConstants.PHONEBOOK_STATUS_DIR);
	   File infoFile = new File(statusFolder.getName(), PhonebookConstants.DISTRIBUTION_INFO_FILENAME);
	   File existFile = fileDao.getFileInSyncFolder(device, infoFile);
	   // Rewrites the whole file instead of appending: existing lines are read back, the new name
	   // is added last, and the list is written out. For example, "a.sql\n" plus b.sql becomes
	   // "a.sql\nb.sql\n".
	   Vector<String> lines = new Vector<String>();
	   BufferedReader br = null;
	   try {
		   if (existFile.exists()) {
			   // read existing file
			   InputStream in = fileDao.getInputStream(device, infoFile);
			   br = new BufferedReader(new InputStreamReader(in));
			   String str = br.readLine();
			   while (str != null) {
				   // readLine strips line terminators, so "\n" is added back, which also turns any
				   // "\r\n" endings into "\n".
				   lines.add(str+"\n");
				   str = br.readLine();
			   }
		   }
		   // append filename
		   lines.add(filenameSql+"\n");
	   } finally {
		   if (br != null) {
			   br.close();
		   }
	   }
	   
	   // write info file
	   OutputStream out = null;
	   try {
		   out = fileDao.getOutputStream(device, infoFile);
		   for (String line : lines) {
			   // getBytes uses the platform default charset, the same one InputStreamReader uses
			   // when the file is read back.
			   out.write(line.getBytes());
		   }
	   } finally {
		   if (out != null) {
			   out.close();
		   }
	   }
   }
   
   /**
    * Distributes one file
    * This method compresses an sql-File, creates a semaphore file and adds the filename to the info file.
    * 
    * @param device the device for  to transfer the file to
    * @param sqlFile the file to transfer
    * @param syncDir the phonebook sync dir of the device
    * @param distInfo list of files to distribute, by filename
    * 
    * @throws PhonebookDistributionException
    */
   protected void distributeFile(DeviceDTO device, String imei, File sqlFile, File syncDir, SortedMap<String,File> distInfo) throws PhonebookDistributionException {
	   	  
	   String filenameSql = sqlFile.getName();
	   // Names not ending in .sql raise an unchecked IllegalArgumentException rather than
	   // PhonebookDistributionException.
	   if (!filenameSql.endsWith(PhonebookConstants.UNCOMPRESSED_EXTENSION)) {
		   String msg = "Invalid SQL-File ('"+filenameSql+"') passed to distributeFile()";
		   logger.warn(msg);
		   throw new IllegalArgumentException(msg);
	   }
	   // Example: 0005_update.sql yields 0005_update.zip and 0005_update.sem.
	   String filenameWithoutExtension = filenameSql.substring(0, filenameSql.length() - PhonebookConstants.UNCOMPRESSED_EXTENSION.length());		   
	   String filenameZip = filenameWithoutExtension + PhonebookConstants.COMPRESSED_EXTENSION;
	   String filenameSem = filenameWithoutExtension + PhonebookConstants.SEMAPHOR_EXTENSION;
	   // These Files are relative, built from the sync folder's name only, and are handed to
	   // fileDao together with the device.
	   File fileZip = new File(syncDir.getName(), filenameZip);
	   File fileSem = new File(syncDir.getName(), filenameSem);
	   // The source file is looked up by name in the distribution map instead of using sqlFile
	   // directly.
	   File fileSql = distInfo.get(filenameSql);
	   
	   // create compressed and encrypted zip file from the sql file
	   OutputStream out = null;
	   try {
		   // The device's IMEI bytes are the RC4 key, so each device's package is encrypted with
		   // its own key.
		   RC4 cipher = new RC4(imei.getBytes());
		   // Data is gzip-compressed first, then RC4OutputStream encrypts the compressed bytes
		   // before they reach the device file.
		   out = new GZIPOutputStream(new RC4OutputStream(fileDao.getOutputStream(device, fileZip), cipher));
		   byte[] buffer = new byte[4096];
		   InputStream in = new FileInputStream(fileSql);
		   try {
			   int len;
			   while((len = in.read(buffer)) != -1) {
				   out.write(buffer, 0, len);
			   }
		   } finally {
			   in.close();
		   }
		   out.flush();
	   } catch (IOException e) {
		   throw new PhonebookDistributionException("Could not create phonebook sql file=\""+fileZip.getAbsolutePath()+"\" for device [id: "+device.getId()+", name: "+device.getName()+"]", e);
	   } finally {
		   if (out != null) {
			   try {
				   // close writes the gzip trailer and closes the wrapped streams; this must
				   // happen before the size is read below.
				   out.close();
			   } catch (IOException e) {
				   throw new PhonebookDistributionException("Could not close phonebook sql file=\""+fileZip.getAbsolutePath()+"\" for device [id: "+device.getId()+", name: "+device.getName()+"]", e);
			   }
		   }
	   }
	   
	   // create semaphore file
	   out = null;
	   try {
		   // Read after the zip is closed, so the size covers the complete encrypted package; the
		   // file is located by joining syncDir itself with the zip name.
		   long sqlFileSize = new File(syncDir, filenameZip).length();
		   // Called before this update's .sem exists, so it returns the newest earlier semaphore,
		   // or null for the first package.
		   String pred = getPredecessor(device, syncDir);
		   logger.debug("predecessor of generated update is: "+pred);
		   out = fileDao.getOutputStream(device, fileSem);
		   // The semaphore holds the zip size in decimal, then a newline and the predecessor's
		   // filename if there is one, with no trailing newline; for example
		   // "2048\n0004_update.sem".
		   out.write(Long.toString(sqlFileSize).getBytes());
		   if (pred != null) {
			   pred = "\n"+pred;
			   out.write(pred.getBytes());
		   }
		   out.flush();
	   } catch (IOException e) {
		   throw new PhonebookDistributionException("Could not create phonebook semaphore file=\""+fileSem.getAbsolutePath()+"\" for device [id: "+device.getId()+", name: "+device.getName()+"]", e);
	   } finally {
		   if (out != null) {
			   try {
				   out.close();
			   } catch (IOException e) {
				   throw new PhonebookDistributionException("Could not close phonebook semaphore file=\""+fileSem.getAbsolutePath()+"\" for device [id: "+device.getId()+", name: "+device.getName()+"]", e);		
			   }
		   }
	   }
	   
	   // update distribution info file
	   try {
		   // The name is recorded only after both files are written, so a failure above leaves it
		   // unrecorded and the update is retried on the next run.
		   updateDistributionInfoFile(device, filenameSql);
	   } catch (IOException e) {
		   // Only logged: the packages stay, but the name is missing from the record, so the
		   // update is sent again next time.
		   String msg = "failed to update distribution info file for device [id: "+device.getId()+", name: "+device.getName()+"]";
		   logger.warn(msg, e);
	   } 
   }
   

	/**
	 * Builds one SQL text for the device, with one visibility statement per book in bookList
	 * order, flagged by whether the device id is in that book's device set. For example, books [4,
	 * 9] with the device only in book 9 give a false statement for 4 and a true one for 9. The
	 * text is returned as platform-default-charset bytes.
	 */
	protected byte[] createVisibilityStatements(DeviceDTO device) throws PhonebookDistributionException {
		if (!isInitialized) {
			throw new  PhonebookDistributionException("distribution map is not initialized!");
		}
		// intValue() compares the numbers; == on the Integer objects would compare references.
		if (device.getCustomerId().intValue() != customer.getId().intValue()) {
			throw new PhonebookDistributionException("statements for device "+device+" requested, but device does not belong to customer "+customer.getId());
		}
		StringBuffer sql = new StringBuffer();
		for (Integer bookId : bookList) {
			Set<Integer> devicesOfBook = bookToDevicesRel.get(bookId);
			ClientSqlFactory.createVisibilityStatement(bookId, devicesOfBook.contains(device.getId()), sql);
		}
		return sql.toString().getBytes();
	}
   
   /**
    * returns predecessor sem-file from syncfolder
    */
   private String getPredecessor(DeviceDTO dev, File syncFolder) {
	   String predecessor = null;
	   try {
		   File[] oldFiles = fileDao.getFileList(syncFolder);
		   // Keeps the lexicographically greatest .sem name; for example, 0003_a.sem and
		   // 0004_b.sem give 0004_b.sem, and the result is null when no .sem exists.
		   for (int i=0; i < oldFiles.length; i++) {
			   String name = oldFiles[i].getName();
			   if (name.endsWith(PhonebookConstants.SEMAPHOR_EXTENSION)) {
				   if (predecessor==null) {
					   predecessor = name;
				   } else {
					   if (predecessor.compareTo(name) < 0) predecessor = name;
				   }
			   }   
		   }
		   return predecessor;
	   } catch (Exception e) {
		   // Any exception, including a failed listing, is logged at debug level and gives null,
		   // so the semaphore is written without a predecessor line.
		   predecessor = null;
		   logger.debug("could not find predecessor in syncdir '" + syncFolder.getAbsolutePath() + "'", e);
	   } 
	   return predecessor;
   }


   private DeviceDTO[] selectDevices() throws SelectException {
	   DeviceDTO[] devList = null;
	   try {
		   // get DAO
		   DeviceDAO deviceDao = factory.getDeviceDAO();
		   // create sort-bean
		   DeviceSortFilter filter = new DeviceSortFilter();
		   // set values
		   filter.setCustomer(customer.getId());
		   // select devices of customer
		   factory.beginTransaction();
		   // Selects all devices of this customer inside one transaction; on failure the
		   // transaction is rolled back before the exception is rethrown.
		   devList = deviceDao.selectDevice(filter);
		   factory.commitTransaction();
		   //get result
		   return devList;
	   } catch (SelectException e) {
		   factory.rollbackTransaction();
		   throw e;
	   }
   }
   
   /**
    * Triggers the MDM-Agent to apply all pc-initiated updates
    */
   protected void createSyncTrigger(DeviceDTO device) {
	   TransitionUtils util = TransitionUtils.getInstance();
	   // check whether there is an active transition for that device.
	   if (util.isActiveTransitionExisting(device)) {
		   logger.debug("there is already a sync triggering transition for device [id: "+device.getId()+", name: "+device.getName()+"]");
	   } else {
		   logger.info("creating sync transition for device [id: "+device.getId()+", name: "+device.getName()+"]");
		   util.createSyncTransition(device, PhonebookConstants.SYNC_PACKAGENAME, "system");
	   }
   }
   
   /**
    * Writes the visibility statements as an extra package in the sync folder, using the same .zip
    * plus .sem layout as distributeFile, and does not touch the distribution info file.
    */
   private void createDedicatedVisibilityStatementFile(DeviceDTO device, String imei, File syncDir) throws PhonebookDistributionException {
	   SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	   // The name has the form <millis>_<yyyy-MM-dd>_incr; the leading milliseconds make later
	   // packages sort after earlier ones, which getPredecessor relies on when chaining
	   // semaphores.
	   String filenameWithoutExtension = System.currentTimeMillis()+"_"+sdf.format(new Date())+"_"+"incr";		   
	   String filenameZip = filenameWithoutExtension + PhonebookConstants.COMPRESSED_EXTENSION;
	   String filenameSem = filenameWithoutExtension + PhonebookConstants.SEMAPHOR_EXTENSION;
	   File fileZip = new File(syncDir.getName(), filenameZip);
	   File fileSem = new File(syncDir.getName(), filenameSem);
	   
	   // create visibility zip file
	   OutputStream out = null;
	   try {
		   RC4 cipher = new RC4(imei.getBytes());
		   out = new GZIPOutputStream(new RC4OutputStream(fileDao.getOutputStream(device, fileZip), cipher));
		   // If the map is not initialized or the device belongs to another customer, this throws
		   // PhonebookDistributionException, and the finally block still closes the stream.
		   out.write(createVisibilityStatements(device));
		   out.flush();        
	   } catch (IOException e) {
		   throw new PhonebookDistributionException("Could not create visibility zip file=\""+fileZip.getAbsolutePath()+"\" for device [id: "+device.getId()+", name: "+device.getName()+"]", e);
	   } finally {
		   if (out != null) {
			   try {
				   out.close();
			   } catch (IOException e) {
				   throw new PhonebookDistributionException("Could not close visibility zip file=\""+fileZip.getAbsolutePath()+"\" for device [id: "+device.getId()+", name: "+device.getName()+"]", e);
			   }
		   }
	   }
	   
	   // create semaphore file
	   out = null;
	   try {
		   // The size is read after the zip is closed; here the file is located through
		   // getFileInSyncFolder rather than through syncDir.
		   long zipFileSize = fileDao.getFileInSyncFolder(device, fileZip).length(); 
		   String pred = getPredecessor(device, syncDir);
		   logger.debug("predecessor of generated visibility update is: "+pred);
		   out = fileDao.getOutputStream(device, fileSem);
		   out.write(Long.toString(zipFileSize).getBytes());
		   if (pred != null) {
			   pred = "\n"+pred;
			   out.write(pred.getBytes());
		   }
		   out.flush();
	   } catch (IOException e) {
		   throw new PhonebookDistributionException("Could not create visibility semaphore file=\""+fileSem.getAbsolutePath()+"\" for device [id: "+device.getId()+", name: "+device.getName()+"]", e);
	   } finally {
		   if (out != null) {
			   try {
				   out.close();
			   } catch (IOException e) {
				   throw new PhonebookDistributionException("Could not close visibility semaphore file=\""+fileSem.getAbsolutePath()+"\" for device [id: "+device.getId()+", name: "+device.getName()+"]", e);		
			   }
		   }
	   }
   }
  
}
