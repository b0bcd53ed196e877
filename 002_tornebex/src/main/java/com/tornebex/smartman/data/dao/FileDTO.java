package com.tornebex.smartman.data.dao;

/**
 * <p>
 * Java bean for a file entry
 * </p>
 */
public interface FileDTO extends BaseDTO {
	 /**
     * Getter for field rcsObjectId.
     * <pre>Reference to the corresponding program or update file object</pre>
     * @return rcsObjectId
     */
    public abstract Integer getRcsObjectId();
    /**
     * Setter for field rcsObjectId.
     * <pre>Reference to the corresponding program or update file object</pre>
     * @param rcsObjectId Updated field value
     */
    public abstract void setRcsObjectId(Integer rcsObjectId);
    /**
     * Getter for field file.
     * @return file
     */
    public abstract String getFile();
    /**
     * Setter for field file.
     * @param file Updated field value
     */
    public abstract void setFile(String file);
    /**
     * Getter for field size.
     * @return size
     */
    public abstract Integer getSize();
    /**
     * Setter for field size.
     * @param size Updated field value
     */
    public abstract void setSize(Integer size);
    /**
	 * Getter for field mimeType.
	 * @return mimeType
	 */
	public abstract String getMimeType();
	/**
	 * Setter for field mimeType.
	 * @param mimeType Updated field value
	 */
	public abstract void setMimeType(String mimeType);

}
