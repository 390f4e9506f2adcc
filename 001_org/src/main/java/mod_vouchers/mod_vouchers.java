/*
 * Registers a voucher redeem handler for session message 129 while the module is loaded and
 * unregisters it on unload. getVoucher builds a voucher from the database: it carries the credits
 * from its first row and collects the item definitions found across all rows.
 */
package mod_vouchers;

import org.obrarix.ObraRix;
import org.obrarix.items.ItemDefinition;
import org.obrarix.modules.Module;
import org.obrarix.registries.SessionMsgRegistry;
import org.obrarix.storage.DatabaseResult;

/**
 * Module that wires the voucher redeem handler into session message handling.
 */
public final class mod_vouchers extends Module {
    public mod_vouchers() {
        super("1.0", "Enables support for in-game content voucher codes and redeeming.", "Alex 'Sample'", "http://modules.example/dorrobex/");
    }

    @Override
    public boolean onLoad() {
        // onUnload must unregister this same message id.
        SessionMsgRegistry.register(129, new RedeemVoucherHandler());
        return true;
    }

    @Override
    public void onUnload() {
        SessionMsgRegistry.unregister(129);
    }

    /**
     * The unused voucher with this code, or null.
     */
    public static ContentVoucher getVoucher(String code) {
        ContentVoucher voucher = null;
        // The left join gives one row per linked item, so a code with two items yields two rows,
        // each repeating the credits.
        DatabaseResult result = ObraRix.getInstance().getDb().query(
                "SELECT v.credits, i.definition_id FROM vouchers v LEFT JOIN voucher_items i ON i.code = v.code WHERE v.code = ?", code);
        while (result.row()) {
            // Only the first row creates the voucher; later rows just add items.
            if (voucher == null)
                voucher = new ContentVoucher(code, result.getInt("credits"));

            ItemDefinition definition = ObraRix.getInstance().getItemMgr().getDefinition(result.getInt("definition_id"));
            // Unknown definition ids are skipped, so the voucher may hold fewer items than rows.
            if (definition != null)
                voucher.items.add(definition);
        }
        result.release();

        // Stays null when no row matches the code.
        return voucher;
    }
}
