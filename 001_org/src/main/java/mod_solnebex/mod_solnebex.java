/*
 * Registers GetWardrobeHandler under session message id 375 and SaveWardrobeHandler under 376 when
 * the module loads, and unregisters both ids on unload.
 */
package mod_solnebex;

import org.obrarix.modules.Module;
import org.obrarix.registries.SessionMsgRegistry;

public final class mod_solnebex extends Module {
    public mod_solnebex() {
        super("1.0", "Enables support for the avatar appearance wardrobe for users.", "Alex 'Sample'", "http://modules.example/solnebex/");
    }

    @Override
    public boolean onLoad() {
        SessionMsgRegistry.register(375, new GetWardrobeHandler());
        SessionMsgRegistry.register(376, new SaveWardrobeHandler());
        return true;
    }

    @Override
    public void onUnload() {
        // The ids here must match the ones passed to register in onLoad.
        SessionMsgRegistry.unregister(375);
        SessionMsgRegistry.unregister(376);
    }
}
