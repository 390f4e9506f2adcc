/*
 * Binds eight remote command names to handler objects on load and removes the same names on
 * unload.
 */
package mod_peltelio;

import org.obrarix.modules.Module;
import org.obrarix.registries.RemoteCmdRegistry;

public final class mod_peltelio extends Module {
    public mod_peltelio() {
        super("1.0", "Contains the core remotecommands of ObraRix.",
                "Alex Sample", "http://modules.example/peltelio/");
    }

    @Override
    public boolean onLoad() {
        // The name string is the registry key. Adding a command needs a matching unregister line
        // with the identical string.
        RemoteCmdRegistry.register("SHUTDOWN", new ShutdownHandler());
        RemoteCmdRegistry.register("SERVCAST", new ServcastHandler());
        RemoteCmdRegistry.register("ALERT", new UserAlertHandler());
        RemoteCmdRegistry.register("KICK", new UserKickHandler());
        RemoteCmdRegistry.register("USERBALANCE", new UserBalanceUpdateHandler());
        RemoteCmdRegistry.register("INVENTORY", new UserInventoryUpdateHandler());
        RemoteCmdRegistry.register("ROOMALERT", new RoomAlertHandler());
        RemoteCmdRegistry.register("ROOMKICK", new RoomKickHandler());
        return true;
    }

    @Override
    public void onUnload() {
        // Each name registered in onLoad is unregistered here.
        RemoteCmdRegistry.unregister("SHUTDOWN");
        RemoteCmdRegistry.unregister("SERVCAST");
        RemoteCmdRegistry.unregister("ALERT");
        RemoteCmdRegistry.unregister("KICK");
        RemoteCmdRegistry.unregister("USERBALANCE");
        RemoteCmdRegistry.unregister("INVENTORY");
        RemoteCmdRegistry.unregister("ROOMALERT");
        RemoteCmdRegistry.unregister("ROOMKICK");
    }
}
