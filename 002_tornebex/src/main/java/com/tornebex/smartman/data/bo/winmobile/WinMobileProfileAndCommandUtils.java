/*
 * Converts a WinMobileProfile to and from XML with the Simple framework, and renders a profile as
 * a wap-provisioningdoc command. Rendering appends everything to one StringBuilder in document
 * order: first the registry section built from regValues, then the characteristics of each saved
 * option's description, filled in with that option's saved values. createCharacteristics recurses
 * through nested characteristics and hands hidden parameters to createHiddenParams. Every
 * user-supplied value passes through escapeString before it is written. The MessageFormat patterns
 * are static and shared by all calls.
 */
package com.tornebex.smartman.data.bo.winmobile;

import com.tornebex.smartman.data.bo.winmobile.description.SavedOption;
import com.tornebex.smartman.data.bo.winmobile.description.WinMobileCharacteristics;
import com.tornebex.smartman.data.bo.winmobile.description.WinMobileHiddenParam;
import com.tornebex.smartman.data.bo.winmobile.description.WinMobileOptionDescription;
import com.tornebex.smartman.data.bo.winmobile.description.WinMobileParamElement;
import com.tornebex.smartman.data.bo.winmobile.description.WinMobileProfile;
import com.tornebex.smartman.data.bo.winmobile.description.WinMobileSelectionDescription;

