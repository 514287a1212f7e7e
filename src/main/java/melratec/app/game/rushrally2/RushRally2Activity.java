/*
 * The concrete game activity. Its static initializer loads the native RushRally2 library when the
 * class loads. onCreate calls banner_2 and protocol before base setup, then appends the purchase
 * and Chartboost listeners after the base listeners. onStart posts through ProtocolBase once every
 * listener has been started.
 */
package melratec.app.game.rushrally2;

import android.os.Bundle;

import melratec.app.game.ruracinggame.RacingGameActivity;
import melratec.rusdk.ruchartboost.RuChartBoost;
import melratec.rusdk.ruinapppurchases.GamePurchases;

import com.game.plugin.protocol;

import java.util.ArrayList;
import java.util.logging.Logger;

import unnamed.banner_2;

import utils.gamebox.req.ProtocolBase;

public class RushRally2Activity extends RacingGameActivity {

    /**
     * The logger is named after GamePurchases, not this class.
     */
    private static final Logger LOGGER = Logger.getLogger("RuApp_" + GamePurchases.class.getName());

    static {
        // loadLibrary resolves the library by its short name. If that fails, System.load is tried
        // with the bare file name. A second failure only logs the first error's message, and the
        // class still loads.
        try {
            System.loadLibrary("RushRally2");
        } catch ( UnsatisfiedLinkError e1 ) {
            try {
                LOGGER.info("UnsatisfiedLinkError System.loadLibrary(RushRally2), trying : System.load(libRushRally2.so)" );
                System.load("libRushRally2.so");
            } catch (UnsatisfiedLinkError e2) {
                LOGGER.info("UnsatisfiedLinkError System.load(libRushRally2.so): " + e1.getMessage() );
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        banner_2.showBanner(this);
        protocol.r(this);

        // Listeners are added after super.onCreate, so in every callback they run after the Google
        // Play client and the social service.
        super.onCreate(savedInstanceState);

        // Create GamePurchases instance
        ArrayList<String> purchasedGooglePlay = new ArrayList<String>();
        // Starts with an empty list of purchased ids.
        GamePurchases googlePlayPurchases = new GamePurchases(
                this, purchasedGooglePlay,
                "YOUR_BASE64_PUBLIC_KEY"
        );

        RuChartBoost ruchartBoost = new RuChartBoost(this, "YOUR_CHARTBOOST_APP_ID", "YOUR_CHARTBOOST_APP_SIGNATURE");

        m_activityListeners.add(googlePlayPurchases);
        m_activityListeners.add(ruchartBoost);


    }

    @Override
    public void onStart() {
        super.onStart();
        ProtocolBase.postRequest( this );
    }

}
