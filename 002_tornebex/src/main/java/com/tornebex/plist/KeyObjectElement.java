package com.tornebex.plist;

/**
 * One keyed entry of a property list dictionary: a key with its value object, or with raw bytes
 * that are written as a data element.
 */
public class KeyObjectElement {

    protected String key;

    protected Object object;

    /**
     * Only setData fills this field. After the constructor it is null.
     */
    protected byte[] data;

    public KeyObjectElement(String key, Object object) {
        this.key = key;
        this.object = object;
    }

    public String getKey() {
        return key;
    }

    public Object getObject() {
        return object;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
