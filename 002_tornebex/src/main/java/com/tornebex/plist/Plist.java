package com.tornebex.plist;

/**
 * A property list document whose top element is one dictionary without a key.
 */
public class Plist {
    private static final String HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
            + "<!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">"
            + "<plist version=\"1.0\">";

    private static final String FOOTER = "</plist>";

    /**
     * Created together with the Plist, so getRootDict never returns null and callers add entries
     * to it in place.
     */
    private Dict rootDict = new Dict(null, null);

    public Dict getRootDict() {
        return rootDict;
    }

    public String toXml() {
        // Header, dictionary and footer are joined without line breaks.
        return HEADER + rootDict.toXml() + FOOTER;
    }
}
