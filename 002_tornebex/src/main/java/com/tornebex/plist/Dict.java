/*
 * Serialises a tree of key/value elements as a property-list XML fragment. Children are appended
 * with addChild and kept in insertion order. toXml walks them, recursing into nested Dict children
 * and choosing each value's tag from its runtime type. All instances share one static date
 * formatter fixed to UTC.
 */
package com.tornebex.plist;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.commons.codec.binary.Base64;

public class Dict extends KeyObjectElement {
    private static final SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");

    static {
        // Without this the formatter would use the JVM default zone, while the pattern still
        // appends a literal Z, so dates would be labelled UTC but shifted.
        SDF.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * Output order equals the order children were added, since the list is iterated as is.
     */
    private List<KeyObjectElement> children = new ArrayList<>();
    
    public Dict(String key, Object object) {
        super(key, object);
    }

    public void addChild(KeyObjectElement object) {
        children.add(object);
    }

    public String toXml() {
        StringBuilder sb = new StringBuilder();

        // A null key omits the key element, as for a root dict or a dict placed inside an array.
        if (key != null) {
            sb.append("<key>");
            sb.append(key);
            sb.append("</key>");
        }

        sb.append("<dict>");

        for (KeyObjectElement obj : children) {
            // A nested Dict writes its own key inside its toXml call, so no key is emitted here
            // for it.
            if (obj instanceof Dict) {
                sb.append(((Dict) obj).toXml());
            } else {
                if (obj.getKey() != null) {
                    sb.append("<key>");
                    sb.append(obj.getKey());
                    sb.append("</key>");
                }

                if (obj.getObject() instanceof String) {
                    sb.append("<string>");
                    sb.append((String) obj.getObject());
                    sb.append("</string>");
                } else if (obj.getObject() instanceof Integer) {
                    sb.append("<integer>");
                    sb.append(obj.getObject());
                    sb.append("</integer>");
                } else if (obj.getObject() instanceof Double || obj.getObject() instanceof Float) {
                    sb.append("<real>");
                    sb.append(obj.getObject());
                    sb.append("</real>");
                } else if (obj.getObject() instanceof Boolean) {
                    // Booleans become empty elements named after the lowercase value, so true
                    // gives <true/>.
                    sb.append("<");
                    sb.append(String.valueOf(obj.getObject()).toLowerCase());
                    sb.append("/>");
                } else if (obj.getObject() instanceof Date) {
                    sb.append("<date>");
                    sb.append(SDF.format((Date) obj.getObject()));
                    sb.append("</date>");
                } else if (obj.getObject() instanceof GenericPlistType) {
                    GenericPlistType tmp = (GenericPlistType) obj.getObject();
                    sb.append("<");
                    sb.append(tmp.getTypeName());
                    sb.append(">");
                    sb.append(tmp.getValue());
                    sb.append("</");
                    sb.append(tmp.getTypeName());
                    sb.append(">");
                } else if (obj.getObject() instanceof List) {
                    sb.append("<array>");
                    for (Object content : (List) obj.getObject()) {
                        if (content instanceof String) {
                            sb.append("<string>");
                            sb.append(content);
                            sb.append("</string>");
                        } else if (content instanceof Integer) {
                            sb.append("<integer>");
                            sb.append(content);
                            sb.append("</integer>");
                        } else if (content instanceof Double) {
                            sb.append("<real>");
                            sb.append(content);
                            sb.append("</real>");
                        } else if (content instanceof Byte[]) {
                            sb.append("<data>");
                            Byte[] wrapperArray = (Byte[]) content;
                            // The Base64 encoder takes a primitive byte array, so the boxed bytes
                            // are unboxed one by one; a null element would throw
                            // NullPointerException here.
                            byte[] primitivArray = new byte[wrapperArray.length];
                            for (int i = 0; i < primitivArray.length; i++) {
                                primitivArray[i] = wrapperArray[i];
                            }
                            // trim drops any whitespace or line separator the encoder places
                            // around the encoded text.
                            sb.append(Base64.encodeBase64String(primitivArray).trim());
                            sb.append("</data>");
                        } else if (content instanceof GenericPlistType) {
                            GenericPlistType tmp = (GenericPlistType) content;
                            sb.append("<");
                            sb.append(tmp.getTypeName());
                            sb.append(">");
                            sb.append(tmp.getValue());
                            sb.append("</");
                            sb.append(tmp.getTypeName());
                            sb.append(">");
                        } else if (content instanceof Dict) {
                            sb.append(((Dict) content).toXml());
                        }

                    }
                    sb.append("</array>");
                } else {
                    // This branch handles values of any other type, including null, by falling
                    // back to the raw bytes from getData; if those are null too, only the key,
                    // when present, is written.
                    if (obj.getData() != null) {
                        sb.append("<data>");
                        sb.append(Base64.encodeBase64String(obj.getData()).trim());
                        sb.append("</data>");
                    }
                }
            }
        }

        sb.append("</dict>");

        return sb.toString();
    }

    /** Test */
    public static void main(String[] args) throws Exception {
        // Prints the current time through the shared formatter to show the UTC date layout.
        System.out.println(SDF.format(new Date()));
    }
}
