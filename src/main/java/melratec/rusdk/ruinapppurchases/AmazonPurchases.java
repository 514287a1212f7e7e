/*
 * Registers itself as the Amazon Appstore purchasing listener and turns each Amazon response into
 * a call on GamePurchases. Requests are asynchronous and chain through the callbacks. Each resume
 * asks for user data. A successful user-data reply stores the user and marketplace, then asks for
 * product data on the configured SKUs, and each product's title and price are reported back.
 * Purchase replies report one SKU, while purchase updates report ownership per receipt, page by
 * page, and then signal that the inventory is finished. A refresh sets a flag so that the next
 * successful updates reply first marks every configured SKU as not owned.
 */
package melratec.rusdk.ruinapppurchases;

import android.app.Activity;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

/**
 * Amazon Appstore in-app purchasing, forwarding results to GamePurchases.
 */
public class AmazonPurchases implements PurchasingListener {
	
	private static final String TAG = "RuAppAmazonPurchases";
	private static final Logger LOGGER = Logger.getLogger(TAG);

	/** currentUserId is the user ID for the currently active session. */
	private String currentUserId = null;
	/**
	 * currentMarketplace is the Amazon Appstore that served
	 * the current session.
	 */
	private String currentMarketplace = null;
	/**
	 * SKUs sent for product data after each successful user-data reply and reset to not owned on a
	 * refresh; when null, no product-data request is made.
	 */
	private List<String> skusToAlwaysFind = null;
	
	private GamePurchases m_gp = null;
	/**
	 * Set by AttemptRefreshPurchaseList and cleared by the first successful purchase-updates
	 * reply, so the reset happens once per refresh and not on every page.
	 */
	private boolean m_bResetPurchasesOnUpdate = false;

	public AmazonPurchases(Activity act, List<String> skusToAlwaysFind, GamePurchases gp) {
		super();
		
		m_gp = gp;
		
		this.skusToAlwaysFind = skusToAlwaysFind;
		// Registering before any PurchasingService request is what routes the replies to the
		// callbacks below.
		PurchasingService.registerListener(act, this);
		LOGGER.info("sandbox mode is:"+PurchasingService.IS_SANDBOX_MODE);

	}
	
	public boolean GetIsAmazonLiveStore()
	{
		// True only when the service is not in sandbox mode.
		return(!PurchasingService.IS_SANDBOX_MODE);
	}
	
	/**
	 * Starts an Amazon purchase for the given SKU.
	 */
	public void AttemptPurchase(String sku) {
		PurchasingService.purchase(sku);
	}

	/**
	 * Call getPurchaseUpdates to obtain the latest set of data so that the
	 * application can render the current state of receipt data.
	 */
	public void AttemptRefreshPurchaseList() {
		
		// Set before the request is made so that the reply, which arrives later, sees the flag.
		m_bResetPurchasesOnUpdate = true;
		// Passing true asks for the full receipt history rather than only the changes since the
		// last call.
		PurchasingService.getPurchaseUpdates(true);
	}

	public void onActivityStart() {
		
	}
	
	public void onActivityResume() {
		// Asking on every resume also re-runs the product-data lookup, because that lookup starts
		// from a successful user-data reply.
		PurchasingService.getUserData();
	}
	
	public void onActivityStop() {
		
	}
	
	public void onActivityDestroy() {
		
	}
	
	
	
	/* (non-Javadoc)
	 * @see com.amazon.device.iap.PurchasingListener#onUserDataResponse(com.amazon.device.iap.model.UserDataResponse)
	 */
	@Override
	public void onUserDataResponse(UserDataResponse response) {
		final UserDataResponse.RequestStatus status = response.getRequestStatus();

		switch (status) {
		case SUCCESSFUL:
			currentUserId = response.getUserData().getUserId();
			currentMarketplace = response.getUserData().getMarketplace();

			if (skusToAlwaysFind != null)
			{
				LOGGER.info("Validating SKUs with Amazon");
				// Copied into a set because getProductData takes a Set; duplicate SKUs collapse
				// into one entry.
				final Set<String> productSkus = new HashSet<String>();
				for(int i = 0; i < skusToAlwaysFind.size(); i++)
				{
					productSkus.add(skusToAlwaysFind.get(i));
				}
				
				PurchasingService.getProductData(productSkus);
			}
			break;
		default:
			break;
		}

	}
	
