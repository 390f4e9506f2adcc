package mod_vouchers;

import org.obrarix.modules.Module;
import org.obrarix.registries.SessionMsgRegistry;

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

    public static ContentVoucher getVoucher(String code) {
        return null;
    }
}
