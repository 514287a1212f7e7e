/*
 * Sells in-app items through the store's billing service and reads back what the user owns.
 * startSetup binds the service and sets mSetupDone only when in-app billing at API version 3 is
 * supported; until then the purchase and inventory calls report IABHELPER_NOT_SET_UP. A purchase
 * takes two steps: launchPurchaseFlow stores the request code and listener, and
 * handleActivityResult, fed from the activity's result callback, checks the result, verifies the
 * signature and parses the Purchase. queryInventoryAsync makes its service calls on the calling
 * thread, filling an Inventory page by page with verified purchases and optional product details,
 * and posts only the listener call to the main looper. dispose unbinds the service and drops the
 * pending listener.
 */
package melratec.rusdk.ruinapppurchases.iaputil;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * Speaks Google Play's in-app billing API version 3 to the billing service of the store app. Only
 * purchase data whose signature matches the public key given here counts as a purchase.
 */
public class IabHelper
{
	private static final Logger LOGGER = Logger.getLogger("RuApp_" + IabHelper.class.getName());

	/**
	 * Response codes the service returns; 0 means success.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

	// IabHelper's own failures
	public static final int IABHELPER_NOT_SET_UP = -1001;
	public static final int IABHELPER_REMOTE_EXCEPTION = -1002;
	public static final int IABHELPER_BAD_RESPONSE = -1003;
	public static final int IABHELPER_VERIFICATION_FAILED = -1004;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1005;

	/**
	 * startSetup pins the bind intent to this package, so only the store app's service can answer
	 * it.
	 */
	public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
	public static final String VENDING_PACKAGE = "com.android.vending";
	/**
	 * Every service call here passes this version and this item type.
	 */
	static final int API_VERSION = 3;
	static final String ITEM_TYPE_INAPP = "inapp";

