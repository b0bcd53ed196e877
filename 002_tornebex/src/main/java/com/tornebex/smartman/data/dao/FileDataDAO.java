package com.tornebex.smartman.data.dao;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Allows access to the contents of upload and download files.
 */
public interface FileDataDAO {
	/**
	 * Name of the folder that holds temporary files. Callers resolve it against a base path of
	 * their own.
	 */
	public static final String 	TEMP_FOLDER_NAME = "sM_temporary_files";

    /**
     * InputStream of file contents access. 
     * @param rcsObject,
     * 		parent software object for the file content
     * @param fileDto,
     * 		file entry of the referenced content file
     * @return InputStream,
     * 		file input stream to the file content
     * @exception FileNotFoundException
     * 		file access exception
     */
    public InputStream getInputStream(RcsMoDTO rcsObject, FileDTO fileDto) throws FileNotFoundException;

    /**
     * InputStream of file contents access.
     * @param rcsObject,
     * 		parent software object for the file content
     * @param f,
     * 		referenced content file
     * @return InputStream,
     * 		file input stream to the file content
     * @exception FileNotFoundException
     * 		file access exception
     */
    public InputStream getInputStream(RcsMoDTO rcsObject, File f) throws FileNotFoundException;

    /**
     *  InputStream of file contents access
     *  by using the deployment of the corresponding device.
     *  @param device,
     * 		parent device object for the file content
     * @param f,
     * 		referenced content file
     * @return InputStream,
     * 		file input stream to the file content
     * @exception FileNotFoundException
     * 		file access exception
     */
    public InputStream getInputStream(DeviceDTO device, File f) throws FileNotFoundException;

    /**
     * OutputStream of file contents access.
     *  
     * @param device,
     * 		parent device object for the file content
     * @param file,
     * 		referenced content file
     * @return OutputStream,
     * 		file output stream to the file content
     * @exception FileNotFoundException
     * 		file access exception
     */
    public OutputStream getOutputStream( DeviceDTO device, File file) throws FileNotFoundException;

    /**
     * Opens a stream for writing the content of a file change. The transition and file DTO
     * identify the change, and fdeltaFile names the target. This overload throws IOException
     * rather than FileNotFoundException, so failures other than a missing file reach the caller
     * too.
     */
    public OutputStream getOutputStream(TransitionDTO transition, RcsMoDTO rcsObject, FileDTO fileDto, File fdeltaFile) throws IOException;
    
    /**
     * Maps a file to its location in the device's sync folder. Unlike the stream methods, it
     * declares no checked exception.
     */
    public File getFileInSyncFolder(DeviceDTO device, File file);

    /**
     * Copy the source file to the destination file.
     * 
     * @param source,
     * 		source file
     * @param destination,
     * 		destination file
     */
    public void copyFile(File source, File destination) throws IOException;


    /**
     * Copy file content to the new target object.
     *
     * @param newRcsObject,
     * 		parent software object for the new file content
     * @param newFileDto,
     * 		file entry of the new file content
     * @exception IOException,
     * 		file access exception
     */
    public void copyFile(RcsMoDTO newRcsObject, FileDTO newFileDto) throws IOException;

    /**
     * Copy the content of the source object to the new target object.
     *
     * @param source,
     * 		parent software object for the source file content
     * @param newRcsObject,
     * 		parent software object for the new file content
     * @param newFileDto,
     * 		file entry of the new file content
     * @exception IOException,
     * 		file access exception
     */
    public void copyFile(RcsMoDTO source, RcsMoDTO newRcsObject, FileDTO newFileDto) throws IOException;

    
    /**
     * Copies the given file into the storage of a file change, with the transition and software
     * object determining the target location.
     */
    public void copyFile(TransitionDTO transition, RcsMoDTO rcsObject, FileDTO newFileDto, File file) throws IOException;

    /**
     * Move the content of the source object to the new target object.
     *
     * @param source,
     * 		parent software object for the source file content
     * @param newRcsObject,
     * 		parent software object for the new file content
     * @param newFileDto,
     *      file entry of the new file content
     * @exception IOException,
     * 		file access exception
     */
    public void moveFile(RcsMoDTO source, RcsMoDTO newRcsObject, FileDTO newFileDto) throws IOException;

