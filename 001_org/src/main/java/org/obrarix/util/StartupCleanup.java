package org.obrarix.util;

import org.obrarix.ObraRix;

/**
 * Resets state that an earlier run (for example a crash) may have left in the database.
 */
public final class StartupCleanup
{
	private StartupCleanup() {}
	
	public static void cleanup()
	{
		// No room instance runs at start, so no room holds users.
		ObraRix.getInstance().getDb().execute("UPDATE rooms SET users_now=0");
		// Room events last while their room is in use.
		ObraRix.getInstance().getDb().execute("DELETE FROM room_events");
		ObraRix.getInstance().getLogger().info("StartupCleanup", "Reset the user counts and events of rooms.");
	}
}
