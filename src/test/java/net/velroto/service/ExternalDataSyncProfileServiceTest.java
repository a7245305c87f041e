/*
 * Checks that ExternalDataSyncProfileService reads lists from the backend. All profiles come from
 * /v2.0/rest/externaldatasyncprofile, and a profile's pulled customers come from that path plus
 * /<uuid>/pull. Each list is parsed from a JSON array.
 */
package net.velroto.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.UUID;

import net.velroto.core.model.ExternalDataSyncProfile;
import net.velroto.core.model.Party;
import net.velroto.core.model.Token;

import org.junit.jupiter.api.Test;

class ExternalDataSyncProfileServiceTest {

	@Test
	void getAllReadsTheProfiles() throws Exception {
		ExternalDataSyncProfileService profiles = TestBackend.service(ExternalDataSyncProfileService.class);
		UUID profileuuid = UUID.randomUUID();
		TestBackend.answer("/v2.0/rest/externaldatasyncprofile", 200, "[{\"externaldatasyncprofileuuid\":\"" + profileuuid + "\"}]");
		Token token = TestBackend.token();

		List<ExternalDataSyncProfile> all = profiles.getAll(token);

		assertEquals(profileuuid, all.get(0).getExternaldatasyncprofileuuid());
		// The JWT goes into the Authorization header unchanged.
		assertEquals(token.getJwttoken(), TestBackend.requests.get(0).authorization());
	}

	@Test
	void getCustomerDataSyncPullReadsTheProfilesParties() throws Exception {
		ExternalDataSyncProfileService profiles = TestBackend.service(ExternalDataSyncProfileService.class);
		UUID profileuuid = UUID.randomUUID();
		UUID partyuuid = UUID.randomUUID();
		// The pull path is the profile uuid followed by /pull. Each array element maps to a Party
		// through its partyuuid field.
		TestBackend.answer("/v2.0/rest/externaldatasyncprofile/" + profileuuid + "/pull", 200, "[{\"partyuuid\":\"" + partyuuid + "\"}]");

		List<Party> parties = profiles.getCustomerDataSyncPull(TestBackend.token(), profileuuid);

		assertEquals(1, parties.size());
		assertEquals(partyuuid, parties.get(0).getPartyuuid());
	}

}
