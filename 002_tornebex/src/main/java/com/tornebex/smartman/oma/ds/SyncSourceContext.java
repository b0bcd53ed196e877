package com.tornebex.smartman.oma.ds;

import com.tornebex.smartman.data.dao.OmaDsSyncSourceDTO;
import com.tornebex.smartman.oma.ds.synchandler.SyncDb;
import com.tornebex.smartman.oma.ds.util.ClientChunkedItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Context to keep track of variables and processed stuff for a sync source
 */

public class SyncSourceContext {

	/**
	 *  syncDb
	 */
	private SyncDb syncDb;

	/**
	 * the LocURI of the target
	 */
	private String serverLocUri;

	/**
	 * the LocURI of the source
	 */
	private String clientLocUri;

	/**
	 * the selected SyncMode
	 */
	private Integer syncMode;

	/**
	 * the time the last sync-session was started
	 */
	private Date syncStart;

	/**
	 * the time the last sync-session was ended
	 */
	private Date syncEnd;

	/**
	 * the client's new anchor
	 */
	private String nextClientAnchor;

	/**
	 * the server's new anchor
	 */
	private String nextServerAnchor;

	/**
	 * the related dto
	 */
	private OmaDsSyncSourceDTO dto;

	/**
	 * client filenames
	 */
	private Set<String> clientFiles = new HashSet<String>();

	/**
	 * Null until a setter assigns it, because no default is given.
	 */
	private ClientChunkedItem clientChunkedItem;

	/**
	 * Created with the context and never replaced. Callers fill it through the getter, which hands
	 * out this same list.
	 */
	private ArrayList<SyncDb.SyncDbEntry> filesToUpdateOnClient = new ArrayList<SyncDb.SyncDbEntry>();

	/**
	 * AlertCommandHandler sets this for sync sources listed as one-way client-to-server. It
	 * defaults to false.
	 */
	private boolean clientToServerOnly;

	/**
	 * All fields start null, false or as empty collections. AlertCommandHandler.matchAnchor fills
	 * the dto, both LocURIs, the next client anchor and the start time.
	 */
	public SyncSourceContext() {
	}

	public SyncDb getSyncDb() {
		return syncDb;
	}

	public void setSyncDb(SyncDb syncDb) {
		this.syncDb = syncDb;
	}

	/**
	 * @return the serverLocUri
	 */
	public String getServerLocUri() {
		return serverLocUri;
	}

	/**
	 * @param serverLocUri
	 *            the serverLocUri to set
	 */
	public void setServerLocUri(String serverLocUri) {
		this.serverLocUri = serverLocUri;
	}

	/**
	 * @return the clientLocUri
	 */
	public String getClientLocUri() {
		return clientLocUri;
	}

	/**
	 * @param clientLocUri
	 *            the clientLocUri to set
	 */
	public void setClientLocUri(String clientLocUri) {
		this.clientLocUri = clientLocUri;
	}

	/**
	 * @return the syncMode
	 */
	public Integer getSyncMode() {
		// Null until AlertCommandHandler.createServerSyncInit stores the alerted mode, which is
		// 200 or 201.
		return syncMode;
	}

	/**
	 * @param syncMode
	 *            the syncMode to set
	 */
	public void setSyncMode(Integer syncMode) {
		this.syncMode = syncMode;
	}

	/**
	 * @return the syncStart
	 */
	public Date getSyncStart() {
		return syncStart;
	}

	/**
	 * @param syncStart
	 *            the syncStart to set
	 */
	public void setSyncStart(Date syncStart) {
		this.syncStart = syncStart;
	}

	/**
	 * @return the syncEnd
	 */
	public Date getSyncEnd() {
		return syncEnd;
	}

	/**
	 * @param syncEnd
	 *            the syncEnd to set
	 */
	public void setSyncEnd(Date syncEnd) {
		this.syncEnd = syncEnd;
	}

	/**
	 * @return the nextClientAnchor
	 */
	public String getNextClientAnchor() {
		return nextClientAnchor;
	}

	/**
	 * @param nextClientAnchor
	 *            the nextClientAnchor to set
	 */
	public void setNextClientAnchor(String nextClientAnchor) {
		this.nextClientAnchor = nextClientAnchor;
	}

	/**
	 * @return the nextServerAnchor
	 */
	public String getNextServerAnchor() {
		// AlertCommandHandler stores the current time in milliseconds here, as a decimal string.
		return nextServerAnchor;
	}

	/**
	 * @param nextServerAnchor
	 *            the nextServerAnchor to set
	 */
	public void setNextServerAnchor(String nextServerAnchor) {
		this.nextServerAnchor = nextServerAnchor;
	}

	/**
	 * @return the dto
	 */
	public OmaDsSyncSourceDTO getDto() {
		return dto;
	}

	/**
	 * @param dto
	 *            the dto to set
	 */
	public void setDto(OmaDsSyncSourceDTO dto) {
		this.dto = dto;
	}

	/**
	 * @return the clientFiles
	 */
	public Set<String> getClientFiles() {
		// Returns the set itself, not a copy. There is no setter, so names are added and removed
		// through this reference.
		return clientFiles;
	}

	/**
	 * @return the clientChunkedItem
	 */
	public ClientChunkedItem getClientChunkedItem() {
		return clientChunkedItem;
	}

	/**
	 * @param clientChunkedItem
	 *            the clientChunkedItem to set
	 */
	public void setClientChunkedItem(ClientChunkedItem clientChunkedItem) {
		this.clientChunkedItem = clientChunkedItem;
	}

	/**
	 * @return the filesToUpdateOnClient
	 */
	public ArrayList<SyncDb.SyncDbEntry> getFilesToUpdateOnClient() {
		return filesToUpdateOnClient;
	}

	public boolean isClientToServerOnly() {
		return clientToServerOnly;
	}

	public void setClientToServerOnly(boolean clientToServerOnly) {
		this.clientToServerOnly = clientToServerOnly;
	}
}
