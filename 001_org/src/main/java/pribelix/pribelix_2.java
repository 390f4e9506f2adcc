package pribelix;

import org.obrarix.modules.Module;
import org.obrarix.registries.ChatCmdRegistry;

/**
 * Contains the core chat command set of ObraRix.
 */
public final class pribelix_2 extends Module
{

public pribelix_2()
{
    super("1.0", "Contains the core chatcommands of ObraRix.", "Sam 'Sample'",
          "http://project.example/pribelix/");
}

@Override
public boolean onLoad()
{
    // Names are registered without the leading colon, which the help list adds. Each name must
    // also be unregistered in onUnload.
    ChatCmdRegistry.register("about", new AboutCommandHandler());
    ChatCmdRegistry.register("stats", new StatsCommandHandler());
    ChatCmdRegistry.register("help", new HelpCommandHandler());
    return true;
}

@Override
public void onUnload()
{
    ChatCmdRegistry.unregister("about");
    ChatCmdRegistry.unregister("stats");
    ChatCmdRegistry.unregister("help");
}

}
