package mod_vouchers;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.obrarix.ObraRix;
import org.obrarix.items.ItemDefinition;
import org.obrarix.modules.Module;
import org.obrarix.registries.SessionMsgRegistry;
import org.obrarix.storage.DatabaseConnection;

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
        DatabaseConnection conn = ObraRix.getInstance().getDb().getConnMgr().getConnection();
        if (conn == null)
            return null;

        ContentVoucher voucher = null;
        try (PreparedStatement st = conn.getInnerConnection().prepareStatement(
                "SELECT v.credits, i.definition_id FROM vouchers v LEFT JOIN voucher_items i ON i.code = v.code WHERE v.code = ?")) {
            st.setString(1, code);
            ResultSet rs = st.executeQuery();

            while (rs.next()) {
                if (voucher == null)
                    voucher = new ContentVoucher(code, rs.getInt("credits"));

                ItemDefinition definition = ObraRix.getInstance().getItemMgr().getDefinition(rs.getInt("definition_id"));
                if (definition != null)
                    voucher.items.add(definition);
            }
        }
        catch (SQLException ex) {
            ObraRix.getInstance().getLogger().error("mod_vouchers", "Error loading a voucher.", ex);
        }
        finally {
            ObraRix.getInstance().getDb().getConnMgr().releaseConnection(conn);
        }

        return voucher;
    }
}
