package net.velroto.core.model;

import java.util.UUID;

/**
 * An external data sync profile, identified by its uuid.
 */
public class ExternalDataSyncProfile {

	private UUID externaldatasyncprofileuuid;

	public UUID getExternaldatasyncprofileuuid() {
		return externaldatasyncprofileuuid;
	}

	public void setExternaldatasyncprofileuuid(UUID externaldatasyncprofileuuid) {
		this.externaldatasyncprofileuuid = externaldatasyncprofileuuid;
	}

}
