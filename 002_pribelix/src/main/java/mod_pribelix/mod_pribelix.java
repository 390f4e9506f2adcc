/*
 * Module whose load registers the about, stats and help chat commands in ChatCmdRegistry and whose
 * unload removes the same three names.
 */
package mod_pribelix;

import org.obrarix.modules.Module;
import org.obrarix.registries.ChatCmdRegistry;

public final class mod_pribelix extends Module {
    public mod_pribelix() {
        super("1.0", "Contains the core chatcommands of ObraRix.", "Jan 'Jano'", "http://modules.project.example/pribelix/");
    }

    public boolean onLoad() {
        // Registration of our chatcommands, they are pretty obvious.
        ChatCmdRegistry.register("about", new AboutCommandHandler( ));
        ChatCmdRegistry.register("stats", new StatsCommandHandler( ));
        ChatCmdRegistry.register("help", new HelpCommandHandler( ));

        return true;
    }

    /**
     * Commands are removed by name, so each name here has to match the one registered in onLoad
     * for that handler to go away.
     */
    public void onUnload( ) {
        // Unregister our chatcommands
        ChatCmdRegistry.unregister("about");
        ChatCmdRegistry.unregister("stats");
        ChatCmdRegistry.unregister("help");
    }
}
