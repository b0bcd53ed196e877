package com.tornebex.smartman.data.dao;

import com.tornebex.smartman.data.bo.BoUtil;
import com.tornebex.smartman.data.bo.DeviceInfo2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Keeps the contents of upload and download files in the server file system.
 * <ul>
 * <li>Files of a managed object lie in &lt;object base path&gt;/&lt;customer id&gt;/&lt;internal
 * name&gt;/&lt;internal version&gt;/, under the name that the file entry holds. Other data of a
 * customer lies in folders beside the internal names.</li>
 * <li>Files of a device lie in &lt;sync base path&gt;/&lt;device dir name&gt;/, the folder that the
 * device synchronizes; download files of a transition go into the given folder there.</li>
 * <li>Uploaded files wait in &lt;temp dir&gt;/&lt;customer id&gt;/, other temporary files in
 * &lt;temp dir&gt;/{@value FileDataDAO#TEMP_FOLDER_NAME}/.</li>
 * </ul>
 * The base paths are the settings of {@link BoUtil}, read on every call.
 */
public class FileSystemDataDAO implements FileDataDAO {

	private static final Log logger = LogFactory.getLog(FileSystemDataDAO.class);

	private static final int BUFFER_SIZE = 8192;

	public InputStream getInputStream(RcsMoDTO rcsObject, FileDTO fileDto) throws FileNotFoundException {
		return new FileInputStream(getFileInObjectFolder(rcsObject, fileDto));
	}

	public InputStream getInputStream(RcsMoDTO rcsObject, File f) throws FileNotFoundException {
		// Only the last name part of f is used, so any folders in f are ignored and the file is
		// looked up directly in the object folder.
		return new FileInputStream(new File(getObjectFolder(rcsObject), f.getName()));
	}

	public InputStream getInputStream(DeviceDTO device, File f) throws FileNotFoundException {
		return new FileInputStream(getFileInSyncFolder(device, f));
	}

	/**
	 * Missing folders on the way to the file are created.
	 */
	public OutputStream getOutputStream(DeviceDTO device, File file) throws FileNotFoundException {
		File target = getFileInSyncFolder(device, file);
		// The parent is never null here because the file is built below the device folder. A
		// failed mkdirs is not checked; it surfaces as FileNotFoundException from the stream.
		target.getParentFile().mkdirs();
		return new FileOutputStream(target);
	}

	public OutputStream getOutputStream(TransitionDTO transition, RcsMoDTO rcsObject, FileDTO fileDto, File fdeltaFile)
			throws IOException {
		File target = getFile(transition, rcsObject, fileDto, fdeltaFile);
		target.getParentFile().mkdirs();
		return new FileOutputStream(target);
	}

	public File getFileInSyncFolder(DeviceDTO device, File file) {
		return new File(getDeviceFolder(device), file.getPath());
	}

	public void copyFile(File source, File destination) throws IOException {
		InputStream in = new FileInputStream(source);
		try {
			// The output is opened only after the input succeeds, and both are closed on any
			// failure. An existing destination is overwritten.
			OutputStream out = new FileOutputStream(destination);
			try {
				byte[] buffer = new byte[BUFFER_SIZE];
				int read;
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	/**
	 * The file entry names the source: an uploaded file by its path, a file of the object by its
	 * name. The content goes into the folder of the object, and the entry keeps only the name.
	 */
	public void copyFile(RcsMoDTO newRcsObject, FileDTO newFileDto) throws IOException {
		File folder = getObjectFolder(newRcsObject);
		File source = new File(newFileDto.getFile());
		// A relative entry names a file already in the object folder; an absolute one is an upload
		// elsewhere.
		if (!source.isAbsolute()) {
			source = new File(folder, newFileDto.getFile());
		}
		File target = new File(folder, source.getName());
		// Opening the target for writing would truncate it, so a file that already is the target
		// is not copied onto itself. Example: entry "/tmp/12/a.bin" is copied to <object
		// folder>/a.bin, entry "a.bin" is left in place.
		if (!source.getCanonicalFile().equals(target.getCanonicalFile())) {
			createFolder(folder);
			copyFile(source, target);
		}
		// From here on the entry holds only the name, which getFileName also accepts.
		newFileDto.setFile(target.getName());
	}

	public void copyFile(RcsMoDTO source, RcsMoDTO newRcsObject, FileDTO newFileDto) throws IOException {
		File folder = getObjectFolder(newRcsObject);
		// FileOutputStream does not create parent folders, so the folder must exist before
		// copying.
		createFolder(folder);
		copyFile(getFileInObjectFolder(source, newFileDto), new File(folder, getFileName(newFileDto)));
	}

	public void copyFile(TransitionDTO transition, RcsMoDTO rcsObject, FileDTO newFileDto, File file) throws IOException {
		File target = getFile(transition, rcsObject, newFileDto, file);
		createFolder(target.getParentFile());
		copyFile(getFileInObjectFolder(rcsObject, newFileDto), target);
	}

	/**
	 * Renames the file into the folder of the new object; where renaming is not possible, the
	 * file is copied and the old one deleted.
	 */
	public void moveFile(RcsMoDTO source, RcsMoDTO newRcsObject, FileDTO newFileDto) throws IOException {
		File from = getFileInObjectFolder(source, newFileDto);
		File folder = getObjectFolder(newRcsObject);
		File target = new File(folder, from.getName());
		createFolder(folder);
		// renameTo can fail, for example across file systems. Then a copy is made, and a failed
		// delete of the old file is only logged, leaving both copies.
		if (!from.renameTo(target)) {
			copyFile(from, target);
			deleteFile(from);
		}
		newFileDto.setFile(target.getName());
	}

	public boolean deleteFile(File file) throws IOException {
		// Returns false instead of throwing, also when the file does not exist.
		boolean deleted = file.delete();
		if (!deleted) {
			logger.debug("could not delete file \"" + file.getAbsolutePath() + "\"");
		}
		return deleted;
	}

	public boolean deleteFile(String filePath) throws IOException {
		return deleteFile(new File(filePath));
	}

	public boolean deleteFile(RcsMoDTO rcsObject, FileDTO fileDto) throws IOException {
		return deleteFile(getFileInObjectFolder(rcsObject, fileDto));
	}

	public boolean deleteFile(DeviceDTO device, File file) throws IOException {
		return deleteFile(getFileInSyncFolder(device, file));
	}

	/**
	 * The file of the entry in the given folder of the device of the transition.
	 */
	public File getFile(TransitionDTO transition, RcsMoDTO rcsObject, FileDTO fileDto, File file)
			throws FileNotFoundException {
		// file is a folder relative to the device folder. Example: folder "dl" and entry
		// "/tmp/12/a.bin" give <device folder>/dl/a.bin.
		return getFileInSyncFolder(transition.getDeviceDTO(), new File(file, getFileName(fileDto)));
	}

	/**
	 * The folder or file of the given name below &lt;object base path&gt;/&lt;id&gt;; a folder that
	 * does not exist yet is created.
	 */
	public File getFileInObjectBasePath(Integer idRcsObject, String fileName) throws FileNotFoundException {
		File file = new File(new File(getObjectBasePath(), String.valueOf(idRcsObject)), fileName);
		// Whatever fileName names is created as a folder when it is absent. Only a failed mkdirs
		// is an error.
		if (!file.exists() && !file.mkdirs()) {
			throw new FileNotFoundException("could not create folder \"" + file.getAbsolutePath() + "\"");
		}
		return file;
	}

	public File createDeviceFolder(DeviceDTO device, String storagePath) throws IOException {
		File folder = new File(getDeviceFolder(device), storagePath);
		createFolder(folder);
		return folder;
	}

	public File[] getCustomerFileList() {
		return listFiles(getObjectBasePath());
	}

	public File[] getNameFileList(CustomerDTO customer) {
		return listFiles(getCustomerFolder(customer.getId()));
	}

	public File[] getVersionFileList(CustomerDTO customer, String directory) {
		return listFiles(new File(getCustomerFolder(customer.getId()), directory));
	}

	public File[] getFileList(RcsMoDTO rcsObject) {
		return listFiles(getObjectFolder(rcsObject));
	}

	public File[] getFileList(File directory) throws FileNotFoundException {
		File[] files = directory.listFiles();
		// Unlike listFiles below, null here becomes an error; it means the path is no folder or
		// could not be read.
		if (files == null) {
			throw new FileNotFoundException("could not list folder \"" + directory.getAbsolutePath() + "\"");
		}
		return files;
	}

	public void deleteVersionFile(CustomerDTO customer, String directory, String fileName) throws IOException {
		deleteTree(new File(new File(getCustomerFolder(customer.getId()), directory), fileName));
	}

	public void deleteCustomerFiles(String customer) throws IOException {
		deleteTree(new File(getObjectBasePath(), customer));
	}

	public void deleteNameFile(CustomerDTO customer, String fileName) throws IOException {
		deleteTree(new File(getCustomerFolder(customer.getId()), fileName));
	}

	public boolean exists(DeviceDTO device, File file) {
		return getFileInSyncFolder(device, file).exists();
	}

	public File createTemponaryFile(String prefix, String suffix) throws IOException {
		File folder = new File(BoUtil.getInstance().getCoreTempfileDir(), TEMP_FOLDER_NAME);
		createFolder(folder);
		// createTempFile picks a unique name in the folder and creates the file empty, so
		// concurrent callers never get the same file.
		return File.createTempFile(prefix, suffix, folder);
	}

	/**
	 * The file of the given name in &lt;temp dir&gt;/&lt;customer id&gt;; the customer folder is
	 * created if it does not exist yet.
	 */
	public File getFileInCustomerTempPath(Integer idCustomer, String fileName) throws IOException {
		File folder = new File(BoUtil.getInstance().getCoreTempfileDir(), String.valueOf(idCustomer));
		createFolder(folder);
		return new File(folder, fileName);
	}

	private File getObjectBasePath() {
		return new File(BoUtil.getInstance().getCoreObjectBasePath());
	}

	private File getCustomerFolder(Integer customerId) {
		return new File(getObjectBasePath(), String.valueOf(customerId));
	}

	private File getObjectFolder(RcsMoDTO rcsObject) {
		// Example: customer 12, internal name "app", version 3 give <object base path>/12/app/3.
		return new File(new File(getCustomerFolder(rcsObject.getCustomerId()), rcsObject.getInternalName()),
				String.valueOf(rcsObject.getInternalVersion()));
	}

	private File getFileInObjectFolder(RcsMoDTO rcsObject, FileDTO fileDto) {
		return new File(getObjectFolder(rcsObject), getFileName(fileDto));
	}

	/**
	 * The name of the file of an entry, also while the entry still holds the path of an upload.
	 */
	private String getFileName(FileDTO fileDto) {
		// Example: "/tmp/12/a.bin" and "a.bin" both give "a.bin".
		return new File(fileDto.getFile()).getName();
	}

	private File getDeviceFolder(DeviceDTO device) {
		return new File(BoUtil.getInstance().getCoreSyncBasePath(), new DeviceInfo2(device).getDeviceDirName());
	}

	private void createFolder(File folder) throws IOException {
		// An existing folder is no error. mkdirs also returns false when a plain file has that
		// name, which then gives an IOException.
		if (!folder.isDirectory() && !folder.mkdirs()) {
			throw new IOException("could not create folder \"" + folder.getAbsolutePath() + "\"");
		}
	}

	/**
	 * A folder that does not exist or cannot be read gives an empty list.
	 */
	private File[] listFiles(File folder) {
		File[] files = folder.listFiles();
		return files != null ? files : new File[0];
	}

	/**
	 * Deletes a file or a folder with everything in it.
	 */
	private void deleteTree(File file) throws IOException {
		// File.delete fails on a folder that is not empty, so the children go first. A plain file
		// lists null, which ends the recursion.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteTree(child);
			}
		}
		// A path that does not exist is no error, so deleting twice is allowed.
		if (file.exists() && !file.delete()) {
			throw new IOException("could not delete \"" + file.getAbsolutePath() + "\"");
		}
	}
}
