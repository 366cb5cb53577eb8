package de.mirorix.sync;

/**
 * A record kept by a content provider and synchronized with the web
 */
public class SyncRecord {

	private String localId;
	private String webId;
	private String syncState;

	public String getLocalId() {
		return localId;
	}

	public void setLocalId(String localId) {
		this.localId = localId;
	}

	public String getWebId() {
		return webId;
	}

	public void setWebId(String webId) {
		this.webId = webId;
	}

	public String getSyncState() {
		return syncState;
	}

	public void setSyncState(String syncState) {
		this.syncState = syncState;
	}
}
