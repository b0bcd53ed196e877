package com.tornebex.smartman.maintenance;

import com.tornebex.smartman.data.bo.BoUtil;
import com.tornebex.smartman.data.dao.CustomerDTO;
import com.tornebex.smartman.data.dao.FileDataDAO;
import com.tornebex.smartman.data.dao.SmDAOFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Compares list of customers existing in database with list of customers having
 * files in file system. If some customers can not be found, their folder is
 * removed from file system.
 */
public class FileSystemCleanup
{
	private static final Log logger = LogFactory.getLog(FileSystemCleanup.class);

	private SmDAOFactory factory = BoUtil.getInstance().getCoreDaoFactory();
	private FileDataDAO fileDao = BoUtil.getInstance().getCoreFileDataDAO();

	/**
	 * Do cleanup.
	 */
	public void clean()
	{
		logger.info("FileSystemCleanup started");
		CustomerDTO[] customers = null;
		try
		{
			// get list of customers from database
			factory.beginTransaction();
			// A null filter is used here to list all customers. No rollback is done if this query
			// fails.
			customers = factory.getCustomerDAO().selectCustomer(null);
			factory.commitTransaction();
		}
		catch(Exception e)
		{
			logger.error("could not get list of customers", e);
			return;
		}
		
		// go through list of customer folders
		File[] customerFolders = fileDao.getCustomerFileList();
		// Folder names are compared to the decimal string of the customer id. A folder whose name
		// is not an existing id, for example "007" instead of "7", has its whole tree deleted.
		for (File customerFolder: customerFolders)
		{
			// determine customer id
			String customerId = customerFolder.getName();
			boolean found = false;
			
			// search for customer with customer id
			for (CustomerDTO customer : customers)
			{
				if (String.valueOf(customer.getId()).equals(customerId))
				{
					found = true;
					break;
				}
			}
			
			if (found == true)
			{
				// customerFolder exists and is in DB
				// now delete all empty folders below it
				File[] internalNames = customerFolder.listFiles();
				for (File f : internalNames)
				{
					deleteEmptyFolders(f);
				}
			}
			else
			{
				// customer is not found in database but in filesystem: therefore deletion is possible
				logger.warn("customer with id=\"" + customerFolder.getName() + "\" not found in database, deleting folder");
				// The result is ignored. Deletion stops at the first child that fails, so the rest
				// may be left behind.
				deleteFolder(customerFolder);
			}
		}
		logger.info("FileSystemCleanup finished");
	}
	
	/**
	 * Deletes a file or a directory tree depth-first, because a directory can only be deleted once
	 * it is empty.
	 */
	private boolean deleteFolder(File folder)
	{
		logger.debug("deleting file \"" + folder.getAbsolutePath() + "\"");
		if (folder.isDirectory())
		{
			// list() may return null for a directory that cannot be read.
			String[] children = folder.list();
			for (int i = 0; i < children.length; i++)
			{
				boolean success = deleteFolder(new File(folder, children[i]));
				if (!success)
				{
					return false;
				}
			}
		}
		// The directory is now empty so delete it
		return folder.delete();
	}
	
	/**
	 * The customer folder's direct entries are passed in, so the customer folder itself is never
	 * removed.
	 */
	private void deleteEmptyFolders(File folder)
	{
		List<File> emptyFolders = new ArrayList<File>();
		findEmptyFoldersInDir(folder, emptyFolders);
		
		// This list of paths is built but not used.
		List<String> fileNames = new ArrayList<String>();
		for(File f: emptyFolders)
		{
			String s = f.getAbsolutePath();
			fileNames.add(s);
		}
		
		// Children come before their parents in the list, so nested empty folders can be deleted
		// in a single pass.
		for(File f: emptyFolders)
		{
			boolean isDeleted = f.delete();
			if(isDeleted)
				logger.info("deleted file \"" + f.getPath() + "\"");
		}
	}
	
	/**
	 * Collects the folder and every subfolder that holds no files at any depth, children first.
	 * Returns whether the folder counts as empty.
	 */
	private boolean findEmptyFoldersInDir(File folder, List<File> emptyFolders)
	{
		boolean isEmpty = false;
		
		// list all files and directories of folder to be searched:
		File[] filesAndDirs = folder.listFiles();
		if (filesAndDirs == null)
		{
			// not a directory or not readable: nothing to delete
			return false;
		}
		
		List<File> filesDirs = Arrays.asList(filesAndDirs);
		
		if(filesDirs.size() == 0)
		{
			// folder is empty
			isEmpty = true;
		}
		if (filesDirs.size() > 0)
		{
			// folder contains subfolders and/or files
			boolean allDirsEmpty = true;
			boolean noFiles = true;
			
			for (File file : filesDirs)
			{
				// Every subfolder is searched even after a file is found, so empty subfolders
				// beside files are still collected.
				if (!file.isFile())
				{
					// subfolder: search it recursively
					boolean isEmptyChild = findEmptyFoldersInDir(file, emptyFolders);
					if (!isEmptyChild)
					{
						// subdirectory seems to be not empty
						allDirsEmpty = false;
					}
				}
				if (file.isFile())
				{
					// there is a file, so this folder is not empty
					noFiles = false;
				}
			}
			if (noFiles && allDirsEmpty)
			{
				// the folder can be removed
				isEmpty = true;
			}
		}
		
		if (isEmpty == true)
		{
			// the folder can be deleted
			emptyFolders.add(folder);
		}
		return isEmpty;
	}
	
}//-class FileSystemCleanup
