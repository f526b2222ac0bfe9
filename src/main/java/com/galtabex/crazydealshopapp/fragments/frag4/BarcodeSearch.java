/*
 * Lets the user type a barcode number and look it up. searchEan reads the text field and queries
 * WebserviceClient. An empty answer shows a German notice; otherwise it opens DetailActivity with
 * the same four bundle entries the scanning screen builds. The back button starts MainActivity.
 */
package com.galtabex.crazydealshopapp.fragments.frag4;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.google.analytics.tracking.android.EasyTracker;
import com.galtabex.crazydealshopapp.R;
import com.src.crazydealshopapp.MainActivity;

import java.io.IOException;

import webservice.WebserviceClient;

public class BarcodeSearch extends Activity {

	private ImageButton backButton;
	private ImageButton searchButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_barcorde_search);
		backButton = findViewById(R.id.backbtn);
		searchButton = findViewById(R.id.sendbtn);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				changePage();
			}
		});
		searchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				searchEan();

			}
		});
	}

	/**
	 * Starts MainActivity with a plain intent; this activity is not finished here.
	 */
	public void changePage() {
		Intent homeIntent = new Intent(this, MainActivity.class);
		this.startActivity(homeIntent);
	}

	public void searchEan() {

		EditText et = findViewById(R.id.editText1);
		// The typed text is sent exactly as entered; an empty field is not rejected before the web
		// service call.
		String contents = et.getText().toString();
		WebserviceClient client = new WebserviceClient();

		String prodInfo = "";
		try {
			prodInfo = client.getProductInformation(contents);
			// Only the non-empty branch opens DetailActivity, so ifProd is always "true" whenever
			// this screen passes it on.
			String ifProd = "true";
			if (prodInfo.equals("")) {
				AlertDialog alertDialogEr = new AlertDialog.Builder(this)
						.create();
				alertDialogEr.setTitle("Hinweis:");
				alertDialogEr.setMessage("Kein Produkt mit der EAN gefunden.");
				alertDialogEr.setButton("OK",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								// Dismissing only closes the dialog, leaving the typed number in
								// the field for another try.
								dialog.dismiss();
							}
						});
				alertDialogEr.show();
			} else {
				Bundle bundle = new Bundle();
				bundle.putString("webAdd",
						"http://www.shop.example/webservice3.jsp?ean="
								+ contents);
				bundle.putString("prod", prodInfo);
				bundle.putString("ean", contents);
				bundle.putString("ifProd", ifProd);
				Intent newIntent = new Intent(this, DetailActivity.class);
				newIntent.putExtras(bundle);
				startActivity(newIntent);
			}

		} catch (IOException e) {
			// On IOException neither the dialog nor DetailActivity appears.
			e.printStackTrace();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

}
