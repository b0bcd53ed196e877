/*
 * Holds one file entry of a publication: the file name and the owning publication id live together
 * in a PublicationFileId key, while size, a last-modified string, audit dates and a tan counter
 * sit in plain fields. The file and id accessors store nothing themselves but read and write
 * through the key object, so the key must be set, by the one-argument constructor or
 * setCompositeId, before they are called. Publication.toString lists its files through getFile.
 */
package com.tornebex.smartman.persistence.hibernate;

import com.tornebex.smartman.data.dao.PublicationFileDTO;

import java.util.Date;

public class PublicationFile implements PublicationFileDTO {

	private static final long serialVersionUID = -4797889334955867197L;

	// composite key of file and publication id
    private PublicationFileId compositeId;
    
    /** nullable persistent field */
    private Integer size;
    
    /** nullable persistent field */
    private String lastModified;

    /** field for audit logging */
    private Date insertDate;

    /** field for audit logging */
    private Date updateDate;

    /** field for optimistic locking */
    private Integer tan;

    /** default constructor */
    public PublicationFile() { }

    /** minimal constructor */
    public PublicationFile(PublicationFileId compositeId) {
        // The key instance is kept as given, not copied, so later calls to setFile or setId also
        // change the caller's key object.
        this.compositeId = compositeId;
    }

    /** @return the compositeId */
    public PublicationFileId getCompositeId() {
        return this.compositeId;
    }

    /** @param compositeId the compositeId to set */
    public void setCompositeId(PublicationFileId compositeId) {
        this.compositeId = compositeId;
    }

	@Override
	public String getFile() {
		return this.compositeId.getFile();
	}

	@Override
	public void setFile(String file) {
		this.compositeId.setFile(file);
	}

    @Override
    public Integer getId() {
        // The id reported here is the owning publication's id taken from the key, so all files of
        // one publication share this value; the file name is the other half of the key.
        return this.compositeId.getPublicationId();
    }

    @Override
    public void setId(Integer id) {
        this.compositeId.setPublicationId(id);
    }

    @Override
    public Integer getSize() {
        return this.size;
    }

    @Override
    public void setSize(Integer size) {
        this.size = size;
    }

    @Override
    public String getLastModified() {
        return this.lastModified;
    }

    @Override
    public void setLastModified(String lastModified) {
        this.lastModified = lastModified;
    }

    @Override
    public Date getInsertDate() {
        return insertDate;
    }

    @Override
    public void setInsertDate(Date insertDate) {
        this.insertDate = insertDate;
    }

    @Override
    public Date getUpdateDate() {
        return updateDate;
    }

    @Override
    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
    }

    @Override
    public Integer getTan() {
        return tan;
    }

    @Override
    public void setTan(Integer tan) {
        this.tan = tan;
    }
    
    @Override
    public String toString() {
        StringBuffer buff = new StringBuffer();
        // Fields are joined as "Name:value" pairs separated by ", ", and a null field prints as
        // "null", e.g. a file with key (7, "a.txt") and nothing else set renders as "Id:7,
        // File:a.txt, Size:null, LastModified:null, ...".
        buff.append(new StringBuilder("Id:").append(this.getId()).toString());
        buff.append(new StringBuilder(", File:").append(this.getFile()).toString());
        buff.append(new StringBuilder(", Size:").append(this.getSize()).toString());
        buff.append(new StringBuilder(", LastModified:").append(this.getLastModified()).toString());
        buff.append(new StringBuilder(", InsertDate:").append(this.getInsertDate()).toString());
        buff.append(new StringBuilder(", UpdateDate:").append(this.getUpdateDate()).toString());
        buff.append(new StringBuilder(", Tan:").append(this.getTan()).toString());
        return buff.toString();
    }

}
