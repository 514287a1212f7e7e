package melratec.rusdk.ruinapppurchases.iaputil;

import java.util.HashMap;
import java.util.Map;

/**
 * The products listed and the purchases owned, as one inventory query found them.
 */
public class Inventory
{
	Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();
	Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

	public Map<String, SkuDetails> getSkuMap()
	{
		return mSkuMap;
	}

	public boolean hasPurchase(String sku)
	{
		return mPurchaseMap.containsKey(sku);
	}
}
