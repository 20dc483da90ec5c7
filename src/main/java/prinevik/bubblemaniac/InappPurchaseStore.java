/*
 * Store screen that sells packs of 30, 70 and 110 bubbles through the in-app billing service. Each
 * pack button calls Buy with its bubble count and product id. When purchase returns true, the pack
 * is added to the stored total, remove_ads is turned on and both labels are refreshed. When it
 * returns false, the screen only reports that the purchase did not complete.
 */
package prinevik.bubblemaniac;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.InAppBilling;

/**
 * Buys packs of 30, 70 and 110 bubbles through the billing service. A paid pack is added to
 * total_bubbles and removes the ads; InappWaterBubbles re-reads total_bubbles in onResume.
 */
public class InappPurchaseStore extends Activity {
	SharedPreferences preferences;
	TextView txt_available_bubbles, textView_inapp;
	/**
	 * This is the count shown on screen. It is loaded in onCreate and replaced after each paid
	 * purchase.
	 */
	int total_bubbles = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inapp_screen);
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		txt_available_bubbles = (TextView) findViewById(R.id.txt_available_bubbles);
		textView_inapp = (TextView) findViewById(R.id.textView_inapp);
		total_bubbles = preferences.getInt("total_bubbles", 0);
		txt_available_bubbles.setText(total_bubbles + " Bubbles");

		findViewById(R.id.rl_inapp_1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Buy(30, "bubbles_30");
			}
		});
		findViewById(R.id.rl_inapp_2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Buy(70, "bubbles_70");
			}
		});
		findViewById(R.id.rl_inapp_3).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Buy(110, "bubbles_110");
			}
		});
	}

	public void Buy(int bubbles, String sku) {
		// purchase returns its result directly, so everything below runs only after the billing
		// call has decided.
		boolean paid = InAppBilling.service.purchase(this, sku);
		Log.d("Inapp", sku + " paid " + paid);
		if (paid) {
			// The stored total is re-read rather than taken from the field, so bubbles saved
			// elsewhere are kept. For example, 50 stored plus the 70 pack gives 120.
			total_bubbles = preferences.getInt("total_bubbles", 0) + bubbles;
			SharedPreferences.Editor edit = preferences.edit();
			edit.putInt("total_bubbles", total_bubbles);
			// Any paid pack sets remove_ads, which the game screen reads to hide its banner
			// container.
			edit.putBoolean("remove_ads", true);
			edit.commit();
			txt_available_bubbles.setText(total_bubbles + " Bubbles");
			textView_inapp.setText("Purchase complete");
		} else {
			textView_inapp.setText("Purchase not completed.");
			Toast.makeText(this, "Purchase not completed.", Toast.LENGTH_SHORT).show();
		}
	}
}
