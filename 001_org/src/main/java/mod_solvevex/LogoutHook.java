/*
 * At logout, writes the session's badge inventory back to storage, but only when one is present
 * and flagged as needing a save.
 */
package mod_solvevex;

import org.obrarix.modules.ModuleEventListener;
import org.obrarix.modules.ModuleResource;

/**
 * Saves the session's badges when they changed.
 */
public final class LogoutHook implements ModuleEventListener
{

@Override
public void handle(ModuleResource source, Object args)
{
    BadgeInventory badges = source.get("badges");
    
    if (badges != null && badges.requiresSave())
        badges.save();
}

}
