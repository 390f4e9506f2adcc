/*
 * Gift data for one item, as filled by ItemManager.getGiftInfoForItem. delete removes its
 * item_giftinfo row by item id.
 */
package org.obrarix.items;

import org.obrarix.ObraRix;

public class GiftInfo
{
	public int itemId;
	public int productId;
	public String customData;
	
	public void delete()
	{
		ObraRix.getInstance().getDb().executePrepared(false, "DELETE FROM item_giftinfo WHERE item_id = ?", itemId);
	}
}
