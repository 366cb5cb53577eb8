/*
 * Wraps one content provider authority string, as SyncProvider.reset takes it.
 */
package de.mirorix.sync;

public class ProviderAuthority {

	private final String authority;

	public ProviderAuthority(String authority) {
		this.authority = authority;
	}

	public String getAuthority() {
		return authority;
	}
}
