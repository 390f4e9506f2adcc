package mod_solvelin;

import org.obrarix.modules.Module;
import org.obrarix.registries.SessionMsgRegistry;

/**
 * <p>Habbo Marketplace implementation.</p>
 */
public final class mod_solvelin extends Module {

    /**
     * <p>Default constructor that sets up the meta-data for this module.</p>
     */
    public mod_solvelin() {
        super("1.0", "Enables support for the in-game furniture marketplace.", "Jane Doe", "http://modules.example/solvelin/");
    }

    /**
     * <p>Override to add custom module load events.</p>
     *
     * @return if the module was loaded successfully.
     */
    @Override
    public boolean onLoad() {
        // register needed message handlers:
        SessionMsgRegistry.register(3010, new MarketplacePostItemHandler());
        // Each id registered here needs a matching unregister in onUnload. Otherwise the handler
        // stays bound after the module unloads.
        SessionMsgRegistry.register(3012, new MarketplaceCanSellHandler());
        SessionMsgRegistry.register(3014, new MarketplacePurchaseHandler());
        SessionMsgRegistry.register(3015, new MarketplaceTakeBackHandler());
        SessionMsgRegistry.register(3016, new MarketplaceClaimCreditsHandler());
        SessionMsgRegistry.register(3018, new MarketplaceGetOffersHandler());
        SessionMsgRegistry.register(3019, new MarketplaceGetOwnOffersHandler());

        // Returns true unconditionally; none of the register calls above are checked.
        return true;
    }

    /**
     * <p>Override to add custom module unload events.</p>
     */
    @Override
    public void onUnload() {
        // un-register all message handlers:
        SessionMsgRegistry.unregister(3010);
        // Keep this list identical to the ids registered in onLoad, in any order.
        SessionMsgRegistry.unregister(3012);
        SessionMsgRegistry.unregister(3014);
        SessionMsgRegistry.unregister(3015);
        SessionMsgRegistry.unregister(3016);
        SessionMsgRegistry.unregister(3018);
        SessionMsgRegistry.unregister(3019);
    }
}
