package mod_vouchers;

import java.util.ArrayList;
import java.util.List;

import org.obrarix.ObraRix;
import org.obrarix.items.ItemDefinition;

/**
 * A row of vouchers: the credits it gives and the furniture of its voucher_items rows.
 */
public final class ContentVoucher {
    public final String code;
    public final int credits;
    public final List<ItemDefinition> items = new ArrayList<>();

    ContentVoucher(String code, int credits) {
        this.code = code;
        this.credits = credits;
    }

    /**
     * Uses the voucher up; false when it is already gone, so a code redeems only once.
     */
    public boolean redeem() {
        if (ObraRix.getInstance().getDb().executePrepared(false, "DELETE FROM vouchers WHERE code = ?", code) != 1)
            return false;

        ObraRix.getInstance().getDb().executePrepared(false, "DELETE FROM voucher_items WHERE code = ?", code);
        return true;
    }
}
