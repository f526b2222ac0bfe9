/*
 * Robolectric tests for finding a product by EAN, either from the scanner app's result or by
 * typing it, then checking DetailActivity's text and image and adding the product to the cart. The
 * static helpers here are shared with CartTest. open builds an activity from an intent, and follow
 * opens whatever an activity started last. await polls until background work has posted its
 * results, and notice reads the latest dialog. The expected texts are the stub shop's data.
 */
package com.galtabex.crazydealshopapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galtabex.crazydealshopapp.fragments.frag1.BarcodeInsertActivity;
import com.galtabex.crazydealshopapp.fragments.frag4.DetailActivity;
import com.src.crazydealshopapp.MainActivity;

import java.util.concurrent.Callable;

import models.Product;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

import webservice.SerializeIt;

/** Scanning or typing an EAN, the details and putting a product in the cart, against the stub shop, which must run (see README). */
@RunWith(RobolectricTestRunner.class)
public class LookupTest {

	/**
	 * An EAN the stub shop knows; "1" serves as one it does not.
	 */
	static final String KNOWN = "4012345678901";
	/**
	 * The shop's product string: name, image URL, price with a comma and oid, separated by
	 * "[sep]"; DetailActivity receives it in the "prod" extra.
	 */
	static final String PROD = "Die Siedler von Catan[sep]http://www.shop.example/img/gelb.png[sep]12,99[sep]102";

