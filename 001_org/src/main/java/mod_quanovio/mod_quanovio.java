/*
 * Binds the "Dice" and "SpinningBottle" item types and messages 76 (throw) and 77 (close) on load,
 * and removes all four on unload.
 */
package mod_quanovio;

import org.obrarix.modules.Module;
import org.obrarix.registries.ItemImplRegistry;
import org.obrarix.registries.SessionMsgRegistry;

/**
 * Module that registers the dice and spinning bottle item
 * implementations and their message handlers.
 */
public final class mod_quanovio extends Module {
    public mod_quanovio() {
        super("1.0", "Enables support for dice furniture items, including " +
                "the spinning bottle.", "Alex Sample", "http://habbo.example/quanovio/");
    }

    @Override
    public boolean onLoad() {
        // SpinningBottleItem extends DiceItem, so both share rolling and timing. Only randomValue
        // differs: 1 to 6 for dice, 0 to 7 for the bottle.
        ItemImplRegistry.register("Dice", DiceItem.class);
        ItemImplRegistry.register("SpinningBottle", SpinningBottleItem.class);

        SessionMsgRegistry.register(76, new ThrowDiceHandler());
        SessionMsgRegistry.register(77, new CloseDiceHandler());
        return true;
    }

    @Override
    public void onUnload() {
        ItemImplRegistry.unregister("Dice");
        ItemImplRegistry.unregister("SpinningBottle");

        SessionMsgRegistry.unregister(76);
        SessionMsgRegistry.unregister(77);
    }
}
