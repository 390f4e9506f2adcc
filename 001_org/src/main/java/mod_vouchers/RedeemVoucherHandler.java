/*
 * Redeems a voucher code sent by the client. The code is filtered, trimmed and looked up, and the
 * voucher is deleted from storage before any reward is given. If that delete fails, the error
 * reply is sent instead. On success the user's credits are raised and saved. Then each furniture
 * definition becomes a new item, and its name is appended to the reply.
 */
package mod_vouchers;

import org.obrarix.ObraRix;
import org.obrarix.items.Item;
import org.obrarix.items.ItemDefinition;
import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.sessions.EServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.users.User;
import org.obrarix.util.SecurityUtil;

/**
 * Request: the code. Gives the voucher's credits and furniture once; VoucherRedeemOk lists the
 * furniture names. An unknown or used code gets VoucherRedeemError "1".
 */
public class RedeemVoucherHandler implements SessionMessageHandler {
    public void handle(Session session, ClientMessage request, ServerMessage response) {
        // Filtering runs before trimming, so whitespace left over after filtering is still
        // stripped.
        ContentVoucher voucher = mod_vouchers.getVoucher(SecurityUtil.filterStr(request.readStr()).trim());

        if (voucher == null || !voucher.redeem()) {
            response.init(EServerMessage.VoucherRedeemError);
            response.appendStr("1");
            session.send(response);
            return;
        }

        User user = session.getUser();
        // A voucher with zero or negative credits skips the credit save and the balance message.
        if (voucher.credits > 0) {
            user.credits += voucher.credits;
            user.saveCreditsAndPixels();
            session.sendCreditBalance();
        }

        response.init(EServerMessage.VoucherRedeemOk);
        // The reply has no count; it is the names one after another, one per definition, repeats
        // included.
        for (ItemDefinition definition : voucher.items) {
            Item item = definition.newInstance();
            item.ownerId = user.id;

            // Only an item whose insert yields an id is added to the inventory, and the inventory
            // update is sent to the owner.
            if (ObraRix.getInstance().getItemMgr().storeItem(item))
                session.getItemInventory().addItem(item, true);

            response.appendStr(definition.name);
        }
        session.send(response);
    }
}
