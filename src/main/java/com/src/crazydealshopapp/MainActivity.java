/*
 * Reads the stored cart through SerializeIt and shows it in a ProductAdapter. It then wires the
 * two buttons. The e-mail button hands the typed address and this activity to
 * WebserviceClient.sendProductsWithEmail, and the add button starts BarcodeInsertActivity.
 * Tracking is started in onStart and stopped in onStop.
 */
package com.src.crazydealshopapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.analytics.tracking.android.EasyTracker;
import com.galtabex.crazydealshopapp.R;
import com.galtabex.crazydealshopapp.fragments.frag1.BarcodeInsertActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import models.Product;
import models.ProductAdapter;

import webservice.SerializeIt;
import webservice.WebserviceClient;

/**
 * Home screen: the cart in listView1, an e-mail field whose button sends the cart to the shop,
 * and a button that opens BarcodeInsertActivity.
 */
public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// The cart is read only here, so products stored later appear only in a MainActivity
		// created after that. After a send empties the storage this returns null, as CartTest
		// checks.
		List<Product> products = new SerializeIt().loadMyDatas(this);
		if (products == null) products = new ArrayList<>(); // nothing stored
		ListView lv = findViewById(R.id.listView1);
		lv.setAdapter(new ProductAdapter(this, R.layout.listrow, products));
		// Final so the listener can read the field; the address is taken when the button is
		// pressed, not when the screen is built.
		final EditText email = findViewById(R.id.emailText);
		findViewById(R.id.emailbtn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// An IOException from the client is only printed, and the screen stays as it
					// is.
					new WebserviceClient().sendProductsWithEmail(email.getText().toString(),
							MainActivity.this);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
		findViewById(R.id.addbtn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, BarcodeInsertActivity.class));
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
		// Paired with activityStop in onStop, so tracking spans the time the activity is visible.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
}