import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class WinMobileProfileAndCommandUtils {

    public static final String ROOT_BEGIN = "<wap-provisioningdoc>";
    public static final String ROOT_END = "</wap-provisioningdoc>";
    public static final String REGISTRY_BEGIN = "<characteristic type=\"Registry\">";
    /**
     * REGISTRY_END and CHARACTERISTIC_END hold the same text, so each one closes whichever
     * characteristic element was opened last.
     */
    public static final String REGISTRY_END = "</characteristic>";
    /**
     * The {0} placeholder is filled by MF_CHARACTERISTIC. For example, the type "Wifi" yields
     * <characteristic type="Wifi">.
     */
    public static final String CHARACTERISTIC_BEGIN = "<characteristic type=\"{0}\">";
    public static final String CHARACTERISTIC_END = "</characteristic>";
    public static final String PARAM_DATATYPE = "<parm name=\"{0}\" value=\"{1}\" datatype=\"{2}\"/>";
    public static final String PARAM = "<parm name=\"{0}\" value=\"{1}\" />";

    /**
     * The patterns are parsed once and reused. The argument arrays handed to them must follow the
     * placeholder order: name, value, and then data type.
     */
    private static final MessageFormat MF_CHARACTERISTIC = new MessageFormat(CHARACTERISTIC_BEGIN);
    private static final MessageFormat MF_PARAM_DATATYPE = new MessageFormat(PARAM_DATATYPE);
    private static final MessageFormat MF_PARAM = new MessageFormat(PARAM);

    /**
     * Returns null whenever reading fails, whatever the reason, so callers must check the result
     * before using it. A new Persister is created on each call.
     */
    public static WinMobileProfile getWMProfileFromXML(String xml) {
        WinMobileProfile profile = null;
        Serializer ser = new Persister();
        try {
            profile = ser.read(WinMobileProfile.class, xml);
        } catch (Exception e) {
        }
        return profile;
    }

    /**
     * A failed write is reported as an IllegalStateException that carries the cause, so partial
     * text is never returned.
     */
    public static String getXmlFromWMProfile(WinMobileProfile profile) {
        // The writer is read only after write has returned normally.
        StringWriter writer = new StringWriter();
        try {
            Serializer serializer = new Persister();
            serializer.write(profile, writer);
        } catch (Exception e) {
            throw new IllegalStateException("Could not serialize the profile to XML", e);
        }
        return writer.toString();

    }

    /**
     * Builds the output in this order: the root element, then the registry section, then
     * characteristics for each saved option, then the root end. A profile with no registry values
     * and no saved options yields just <wap-provisioningdoc></wap-provisioningdoc>.
     */
    public static String createOMACPCommandsFromProfile(WinMobileProfile profile) throws Exception {
        StringBuilder sb = new StringBuilder();
        sb.append(ROOT_BEGIN);

        createRegistry(sb, profile);

        // A savedOptions map that is null or empty skips this whole section.
        if ((profile.getSavedOptions() != null) && (profile.getSavedOptions().size() > 0)) {

            for (SavedOption sOption : profile.getSavedOptions().values()) {
                // Finds the option description by the saved option's optionId. Every
                // characteristic of that option receives the same map of saved values.
                for (WinMobileCharacteristics c : profile.getOptions().get(sOption.getOptionId()).getCharacteristics()) {
                    createCharacteristics(sb, c, sOption.getValues());
                }
            }

        }

        sb.append(ROOT_END);
        return sb.toString();
    }

    private static void createRegistry(StringBuilder sb, WinMobileProfile profile) {
        if ((profile.getRegValues() != null) && (profile.getRegValues().size() > 0)) {

            sb.append(REGISTRY_BEGIN);
            // The same array is reused for every value. All three slots are overwritten before
            // each format call, so nothing carries over from the previous value.
            String[] regKeyValues = new String[3];
            for (WinMobileRegistryKey key : profile.getRegValues().values()) {
                // Each registry key becomes a nested characteristic whose type is the key path. It
                // is closed once all of its values have been written.
                sb.append(MF_CHARACTERISTIC.format(new String[]{key.getRegistryKey()}));
                for (WinMobileRegistryValue value : key.getRegistryValues()) {
                    regKeyValues[0] = escapeString(value.getKeyName());
                    regKeyValues[1] = escapeString(value.getKeyValue());
                    // The data type is inserted as it is, without escaping, while the name and the
                    // value are escaped.
                    regKeyValues[2] = value.getDataTyp();
                    sb.append(MF_PARAM_DATATYPE.format(regKeyValues));
                }
                sb.append(CHARACTERISTIC_END);
            }

            sb.append(REGISTRY_END);
        }
    }

    /**
     * Writes one characteristic element and, recursively, its children. The values map is keyed by
     * setting id and is passed unchanged to every nested level.
     */
    private static void createCharacteristics(StringBuilder sb, WinMobileCharacteristics characteristics,
            Map<Integer, WinMobileValue> values) {
        // The opening tag is written before the children, which places the nested output inside
        // it.
        sb.append(MF_CHARACTERISTIC.format(new String[]{characteristics.getType()}));
        if ((characteristics.getCharacteristics() != null) && (characteristics.getCharacteristics().size() > 0)) {
            for (WinMobileCharacteristics c : characteristics.getCharacteristics()) {
                createCharacteristics(sb, c, values);
            }
        }

        if ((characteristics.getParams() != null) && (characteristics.getParams().size() > 0)) {
            for (WinMobileParamElement param : characteristics.getParams()) {
                // The parameter's id is the key into the saved values, which is keyed by the
                // settingsID of SavedOption.
                WinMobileValue value = values.get(param.getId());
                // textField is tested before selectionField, so a parameter with both flags set is
                // written only as a text parameter.
                if (param.getTextField()) {
                    // A non-empty data type selects the three-argument form that includes a
                    // datatype attribute. A null or empty one selects the form without it.
                    if ((param.getDataType() != null) && (param.getDataType().length() > 0)) {
                        String[] regKeyValues = new String[3];
                        // The parameter name is inserted without escaping. Only the value is
                        // escaped.
                        regKeyValues[0] = param.getName();
                        regKeyValues[1] = escapeString(value.getValue());
                        regKeyValues[2] = param.getDataType();
                        sb.append(MF_PARAM_DATATYPE.format(regKeyValues));
                    } else {
                        String[] regKeyValues = new String[2];
                        regKeyValues[0] = param.getName();
                        regKeyValues[1] = escapeString(value.getValue());
                        sb.append(MF_PARAM.format(regKeyValues));
                    }
                } else if (param.getSelectionField()) {
                    for (WinMobileSelectionDescription desc : param.getSelections()) {
                        // Compares the stored string with the decimal text of the selection id. A
                        // stored value of "2" matches selection id 2, but "02" does not.
                        if (value.getValue().equals(desc.getSelectionId().toString())) {
                            for (WinMobileHiddenParam hiddenParam : desc.getHiddenparams()) {
                                // Only the hidden parameters of the matching selection are
                                // written, and each receives the stored value.
                                createHiddenParams(sb, hiddenParam, value.getValue());
                            }
                        }
                    }
                }

                // Hidden parameters that belong to the parameter itself are written after it for
                // every kind of parameter, and they receive the saved value.
                if ((param.getHiddenparams() != null) && (param.getHiddenparams().size() > 0)) {
                    for (WinMobileHiddenParam hiddenParam : param.getHiddenparams()) {
                        createHiddenParams(sb, hiddenParam, value.getValue());
                    }
                }
            }
        }

        if ((characteristics.getHiddenParams() != null) && characteristics.getHiddenParams().size() > 0) {
            for (WinMobileHiddenParam param : characteristics.getHiddenParams()) {
                // Characteristic-level hidden parameters receive an empty string, so any of them
                // marked parentValue are written as value="".
                createHiddenParams(sb, param, "");
            }
        }

        // The element is closed only after its children, parameters and hidden parameters have all
        // been written.
        sb.append(CHARACTERISTIC_END);
    }

    /**
     * Writes one hidden parameter. The value argument is the saved value of the parameter that
     * owns it.
     */
    private static void createHiddenParams(StringBuilder sb, WinMobileHiddenParam param, String value) {
        // A null parentValue counts as false. When the flag is true, the caller's value is
        // written; otherwise the parameter's own fixed value is used.
        if ((param.getParentValue() != null) && param.getParentValue()) {
            if ((param.getDataType() != null) && (param.getDataType().length() > 0)) {
                String[] regKeyValues = new String[3];
                regKeyValues[0] = param.getName();
                regKeyValues[1] = escapeString(value);
                regKeyValues[2] = param.getDataType();
                sb.append(MF_PARAM_DATATYPE.format(regKeyValues));
            } else {
                String[] regKeyValues = new String[2];
                regKeyValues[0] = param.getName();
                regKeyValues[1] = escapeString(value);
                sb.append(MF_PARAM.format(regKeyValues));
            }
        } else {

            if ((param.getDataType() != null) && (param.getDataType().length() > 0)) {
                String[] regKeyValues = new String[3];
                regKeyValues[0] = param.getName();
                regKeyValues[1] = escapeString(param.getValue());
                regKeyValues[2] = param.getDataType();
                sb.append(MF_PARAM_DATATYPE.format(regKeyValues));
            } else {
                String[] regKeyValues = new String[2];
                regKeyValues[0] = param.getName();
                regKeyValues[1] = escapeString(param.getValue());
                sb.append(MF_PARAM.format(regKeyValues));
            }
        }

    }

    // Unescapes first so that already escaped input is not escaped twice.
    private static String escapeString(String s) {
        // For example, "a&amp;b" unescapes to "a&b" and escapes back to "a&amp;b", while "a<b"
        // becomes "a&lt;b".
        String value = StringEscapeUtils.unescapeXml(s);
        value = StringEscapeUtils.escapeXml(value);
        return value;
    }

}
