/*
 * Module that fills the achievement cache on load, then registers GetAchievementsHandler for
 * session message id 370, and removes that registration on unload.
 */
package mod_achievements;

import org.obrarix.modules.Module;
import org.obrarix.registries.SessionMsgRegistry;

/**
 * Enables in-game achievements.
 */
public final class mod_achievements extends Module
{

public mod_achievements()
{
    super("1.0", "Enables support for in-game achievements.", "Sam 'Sample'",
          "http://modules.example/teldavex/");
}

@Override
public boolean onLoad()
{
    AchievementManager.reload();
    SessionMsgRegistry.register(370, new GetAchievementsHandler());
    return true;
}

@Override
public void onUnload()
{
    SessionMsgRegistry.unregister(370);
}

}
