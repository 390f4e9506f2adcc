package org.obrarix.items;

public class GiftInfo
{
	public int itemId;
	public int productId;
	public String customData;
	
	public void delete()
	{
		ItemManager.execute(false, "DELETE FROM item_giftinfo WHERE item_id = ?", itemId);
	}
}
