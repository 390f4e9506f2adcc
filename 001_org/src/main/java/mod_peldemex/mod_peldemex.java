/*
 * Maps message 183 to RedeemExchangeFurniHandler, so exchange furniture can be redeemed for
 * credits only while this module is loaded.
 */
package mod_peldemex;

import org.obrarix.modules.Module;
import org.obrarix.registries.SessionMsgRegistry;

public final class mod_peldemex extends Module {
    public mod_peldemex() {
        super("1.0", "Enables support for Exchange Furni, furniture items " +
                "that can be redeemed to credits.", "Alex Sample",
                "http://habbo.example/peldemex/");
    }

    @Override
    public boolean onLoad() {
        SessionMsgRegistry.register(183, new RedeemExchangeFurniHandler());
        return true;
    }

    @Override
    public void onUnload() {
        SessionMsgRegistry.unregister(183);
    }
}