	/* (non-Javadoc)
	 * @see com.amazon.device.iap.PurchasingListener#onProductDataResponse(com.amazon.device.iap.model.ProductDataResponse)
	 */
	@Override
	public void onProductDataResponse(final ProductDataResponse response) {
		final ProductDataResponse.RequestStatus status = response.getRequestStatus();

		switch (status) {
		case SUCCESSFUL:

			// Unavailable SKUs are only logged and get no callback.
			for (final String productSku : response.getUnavailableSkus()) {
				LOGGER.info("Unavailable SKU:" + productSku);
			}

			final Map<String, Product> products = response.getProductData();
			for (final String key : products.keySet()) {
				final Product product = products.get(key);
				
				// Line breaks are replaced with spaces so the price is one line, for example
				// "1,99\n€" becomes "1,99 €"; only the SKU, title and price are passed, with no
				// ownership flag.
				String price = product.getPrice().toString();
				price = price.replace("\n", " ");
				price = price.replace("\r", " ");
				m_gp.CallOnInAppPurchaseUpdateInventoryItemLeavePurchase(product.getSku(), product.getTitle(), price);
				
			}
			break;
		case FAILED:
			LOGGER.info("ProductDataRequestStatus: FAILED");
			break;
		default:
			break;
		}

	}
	
	/* (non-Javadoc)
	 * @see com.amazon.device.iap.PurchasingListener#onPurchaseResponse(com.amazon.device.iap.model.PurchaseResponse)
	 */
	@Override
	public void onPurchaseResponse(final PurchaseResponse response) {
		final PurchaseResponse.RequestStatus status = response.getRequestStatus();

		switch (status) {
		// Falls through to SUCCESSFUL, so an already-owned SKU is reported from its receipt in the
		// same way; every other status produces no callback.
		case ALREADY_PURCHASED:
			
		case SUCCESSFUL: {
			LOGGER.info("onPurchaseResponse SUCCESSFUL/ALREADY_PURCHASED");
			final Receipt receipt = response.getReceipt();
			// A canceled receipt is reported as not purchased.
			m_gp.CallOnInAppPurchaseResult(!receipt.isCanceled(), receipt.getSku());
			break;
		}
		default:
			break;
		}

	}

	/* (non-Javadoc)
	 * @see com.amazon.device.iap.PurchasingListener#onPurchaseUpdatesResponse(com.amazon.device.iap.model.PurchaseUpdatesResponse)
	 */
	@Override
	public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse response) {
		final PurchaseUpdatesResponse.RequestStatus status = response.getRequestStatus();

		switch (status) {
		case SUCCESSFUL:
			
			// All configured SKUs are cleared first so that any SKU with no receipt in this reply
			// ends up as not owned.
			if (m_bResetPurchasesOnUpdate)
			{
				LOGGER.info("Resetting purchase info, and then re-updating from the server!");
				for(int i = 0; i < skusToAlwaysFind.size(); i++)
				{
					m_gp.CallOnInAppPurchaseUpdate(false, skusToAlwaysFind.get(i));
				}
				m_bResetPurchasesOnUpdate  = false;
			}
			
			LOGGER.info("Validating ALL receipts!");
			
			for (final Receipt receipt : response.getReceipts()) {
				
				LOGGER.info("receipts sku "+receipt.getSku() + (receipt.isCanceled() ? " Canceled" : " Owned"));
				
				// Receipts are applied after the reset, so a receipt's state overrides it; a
				// canceled receipt reports not owned.
				m_gp.CallOnInAppPurchaseUpdate(!receipt.isCanceled(), receipt.getSku());
			}

			if (response.hasMore()) {
				LOGGER.info("Initiating Another Purchase Updates as hasmore is true");
				// Passing false continues from where the previous page ended, and the finish
				// callback waits for the last page; a FAILED reply never sends the finish
				// callback.
				PurchasingService.getPurchaseUpdates(false);
			}
			else
			{
				LOGGER.info("calling onInAppPurchaseFinishInventory");
				m_gp.CallOnInAppPurchaseFinishInventory();
			}
			break;
		case FAILED:
			LOGGER.info("onPurchaseUpdatesResponse FAILED ");
			break;
		default:

			break;
		}

	}




}
