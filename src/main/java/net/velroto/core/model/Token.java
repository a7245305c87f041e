package net.velroto.core.model;

import java.util.UUID;

/**
 * Caller's credentials: the JWT sent as Authorization, and the session whose uuid prefixes temp files.
 */
public class Token {

	private String jwttoken;
	private UUID sessionuuid;

	public String getJwttoken() {
		return jwttoken;
	}

	public void setJwttoken(String jwttoken) {
		this.jwttoken = jwttoken;
	}

	public UUID getSessionuuid() {
		return sessionuuid;
	}

	public void setSessionuuid(UUID sessionuuid) {
		this.sessionuuid = sessionuuid;
	}

}
