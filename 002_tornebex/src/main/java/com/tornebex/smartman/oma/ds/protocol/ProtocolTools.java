/*
 * Stateless helpers for building SyncML replies: they swap a Target address into a Source and
 * back, extract a device id or datastore name from a LocURI string, and create ready-made Alert,
 * Status and Meta elements.
 */
package com.tornebex.smartman.oma.ds.protocol;

import com.tornebex.smartman.oma.ds.protocol.elements.Alert;
import com.tornebex.smartman.oma.ds.protocol.elements.Data;
import com.tornebex.smartman.oma.ds.protocol.elements.Meta;
import com.tornebex.smartman.oma.ds.protocol.elements.Source;
import com.tornebex.smartman.oma.ds.protocol.elements.Status;
import com.tornebex.smartman.oma.ds.protocol.elements.Target;

public class ProtocolTools {

    /**
     * Removes "IMEI:" part from DEVICE_ID string.
     * @return DEVICE_ID
     */
    public static String getImeiFromLocUri(String locUri) {
        // Only a leading prefix is stripped: "IMEI:12345" gives "12345", while any other string
        // comes back unchanged; a null argument throws NullPointerException.
        String imeiPrefix = "IMEI:";
        if (locUri.startsWith(imeiPrefix)) {
            return locUri.substring(imeiPrefix.length(), locUri.length());
        } else {
            return locUri;
        }
    }

    public static Source sourceFromTarget(Target target) {
        return new Source(target.getLocURI(), target.getLocName());
    }

    public static Target targetFromSource(Source source) {
        // Only the URI and name carry over; the third Target argument is passed as null.
        return new Target(source.getLocURI(), source.getLocName(), null);
    }

    public static Alert createNextMessageAlert(long currentCmdId) {
        Alert alert = new Alert(currentCmdId);
        alert.setData(new Data("222"));
        return alert;
    }

    public static Status createStatusForAlert(Alert alert, long cmdId, String msgId, int statusData) {
        Status statusReply = new Status(cmdId);
        // CmdRef, MsgRef and Cmd echo the alert being answered so the client can match this status
        // to it; statusData is written as decimal text, e.g. 200 becomes "200".
        statusReply.setCmdRef(alert.getCmdID().toString());
        statusReply.setMsgRef(msgId);
        statusReply.setCmd(alert.getCommandName());
        statusReply.setData(new Data(Integer.toString(statusData)));
        return statusReply;
    }

    public static String getSyncSourceFromTarget(Target target) {
        String datastore = null;

        String baseName = target.getLocURI();
        // Everything after the first slash is the datastore: "./contacts" gives "contacts" and
        // "a/b/c" gives "b/c"; a URI with no slash, or the single character "/", yields null.
        int index = baseName.indexOf('/');
        if (index >= 0) {
            if (baseName.length() >= 2) {
                datastore = baseName.substring(index + 1);
            }
        }
        return datastore;
    }

    public static Meta createReplaceMeta() {
        Meta metainf = new Meta();
        metainf.setType("application/base64");
        metainf.setFormat("b64");
        return metainf;
    }
}
