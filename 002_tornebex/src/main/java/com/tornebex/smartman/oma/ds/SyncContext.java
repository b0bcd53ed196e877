/*
 * Holds the mutable state of one sync session: the device record, generators for command and
 * message IDs, size limits, start time, login data, per-source contexts keyed by string, the
 * current phase, a partly sent chunked item, and a set of items left unsynchronized. It is a plain
 * holder of getters and setters. Two accessors add behavior: setSyncPhase logs when the phase
 * changes, and getNotSynchronizedItems creates its set on first use.
 */
package com.tornebex.smartman.oma.ds;

import com.tornebex.smartman.data.dao.DeviceDTO;
import com.tornebex.smartman.oma.ds.protocol.IdGenerator;
import com.tornebex.smartman.oma.ds.util.ServerChunkedItem;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class SyncContext {

    /**
     * Session phases, starting at PHASE_INIT; setSyncPhase accepts any value and does not enforce
     * an order.
     */
    public enum SyncPhase {
        PHASE_INIT,
        PHASE_CLIENT,
        PHASE_SERVER,
        PHASE_COMPLETED
    };

    /**
     * Marked transient, so it is left out of Java serialization.
     */
    private transient Logger logger = Logger.getLogger(getClass());

    private DeviceDTO device;
    private IdGenerator cmdIdGen;
    private IdGenerator msgIdGen;

    /**
     * Both limits stay 0 until set; this class does not validate them.
     */
    private long maxMsgSize;
    private long maxObjSize;

    private Date syncStart;
    private String authenticatedLoginData = null;

    /**
     * Created in the constructor and never replaced, so it is never null.
     */
    private Map<String, SyncSourceContext> syncSourceContextMap;

    private SyncPhase syncPhase = SyncPhase.PHASE_INIT;

    /**
     *  In case an item is too large, it can be fragmented into multiple packets
     *  of chunks. This variable contains the partially sent item.
     */
    private ServerChunkedItem serverChunkedItem;
    /**
     * False until set.
     */
    private boolean preprocessDone;

    /**
     * The customer-specific server FQDN
     */
    private String customerServerFqdn;
    
    /**
	 * Set with all items that are not synchronized on synchronization request.
	 */
    private Set<String> notSynchronizedItems;
    
    public SyncContext() {
        this(new IdGenerator(), new IdGenerator());
    }

    /**
     * Generators are supplied by the caller; the no-argument constructor passes two new ones.
     */
    public SyncContext(IdGenerator cmdIdGen, IdGenerator msgIdGen) {
        this.cmdIdGen = cmdIdGen;
        this.msgIdGen = msgIdGen;

        this.syncSourceContextMap = new HashMap<String, SyncSourceContext>();
    }

    public DeviceDTO getDevice() {
        return device;
    }

    public void setDevice(DeviceDTO device) {
        this.device = device;
    }

    public IdGenerator getCmdIdGen() {
        return cmdIdGen;
    }

    public void setCmdIdGen(IdGenerator cmdIdGen) {
        this.cmdIdGen = cmdIdGen;
    }

    public IdGenerator getMsgIdGen() {
        return msgIdGen;
    }

    public void setMsgIdGen(IdGenerator msgIdGen) {
        this.msgIdGen = msgIdGen;
    }

    public long getMaxMsgSize() {
        return maxMsgSize;
    }

    public void setMaxMsgSize(long maxMsgSize) {
        this.maxMsgSize = maxMsgSize;
    }

    public long getMaxObjSize() {
        return maxObjSize;
    }

    public void setMaxObjSize(long maxObjSize) {
        this.maxObjSize = maxObjSize;
    }

    /**
     * Returns the live map, so callers add and remove source contexts directly.
     */
    public Map<String, SyncSourceContext> getSyncSourceContextMap() {
        return syncSourceContextMap;
    }

     public SyncPhase getSyncPhase() {
        return syncPhase;
    }

    public void setSyncPhase(SyncPhase syncPhase) {
        // Logs only when the phase actually changes; setting the same phase again is silent.
        if (!this.syncPhase.equals(syncPhase)) {
            logger.info("switching SyncPhase from " + this.syncPhase + " to " + syncPhase);
        }
        this.syncPhase = syncPhase;
    }

    public ServerChunkedItem getServerChunkedItem() {
        return serverChunkedItem;
    }

    public void setServerChunkedItem(ServerChunkedItem serverChunkedItem) {
        this.serverChunkedItem = serverChunkedItem;
    }

    public Date getSyncStart() {
        return syncStart;
    }

    public void setSyncStart(Date syncStart) {
        this.syncStart = syncStart;
    }

    public String getAuthenticatedLoginData() {
        return authenticatedLoginData;
    }

    public void setAuthenticatedLoginData(String authenticatedLoginData) {
        this.authenticatedLoginData = authenticatedLoginData;
    }

    /**
     * Created on first call, so this never returns null; the returned set is the live one that
     * callers fill.
     */
    public Set<String> getNotSynchronizedItems() {
        if (notSynchronizedItems == null) {
            notSynchronizedItems = new HashSet<String>();
        }
        return notSynchronizedItems;
    }

    public boolean isPreprocessDone() {
        return preprocessDone;
    }

    public void setPreprocessDone(boolean value) {
        this.preprocessDone = value;
    }

    public String getCustomerServerFqdn() {
        return customerServerFqdn;
    }

    public void setCustomerServerFqdn(String customerServerFqdn) {
        this.customerServerFqdn = customerServerFqdn;
    }
}
