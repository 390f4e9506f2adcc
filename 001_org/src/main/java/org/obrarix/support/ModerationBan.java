package org.obrarix.support;

import java.sql.Timestamp;

/**
 * A hotel ban of a user (table moderation_bans); message is shown to the user at login.
 */
public class ModerationBan
{
	public int id;
	public int userId;
	public int issuerId;
	public String message;
	/**
	 * null for a ban that never expires
	 */
	public Timestamp expires;
}