	/** Starts the activity that the intent names, with the intent. */
	static Activity open(Intent intent) throws Exception {
		// Loads the class by the intent's component name, so any activity the app starts can be
		// built; setup runs create, start and resume.
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class), intent).setup().get();
	}

	/** Opens the activity that the given one started last, with its intent. */
	static Activity follow(Activity from) throws Exception {
		// Idles first so work posted by a click, such as a dialog button's handler, runs before
		// the started intent is read; if nothing was started, open fails on the null intent.
		shadowOf(Looper.getMainLooper()).idle();
		return open(shadowOf(from).getNextStartedActivity());
	}

	/** Idles the main looper until the work of other threads has landed there. */
	static void await(Callable<Boolean> done) throws Exception {
		// Up to 200 rounds of 25 ms, about 5 seconds: the sleep lets the other thread finish, and
		// idling delivers what it posted to the main thread.
		for (int i = 0; i < 200 && !done.call(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.call());
	}

	static String notice() {
		// Reads the most recent dialog, so call it right after the step that shows the dialog.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/**
	 * Goes from BarcodeInsertActivity's type button to the screen it starts, enters the EAN and
	 * presses send; the detail page, if any, is started from the returned screen.
	 */
	static Activity search(String ean) throws Exception {
		Activity insert = Robolectric.setupActivity(BarcodeInsertActivity.class);
		insert.findViewById(R.id.typebarcodebutton).performClick();
		Activity search = follow(insert);
		((EditText) search.findViewById(R.id.editText1)).setText(ean);
		search.findViewById(R.id.sendbtn).performClick();
		return search;
	}

	@Test
	public void scanOpensDetailsForAKnownOrUnknownEanAndNothingWhenCancelled() throws Exception {
		BarcodeInsertActivity act = Robolectric.setupActivity(BarcodeInsertActivity.class);
		act.findViewById(R.id.scanbarcodebutton).performClick();
		// With no scanner app installed, the click shows a dialog and starts nothing.
		assertNotNull("no scanner app: offers to install one", ShadowAlertDialog.getLatestAlertDialog());
		assertNull(shadowOf(act).getNextStartedActivity());

		// Registers an activity for the scan action in the default category, so the next click
		// finds a scanner and starts it.
		ComponentName scanner = new ComponentName("com.google.zxing.client.android", "Capture");
		ShadowPackageManager pm = shadowOf(act.getPackageManager());
		pm.addActivityIfNotPresent(scanner);
		IntentFilter filter = new IntentFilter("com.google.zxing.client.android.SCAN");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		pm.addIntentFilterForActivity(scanner, filter);
		act.findViewById(R.id.scanbarcodebutton).performClick();
		Intent scan = shadowOf(act).getNextStartedActivity();
		assertEquals("PRODUCT_MODE", scan.getStringExtra("SCAN_MODE"));

		// A cancelled scan starts nothing. An OK result with KNOWN starts the details with ifProd
		// "true", PROD and the EAN, and "1" gives ifProd "false".
		shadowOf(act).receiveResult(scan, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(act).getNextStartedActivity());
		shadowOf(act).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", KNOWN));
		Bundle extras = shadowOf(act).getNextStartedActivity().getExtras();
		assertEquals("true", extras.getString("ifProd"));
		assertEquals(PROD, extras.getString("prod"));
		assertEquals(KNOWN, extras.getString("ean"));
		shadowOf(act).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "1"));
		assertEquals("false", shadowOf(act).getNextStartedActivity().getStringExtra("ifProd"));
	}

	@Test
	public void typedUnknownEanShowsNoticeAndStays() throws Exception {
		Activity search = search("1");
		assertEquals("Kein Produkt mit der EAN gefunden.", notice());
		assertNull(shadowOf(search).getNextStartedActivity());
		search.findViewById(R.id.backbtn).performClick();
		assertTrue(follow(search) instanceof MainActivity);
	}

	@Test
	public void detailsShowTheProductAndPutItInTheCart() throws Exception {
		final DetailActivity detail = (DetailActivity) follow(search(KNOWN));
		final ImageView image = (ImageView) detail.findViewById(R.id.imageViewdetailansicht);
		// The image and button1's listener both arrive after background work, so the test waits
		// for both before reading or clicking.
		await(new Callable<Boolean>() {
			public Boolean call() {
				return image.getDrawable() instanceof BitmapDrawable
						&& detail.findViewById(R.id.button1).hasOnClickListeners();
			}
		});
		// Date and platform come from the shop, not from PROD; the price keeps its comma here.
		assertEquals("Produkt:\tDie Siedler von Catan\n\nDatum:\t01.09.2012\n\nPlattform:\tPS3\n\n\n\n\n\n"
				+ "Ankaufspreis:\t12,99\u20AC",
				((TextView) detail.findViewById(R.id.textViewdateilansichts)).getText().toString());

		detail.findViewById(R.id.button1).performClick();
		assertEquals("Artikel wurde in den Warenkorb gelegt.", notice());
		// Stored under its EAN, with the price "12,99" read as 12.99f and oid 102.
		Product stored = new SerializeIt().loadMyData(detail, KNOWN);
		assertEquals(12.99f, stored.getPrice(), 0);
		assertEquals(102, stored.getOid());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The positive button leads home, where the new product is the first row.
		Activity home = follow(detail);
		assertEquals(KNOWN, ((Product) ((ListView) home.findViewById(R.id.listView1))
				.getAdapter().getItem(0)).getEan());

		// The shop has no image for this product: its text shows and nothing is downloaded.
		Activity bare = follow(search("4260000000002"));
		final TextView text = (TextView) bare.findViewById(R.id.textViewdateilansichts);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return text.getText().length() > 0;
			}
		});
		// Null, not a placeholder: no image was set at all.
		assertNull(((ImageView) bare.findViewById(R.id.imageViewdetailansicht)).getDrawable());
	}

	@Test
	public void productStringOfTheWrongLengthStoresAnEmptyProduct() {
		Bundle bundle = new Bundle();
		bundle.putString("ifProd", "false");
		// Two fields instead of the four in PROD.
		bundle.putString("prod", "Schach[sep]5,50");
		DetailActivity detail = Robolectric.buildActivity(DetailActivity.class,
				new Intent().putExtras(bundle)).setup().get();
		// Calls inWk directly with the bundle, without pressing any button.
		detail.inWk(bundle);
		// The bundle has no "ean", and the entry reads back under the key "null", with no name and
		// oid 0.
		Product stored = new SerializeIt().loadMyData(detail, "null");
		assertNull(stored.getName());
		assertEquals(0, stored.getOid());
	}
}
