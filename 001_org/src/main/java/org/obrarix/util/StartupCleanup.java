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
		ObraRix.getInstance().getLogger().info("StartupCleanup", "Reset the user counts of rooms.");
	}
}
