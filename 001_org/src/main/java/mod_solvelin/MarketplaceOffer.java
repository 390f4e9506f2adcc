package mod_solvelin;

import java.util.ArrayList;
import java.util.List;

import org.obrarix.ObraRix;
import org.obrarix.items.ItemDefinition;
import org.obrarix.net.messages.SerializableObject;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.storage.DatabaseResult;

/**
 * A row of marketplace_offers. price is what the buyer pays, credits what the seller claims.
 */
final class MarketplaceOffer implements SerializableObject {
    static final int OPEN = 1;
    static final int SOLD = 2;

    int id;
    int itemId;
    int userId;
    int price;
    int credits;
    int state;
    int definitionId;

    /**
     * The asked credits plus the commission (marketplace.commission percent, rounded up).
     */
    static int priceFor(int credits) {
        int commission = ObraRix.getInstance().getProperties().getInt("marketplace.commission", 1);
        return credits + (credits * commission + 99) / 100;
    }

    /**
     * The offers matching where (SQL after WHERE over o = offer, i = item, d = definition).
     */
    static List<MarketplaceOffer> load(String where, Object... params) {
        List<MarketplaceOffer> offers = new ArrayList<>();
        DatabaseResult result = ObraRix.getInstance().getDb().query("SELECT o.*, i.definition_id FROM marketplace_offers o "
                + "LEFT JOIN items i ON i.id = o.item_id LEFT JOIN item_definitions d ON d.id = i.definition_id WHERE " + where, params);
        while (result.row()) {
            MarketplaceOffer offer = new MarketplaceOffer();
            offer.id = result.getInt("id");
            offer.itemId = result.getInt("item_id");
            offer.userId = result.getInt("user_id");
            offer.price = result.getInt("price");
            offer.credits = result.getInt("credits");
            offer.state = result.getInt("state");
            offer.definitionId = result.getInt("definition_id");
            offers.add(offer);
        }
        result.release();

        return offers;
    }

    /**
     * Offer id, state, item type (1 floor, 2 wall), definition id, price.
     */
    public void serialize(ServerMessage msg) {
        ItemDefinition definition = ObraRix.getInstance().getItemMgr().getDefinition(definitionId);
        msg.appendInt(id);
        msg.appendInt(state);
        msg.appendInt(definition != null && definition.is('S') ? 1 : 2);
        msg.appendInt(definitionId);
        msg.appendInt(price);
    }
}
