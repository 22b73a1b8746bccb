/*
 * Screen that offers a one-time "donation" in-app purchase and a patch-compatibility check.
 * onCreate themes the activity, builds the BillingProcessor and wires only the compatibility
 * button. The buy button gets its listener in onBillingInitialized, once the processor reports
 * whether "donation" is already owned. A click runs purchaseDonation; the purchase result returns
 * through onActivityResult to the processor, and onProductPurchased restarts the process into
 * ThemeListActivity. The processor is released in onDestroy.
 */
package caldaza.arcus.misc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.jakewharton.processphoenix.ProcessPhoenix;

import caldaza.arcus.R;
import caldaza.arcus.support.ArcusConst;
import caldaza.arcus.themelist.ThemeListActivity;
import caldaza.commonlib.Util;

public class PremiumActivity extends AppCompatActivity implements BillingProcessor.IBillingHandler {
    
    private static final String tag = PremiumActivity.class.getSimpleName();
    private BillingProcessor billingProcessor;
    private boolean purchased;
    private Button buyButton;
    private Button compatibilityButton;

    public PremiumActivity() {}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView, so the theme is set ahead of any view
        // inflation.
        ArcusConst.applyTheme(this, false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.premium_activity);
        // Stays false until onBillingInitialized reads the owned state from the processor.
        purchased = false;
        
        Util.setStatusBarColor(this, ContextCompat.getColor(this, R.color.premium_activity_statusbar_color));

        billingProcessor = new BillingProcessor(this, ArcusConst.publicKey, this);
        buyButton = (Button) findViewById(R.id.btnBuyPremium);
        compatibilityButton = (Button) findViewById(R.id.btnCheckPatchCompatibility);

        compatibilityButton.setOnClickListener(CompatibilityClickListener.create(this));
    }

    void checkPatchCompatibility(View view) {
        ArcusConst.showPatchingSupportDialog(this);
    }

    @Override
    public void onBillingInitialized() {
        Log.d("InAppBilling", "onBillingInitialized: Initializing priceText now");
        purchased = billingProcessor.isPurchased("donation");
        Log.d(tag, "isPurchased(): " + purchased);
        // Sets the button text to the SKU price only when ThemeListActivity has cached SKU details
        // and nothing is owned yet.
        updatePriceText();
        assert buyButton != null;
        assert compatibilityButton != null;
        // When the item is already owned, the button is disabled and relabelled instead of getting
        // a listener, so no second purchase can start from it.
        if (!purchased) {
            buyButton.setOnClickListener(BuyClickListener.create(this, this));
        } else {
            buyButton.setEnabled(false);
            buyButton.setText(R.string.purchased);
        }
    }

    /**
     * Starts the purchase flow only when the Play Store package is installed and a network is
     * available; otherwise a long toast names which of the two is missing.
     */
    void purchaseDonation(Context context, View view) {
        if (Util.isPackageInstalled(context, "com.android.vending")) {
            if (Util.isNetworkAvailable(context)) {
                billingProcessor.purchase(this, "donation");
            } else {
                Util.longToast(context, "Network not available");
            }
        } else {
            Util.longToast(context, "Google Play Store not found");
        }
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        // Other product ids are ignored. A purchased donation restarts the whole process, so the
        // app comes back up in ThemeListActivity.
        if (productId.equals("donation")) {
            Log.d("InAppBilling", "onProductPurchased: " + productId);
            Log.d("InAppBilling", "onProductPurchased: Restarting app");
            ProcessPhoenix.triggerRebirth(this, new Intent(this, ThemeListActivity.class));
        }
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        Log.e("InAppBilling", "onBillingError: ERRORCODE: " + errorCode);
        Log.e("InAppBilling", "onBillingError: " + error);
    }

    @Override
    public void onPurchaseHistoryRestored() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing processor sees the result first; only results it does not handle reach the
        // superclass.
        if (!billingProcessor.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        // billingProcessor is still null if onCreate never reached the line that creates it.
        if (billingProcessor != null) {
            billingProcessor.release();
        }
        super.onDestroy();
    }

    private void updatePriceText() {
        // Reads the SKU details from a static field on ThemeListActivity; nothing in this class
        // fills that field.
        final com.anjlab.android.iab.v3.SkuDetails sku = ThemeListActivity.skuDetails;
        if (sku != null && !purchased) {
            final String priceText = sku.priceText;
            Log.d(tag, "setPriceTextThread: priceText: " + priceText);
            buyButton.setText(priceText);
        } else Log.e(tag, "SKU is null");
    }

}
