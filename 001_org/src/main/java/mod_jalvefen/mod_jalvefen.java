/*
 * Binds the "VendingMachine" item implementation name to VendingMachineItem while the module is
 * loaded.
 */
package mod_jalvefen;

import org.obrarix.modules.Module;
import org.obrarix.registries.ItemImplRegistry;

public final class mod_jalvefen extends Module {
    public mod_jalvefen() {
        super("1.0", "Enables support for vending machine items.", "Alex 'Sample'", "http://modules.example/jalvefen/");
    }

    @Override
    public boolean onLoad() {
        // The key must match the one removed in onUnload.
        ItemImplRegistry.register("VendingMachine", VendingMachineItem.class);
        // Loading always reports success.
        return true;
    }

    @Override
    public void onUnload() {
        ItemImplRegistry.unregister("VendingMachine");
    }
}