    /**
     * Delete of file.
     * 
     * @param file,
     * 		file to delete
     * @return
     * @throws IOException
     */
    public boolean deleteFile(File file) throws IOException;
    /**
     * Delete of file.
     * 
     * @param filePath,
     * 		path of the file to delete
     * @return
     * @throws IOException
     */
    public boolean deleteFile(String filePath) throws IOException;

   /**
    * Delete of file.
    * 
    * @param rcsObject,
    * 		parent software object for the file content
    * @param fileDto,
    * 		file entry of the referenced content file
    * @return
    * @throws IOException
    */
    public boolean deleteFile(RcsMoDTO rcsObject, FileDTO fileDto) throws IOException;

    /**
     * Delete of file by using the deployment of the corresponding device.
     * @param device,
     * 		parent device object for the file content
     * @param file,
     * 		referenced content file
     * @return
     * @throws IOException
     */
    public boolean deleteFile(DeviceDTO device, File file) throws IOException;

    /**
     * Get the related java.IO.File reference file of a file change event.
     * 
     * @param transition,
     * 		related transition
     * @param rcsObject,
     * 		parent software object for the file content
     * @param fileDto,
     * 		file entry of the referenced content file
     * @param file,
     * 		referenced content file
     * @return File
     * @exception FileNotFoundException,
     * 		file access exception
     */
    public File getFile(TransitionDTO transition, RcsMoDTO rcsObject, FileDTO fileDto, File file) throws FileNotFoundException;

    /**
     * Get a file in the base path of the specified software object.
     * 
     * @param idRcsObject,
     * 		id of the software object
     * @param fileName
     * @return File,
     * 		the related java.IO.File reference file
     * @exception FileNotFoundException
     */
    File getFileInObjectBasePath(Integer idRcsObject, String fileName) throws FileNotFoundException;

    
    /**
     * Create a new storage path related to the device object.
     *
     * @param device,
     * 		device the storage path belongs to
     * @param storagePath
     * @exception IOException
     */
    File createDeviceFolder( DeviceDTO device, String storagePath) throws IOException;
    
    /**
     * Fetch all customer temporary file entries.
     * @return
     */
    File[] getCustomerFileList();

    /**
     * Lists the name-level entries in the temporary folder of one customer.
     */
    File[] getNameFileList(CustomerDTO customer);
    
    /**
     * Lists the version entries inside the given directory of the customer's temporary folder.
     */
    File[] getVersionFileList(CustomerDTO customer, String directory);

    /**
     * Lists the content files stored under the given software object.
     */
    File[] getFileList(RcsMoDTO rcsObject);

    /**
     * Lists the content of an arbitrary directory. This overload, unlike the object-based ones,
     * declares FileNotFoundException.
     */
    File[] getFileList(File directory) throws FileNotFoundException;

    /**
     * Deletes one version file from a directory of the customer's temporary folder.
     */
    void deleteVersionFile( CustomerDTO customer,String directory, String fileName) throws IOException;
    
    /**
     * Takes the customer as a String, whereas the neighbouring methods take a CustomerDTO.
     */
    void deleteCustomerFiles(String customer) throws IOException;
    /**
     * Deletes one name-level file from the customer's temporary folder.
     */
    void deleteNameFile(CustomerDTO customer,String fileName) throws IOException;

    /**
     * Checks for the file using the deployment of the given device, the same resolution the
     * device-based stream methods use.
     */
    boolean exists(DeviceDTO device, File file);
    //Create a new temporary file with the given prefix and suffix
    File createTemponaryFile(String prefix, String suffix) throws IOException;
    
    /**
     * Checks if a file is available in the temporary customer folder of the server file system.
     * @param idCustomer
     * @param fileName
     * @return
     * @throws IOException
     */
    File getFileInCustomerTempPath(Integer idCustomer, String fileName) throws IOException;
}
