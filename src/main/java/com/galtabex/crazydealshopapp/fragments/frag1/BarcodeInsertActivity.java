/*
 * Lets the user look up a product by scanning its barcode or by typing the number in. The scan
 * button hands off to the ZXing scanner through IntentIntegrator, and the result comes back in
 * onActivityResult. That method asks WebserviceClient for product information and opens
 * DetailActivity with a bundle holding the code, the product string, a detail web address and an
 * "ifProd" flag. The type button opens BarcodeSearch instead.
 */
package com.galtabex.crazydealshopapp.fragments.frag1;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.google.analytics.tracking.android.EasyTracker;
import com.galtabex.crazydealshopapp.R;
import com.galtabex.crazydealshopapp.fragments.frag4.BarcodeSearch;
import com.galtabex.crazydealshopapp.fragments.frag4.DetailActivity;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.io.IOException;

import webservice.WebserviceClient;

public class BarcodeInsertActivity extends Activity {

	private ImageButton scanButton;
	private ImageButton typeButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_barcodeinsert);
		scanButton = findViewById(R.id.scanbarcodebutton);
		typeButton = findViewById(R.id.typebarcodebutton);
		// Both listeners only delegate to public methods, so the scan and type flows can also be
		// started from code.
		typeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onTypeButtonClicked();
			}
		});
		scanButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onScanButtonClicked();
			}
		});
	}

	/*
	 * Diese Methode (onActivityResult) wird nach dem Scannen von Rückgabe
	 * aufgerufen
	 */

	public void onActivityResult(int requestCode, int resultCode, Intent intent) {

		IntentResult scanResult = IntentIntegrator.parseActivityResult(
				requestCode, resultCode, intent);
		// Only a nonzero request code with RESULT_OK is handled; any other return, such as a
		// cancelled scan, does nothing.
		if (requestCode != 0) {

			if (resultCode == RESULT_OK) {

				// The scanned barcode text is used unchanged as the web service key, the "ean"
				// extra and the end of the "webAdd" address.
				String contents = scanResult.getContents();
				WebserviceClient client = new WebserviceClient();

				String prodInfo = "";
				try {
					prodInfo = client.getProductInformation(contents);
					// ifProd is a string because DetailActivity reads it with getString and
					// compares it to "true". An empty product string gives "false", but
					// DetailActivity is still opened in that case.
					String ifProd = "true";
					if (prodInfo.equals("")) {
						ifProd = "false";
					}
					Bundle bundle = new Bundle();
					// These four keys must match the ones DetailActivity.onCreate and inWk read.
					bundle.putString("webAdd",
							"http://www.shop.example/webservice3.jsp?ean="
									+ contents);
					bundle.putString("prod", prodInfo);
					bundle.putString("ean", contents);
					bundle.putString("ifProd", ifProd);
					Intent newIntent = new Intent(this, DetailActivity.class);
					newIntent.putExtras(bundle);
					startActivity(newIntent);

				} catch (IOException e) {
					// On IOException no activity is opened, so the user stays on this screen.
					e.printStackTrace();
				}

			}
		}
	}

	public void onScanButtonClicked() {
		IntentIntegrator integrator = new IntentIntegrator(this);
		// PRODUCT_MODE asks the scanner for product barcode formats only.
		integrator.addExtra("SCAN_MODE", "PRODUCT_MODE");
		integrator.initiateScan();
	}

	public void onTypeButtonClicked() {
		Intent searchIntent = new Intent(this, BarcodeSearch.class);
		this.startActivity(searchIntent);
	}

	@Override
	public void onStart() {
		super.onStart();
		// activityStart here and activityStop in onStop must stay paired for EasyTracker to record
		// the visit.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
}