	public interface OnIabSetupFinishedListener
	{
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener
	{
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface QueryInventoryFinishedListener
	{
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	/**
	 * The application context of the one given; it binds and unbinds the service and supplies the
	 * package name for every call.
	 */
	Context mContext;
	/**
	 * Base64 X.509 public key that every purchase signature is checked against.
	 */
	String mSignatureBase64;
	/**
	 * Set when the service connects and cleared on disconnect or dispose; mSetupDone turns true
	 * only when isBillingSupported answers OK.
	 */
	IInAppBillingService mService;
	ServiceConnection mServiceConn;
	boolean mSetupDone = false;

	/**
	 * Request code and listener of the single pending purchase flow; a new launch overwrites both,
	 * and handleActivityResult clears the listener.
	 */
	int mRequestCode;
	OnIabPurchaseFinishedListener mPurchaseListener;

	public IabHelper(Context ctx, String base64PublicKey)
	{
		mContext = ctx.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}

	/**
	 * Binds the store's billing service and checks that it supports in-app items. Fails at once
	 * when no service answers the bind intent.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener)
	{
		// Checking that some service answers the pinned intent lets setup fail at once on devices
		// without the billing service.
		Intent serviceIntent = new Intent(BIND_ACTION);
		serviceIntent.setPackage(VENDING_PACKAGE);
		List<ResolveInfo> services = mContext.getPackageManager().queryIntentServices(serviceIntent, 0);
		if (services == null || services.isEmpty())
		{
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
			return;
		}

		// Connection callbacks run on the main thread once the bind completes, and only they
		// finish setup.
		mServiceConn = new ServiceConnection()
		{
			@Override
			public void onServiceConnected(ComponentName name, IBinder service)
			{
				mService = IInAppBillingService.Stub.asInterface(service);
				IabResult result;
				try
				{
					// A null binder counts as billing unavailable; otherwise the service's answer
					// decides.
					int response = (mService == null) ? BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE
							: mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
					// Any non-zero response leaves setup undone, so every later call reports
					// IABHELPER_NOT_SET_UP.
					mSetupDone = (response == BILLING_RESPONSE_RESULT_OK);
					result = new IabResult(response, mSetupDone ? "Setup successful." : "In-app billing not supported.");
				}
				catch (RemoteException e)
				{
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
				}
				listener.onIabSetupFinished(result);
			}

			@Override
			public void onServiceDisconnected(ComponentName name)
			{
				// When the service goes away, setup is undone until startSetup runs again.
				mService = null;
				mSetupDone = false;
			}
		};

		// When bindService returns false no connection will arrive, so the listener is told here
		// and the connection is dropped, which keeps dispose from unbinding it.
		if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE))
		{
			mServiceConn = null;
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service could not be bound."));
		}
	}

	public void dispose()
	{
		mSetupDone = false;
		// Unbinds only when a bind was made.
		if (mServiceConn != null && mContext != null)
		{
			mContext.unbindService(mServiceConn);
		}
		mServiceConn = null;
		mService = null;
		// With the listener gone, a later result for the old flow makes handleActivityResult
		// return false.
		mPurchaseListener = null;
	}

	/**
	 * Asks the service for a buy intent and starts it for result; the result comes back through
	 * handleActivityResult. Any failure before that is reported to the listener at once.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData)
	{
		// Without setup mService may be null, so the call returns before touching it.
		if (!mSetupDone)
		{
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_NOT_SET_UP, "In-app billing is not set up."), null);
			return;
		}
		try
		{
			// extraData goes to the service as the developer payload; Purchase later reads a
			// developerPayload field from the purchase data.
			Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
			// A missing RESPONSE_CODE counts as OK, through getResponseCode.
			int response = getResponseCode(buyIntentBundle);
			if (response != BILLING_RESPONSE_RESULT_OK)
			{
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item " + sku), null);
				return;
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			// Stored before the intent starts so handleActivityResult can match the result to this
			// flow.
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			// The result arrives in act's onActivityResult, which has to hand it on to
			// handleActivityResult.
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		}
		catch (IntentSender.SendIntentException e)
		{
			// Cleared so that no later result under this request code is taken as the purchase.
			mPurchaseListener = null;
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
		}
		catch (RemoteException e)
		{
			// getBuyIntent throws before anything is stored, so no state needs undoing.
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow"), null);
		}
	}

	/**
	 * Takes the result of the purchase flow. Returns false when the request code is not the flow's.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Returns false for other request codes and when no flow is pending, so the caller can
		// offer the result elsewhere.
		if (requestCode != mRequestCode || mPurchaseListener == null)
		{
			return false;
		}
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Cleared first; each return path below calls the listener exactly once.
		mPurchaseListener = null;

		// Cancel is checked before data, since a canceled flow may bring no data.
		if (resultCode == Activity.RESULT_CANCELED)
		{
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled."), null);
			return true;
		}
		if (data == null)
		{
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
			return true;
		}
		// Null extras read as OK.
		int responseCode = getResponseCode(data.getExtras());
		// Both codes must be OK; for example RESULT_OK with response 7 reports 7, while any other
		// result code with response OK reports IABHELPER_BAD_RESPONSE.
		if (resultCode != Activity.RESULT_OK || responseCode != BILLING_RESPONSE_RESULT_OK)
		{
			listener.onIabPurchaseFinished(new IabResult(responseCode != BILLING_RESPONSE_RESULT_OK ? responseCode : IABHELPER_BAD_RESPONSE,
					"Problem purchasing item."), null);
			return true;
		}

		String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
		// Null purchase data or a null signature also fails verification.
		if (!verifyPurchase(mSignatureBase64, purchaseData, dataSignature))
		{
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed."), null);
			return true;
		}
		try
		{
			// Purchase throws JSONException when productId is missing, which the catch reports as
			// IABHELPER_BAD_RESPONSE.
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), new Purchase(purchaseData));
		}
		catch (JSONException e)
		{
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
		}
		return true;
	}

	/**
	 * Reads the owned purchases and, when asked, the details of the owned and the given products.
	 * The listener is called on the main looper.
	 */
	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, final QueryInventoryFinishedListener listener)
	{
		// Starts as success; each failing step below replaces it.
		IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
		final Inventory inventory = new Inventory();
		try
		{
			if (!mSetupDone)
			{
				result = new IabResult(IABHELPER_NOT_SET_UP, "In-app billing is not set up.");
			}
			else
			{
				// Purchases are read first so that querySkuDetails can include the owned SKUs.
				int response = queryPurchases(inventory);
				if (response == BILLING_RESPONSE_RESULT_OK && querySkuDetails)
				{
					response = querySkuDetails(inventory, moreSkus);
				}
				if (response != BILLING_RESPONSE_RESULT_OK)
				{
					result = new IabResult(response, "Error refreshing inventory.");
				}
			}
		}
		catch (RemoteException e)
		{
			result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
		}
		catch (JSONException e)
		{
			result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
		}

		final IabResult finalResult = result;
		// Posted even when the caller is on the main thread, so the listener always runs after
		// this method returns.
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				listener.onQueryInventoryFinished(finalResult, inventory);
			}
		});
	}

	int queryPurchases(Inventory inventory) throws RemoteException, JSONException
	{
		// A null token asks for the first page.
		String continueToken = null;
		do
		{
			Bundle ownedItems = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken);
			int response = getResponseCode(ownedItems);
			if (response != BILLING_RESPONSE_RESULT_OK)
			{
				return response;
			}
			ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
			// Both lists are needed; if either is missing the whole query fails.
			if (purchaseDataList == null || signatureList == null)
			{
				return IABHELPER_BAD_RESPONSE;
			}
			// The lists run in parallel: signature i signs data entry i. Entries that fail
			// verification are skipped, and a later entry with the same SKU replaces an earlier
			// one in the map.
			for (int i = 0; i < purchaseDataList.size(); ++i)
			{
				String purchaseData = purchaseDataList.get(i);
				if (verifyPurchase(mSignatureBase64, purchaseData, signatureList.get(i)))
				{
					Purchase purchase = new Purchase(purchaseData);
					inventory.mPurchaseMap.put(purchase.getSku(), purchase);
				}
				else
				{
					LOGGER.info("queryPurchases() - purchase signature verification failed, not added");
				}
			}
			// A null or empty token ends the loop; otherwise the next page is requested with it,
			// so a token "t1" on page one is sent back to fetch page two.
			continueToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
		}
		while (continueToken != null && continueToken.length() > 0);
		return BILLING_RESPONSE_RESULT_OK;
	}

	int querySkuDetails(Inventory inventory, List<String> moreSkus) throws RemoteException, JSONException
	{
		// Owned SKUs come first, then each given SKU not already listed; for example owned [a] and
		// moreSkus [a, b] give [a, b].
		ArrayList<String> skuList = new ArrayList<String>(inventory.mPurchaseMap.keySet());
		if (moreSkus != null)
		{
			for (String sku : moreSkus)
			{
				if (!skuList.contains(sku))
				{
					skuList.add(sku);
				}
			}
		}
		// With nothing to ask about, the call counts as success and leaves the SKU map empty.
		if (skuList.isEmpty())
		{
			return BILLING_RESPONSE_RESULT_OK;
		}
		Bundle querySkus = new Bundle();
		querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
		Bundle skuDetails = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, querySkus);
		ArrayList<String> detailsList = skuDetails.getStringArrayList("DETAILS_LIST");
		// Without a details list the service's code is reported, or IABHELPER_BAD_RESPONSE when
		// that code claims OK.
		if (detailsList == null)
		{
			int response = getResponseCode(skuDetails);
			return response != BILLING_RESPONSE_RESULT_OK ? response : IABHELPER_BAD_RESPONSE;
		}
		for (String json : detailsList)
		{
			SkuDetails details = new SkuDetails(json);
			inventory.mSkuMap.put(details.getSku(), details);
		}
		return BILLING_RESPONSE_RESULT_OK;
	}

	/** The service leaves RESPONSE_CODE out when all went well. */
	static int getResponseCode(Bundle b)
	{
		Object o = (b == null) ? null : b.get("RESPONSE_CODE");
		// Integer and Long values are both read through intValue.
		return (o == null) ? BILLING_RESPONSE_RESULT_OK : ((Number) o).intValue();
	}

	/** True only when the data is signed (SHA1withRSA) by the key given in base64 X.509 form. */
	static boolean verifyPurchase(String base64PublicKey, String signedData, String signature)
	{
		// Missing data or a missing signature fails without trying the key.
		if (signedData == null || signature == null)
		{
			return false;
		}
		try
		{
			// The key is decoded and built anew on every call.
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			sig.update(signedData.getBytes("UTF-8"));
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		}
		catch (Exception e)
		{
			LOGGER.info("verifyPurchase() - " + e);
			return false;
		}
	}
}
