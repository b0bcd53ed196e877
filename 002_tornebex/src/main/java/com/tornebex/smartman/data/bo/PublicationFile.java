package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.dao.PublicationFileDTO;

import java.io.Serializable;
import java.util.Date;

/**
 * Publication file parameter type
 *
 */
public class PublicationFile implements Serializable {

	private static final long serialVersionUID = 3063817237054235681L;

	/**
	 * All getters and setters delegate to this DTO, so the wrapper holds no state of its own and
	 * shares every change with whoever else holds the DTO.
	 */
	PublicationFileDTO dto;
	
	public PublicationFile() {
		dto = BoUtil.getInstance().getCoreDtoFactory().createPublicationFileDTO(null);
	}
	
	/**
	 * Package-private so only code in this package can wrap an existing DTO; a null DTO is
	 * rejected here rather than failing later in a getter.
	 */
	PublicationFile(PublicationFileDTO dtoInst) {
		if (dtoInst == null)
			throw new IllegalArgumentException("PublicationFileDTO cannot be null");
		dto = dtoInst;
	}
	
	/**
	 * Gets the filename, without tailing slash, starting after the public folder of the publication
	 * @return the filename of the PublicationFile
	 */
	public String getFile() {
		return dto.getFile();
	}
	
	/**
	 * Gets the last modified of the published file in ms
	 * @return the last modified of the published file in ms
	 */
	public String getLastModified() {
		return dto.getLastModified();
	}
	
	/**
	 * the file size in bytes 
	 * @return the file size in bytes
	 */
	public Integer getSize() {
		return dto.getSize();
	}

	/**
	 * Sets the filename, without tailing slash, starting after the public folder of the publication
	 * @param file the filename of the PublicationFile
	 */
	public void setFile(String file) {
		dto.setFile(file);
	}
	
	/**
	 * Sets the last modified of the published file in ms
	 * @param lastModified the last modified of the published file in ms
	 */
	public void setLastModified(String lastModified) {
		dto.setLastModified(lastModified);
	}
	
	/**
	 * the file size in bytes 
	 * @param size the file size in bytes
	 */
	public void setSize(Integer size) {
		dto.setSize(size);
	}
	
	PublicationFileDTO getPublicationFileDTO() {
		return dto;
	}
	
	/**
	 * Prints the raw last-modified value when it is null or not a decimal
	 * millisecond count, as it cannot then be parsed as a long.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("file: ");
		sb.append(getFile());
		sb.append(", size: ");
		sb.append(getSize());
		sb.append(", last modified on: ");
		// The stored string is read as epoch milliseconds, e.g. "0" prints as the start of 1970
		// UTC shown in the default time zone.
		String lastModified = getLastModified();
		try {
			sb.append(new Date(Long.parseLong(lastModified)));
		} catch (NumberFormatException e) {
			sb.append(lastModified);
		}
		return sb.toString();
	}
}
