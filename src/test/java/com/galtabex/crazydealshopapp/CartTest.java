/*
 * Robolectric tests that seed products through SerializeIt, start the app from its launch intent
 * and drive MainActivity's rows and buttons. They check both what the screen shows and what
 * storage holds afterwards. Helpers from LookupTest open the activities started and read the
 * latest dialog's message. Each test stores its products before start(), since MainActivity reads
 * the cart only in onCreate.
 */
package com.galtabex.crazydealshopapp;

import static com.galtabex.crazydealshopapp.LookupTest.follow;
import static com.galtabex.crazydealshopapp.LookupTest.notice;
import static com.galtabex.crazydealshopapp.LookupTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galtabex.crazydealshopapp.fragments.frag1.BarcodeInsertActivity;
import com.galtabex.crazydealshopapp.fragments.frag4.DetailActivity;
import com.src.crazydealshopapp.MainActivity;

import models.Product;
import models.ProductAdapter;

import biz.source_code.base64Coder.Base64Coder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import webservice.SerializeIt;

/** The cart on MainActivity, from the launcher start to sending the order, against the stub shop, which must run (see README). */
@RunWith(RobolectricTestRunner.class)
public class CartTest {

	/**
	 * Also LookupTest's KNOWN EAN, so the stub shop can serve this product's details.
	 */
	static final String CATAN = "4012345678901";
	static final String CHESS = "4006381333931";

	/**
	 * Builds and stores one Product under its EAN; the amount is cast because Product keeps it as
	 * a short.
	 */
	static void put(String ean, int oid, String name, float price, int amount) {
		Product prod = new Product();
		prod.setEan(ean);
		prod.setOid(oid);
		prod.setName(name);
		prod.setPrice(price);
		prod.setAmount((short) amount);
		// Every seeded product gets the same image URL; rowsShowNameCutPriceAmountAndImage only
		// checks that some drawable is set.
		prod.setUrl("http://www.shop.example/img/rot.png");
		new SerializeIt().storeMyData(prod, RuntimeEnvironment.getApplication());
	}

	static Activity start() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		// Going through the launch intent also checks the manifest: its launcher activity must be
		// MainActivity.
		return open(ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName()));
	}

	/** The row that MainActivity's ProductAdapter makes for the product with this EAN. */
	static View row(Activity home, String ean) {
		// Finds the row by EAN rather than by position, so the tests don't rely on the adapter's
		// order.
		ListView list = (ListView) home.findViewById(R.id.listView1);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (((Product) list.getAdapter().getItem(i)).getEan().equals(ean))
				return list.getAdapter().getView(i, null, list);
		// No item with that EAN, which the removal test expects after confirming.
		return null;
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void launcherStartsMainActivityWithCartAndScanButton() throws Exception {
		Activity home = start();
		assertTrue(home instanceof MainActivity);
		assertTrue(((ListView) home.findViewById(R.id.listView1)).getAdapter() instanceof ProductAdapter);
		home.findViewById(R.id.addbtn).performClick();
		assertTrue(follow(home) instanceof BarcodeInsertActivity);
	}

	@Test
	public void rowsShowNameCutPriceAmountAndImage() throws Exception {
		put(CATAN, 102, "Die Siedler von Catan", 12.99f, 2);
		put(CHESS, 101, "Schach", 5.5f, 1);
		// An entry that no longer reads as a Product is left out of the list.
		RuntimeEnvironment.getApplication().getSharedPreferences(SerializeIt.MYPREFS, Context.MODE_PRIVATE).edit()
				.putString("alt", Base64Coder.encodeString("kein Produkt")).commit();
		// Two Products plus the unreadable entry give a count of 2.
		Activity home = start();
		assertEquals(2, ((ListView) home.findViewById(R.id.listView1)).getAdapter().getCount());
		View catan = row(home, CATAN);
		// The long name "Die Siedler von Catan" is cut to "Die Siedler...", while "Schach" shows
		// whole.
		assertEquals("Die Siedler...", text(catan, R.id.txtTitle));
		// The price 12.99f shows with two decimals and a euro sign.
		assertEquals("12.99\u20AC", text(catan, R.id.txtPrice));
		assertEquals("2", text(catan, R.id.txtAmount));
		assertNotNull(((ImageView) catan.findViewById(R.id.imgIcon)).getDrawable());
		assertEquals("Schach", text(row(home, CHESS), R.id.txtTitle));
	}

	@Test
	public void amountsAreStoredAndZeroAsksToRemove() throws Exception {
		put(CATAN, 102, "Die Siedler von Catan", 12.99f, 1);
		put(CHESS, 101, "Schach", 5.5f, 1);
		Activity home = start();
		View catan = row(home, CATAN);
		// Plus raises 1 to 2 and is written to storage at once.
		catan.findViewById(R.id.plusbtn).performClick();
		assertEquals(2, new SerializeIt().loadMyData(home, CATAN).getAmount());
		// From 2 to 1 no dialog opens; only pressing minus at 1 asks to remove.
		catan.findViewById(R.id.minbtn).performClick();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		catan.findViewById(R.id.minbtn).performClick();
		assertEquals("Möchten Sie das Produkt aus dem Warenkorb entfernen?", notice());
		// Declining keeps the entry, but with amount 0.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Idles so that work posted by the dialog click runs before storage is read.
		shadowOf(home.getMainLooper()).idle();
		assertEquals(0, new SerializeIt().loadMyData(home, CATAN).getAmount());

		// At 0, minus asks again; confirming deletes the stored entry and the row, while the other
		// product's row stays.
		catan.findViewById(R.id.minbtn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(home.getMainLooper()).idle();
		assertNull(new SerializeIt().loadMyData(home, CATAN));
		assertNull(row(home, CATAN));
		assertNotNull(row(home, CHESS));
	}

	@Test
	public void tappingARowOpensItsDetails() throws Exception {
		put(CATAN, 102, "Die Siedler von Catan", 12.99f, 1);
		Activity home = start();
		row(home, CATAN).findViewById(R.id.txtTitle).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
		// PROD carries a different image URL from the one put stored, so the "prod" extra comes
		// from the shop, not from the stored Product.
		assertEquals(LookupTest.PROD, intent.getStringExtra("prod"));
	}

	@Test
	public void sendingMailsTheProductsAboveZeroAndEmptiesTheCart() throws Exception {
		put(CATAN, 102, "Die Siedler von Catan", 12.99f, 2);
		// The stub shop refuses an unknown oid, so this one must not be sent.
		put("1", 999, "Unbekannt", 1f, 0);
		Activity home = start();
		((EditText) home.findViewById(R.id.emailText)).setText("kunde@example.org");
		home.findViewById(R.id.emailbtn).performClick();
		assertEquals("Email wurde verschickt.", notice());
		// After a successful send all storage is empty, so loadMyDatas returns null rather than an
		// empty list.
		assertNull(new SerializeIt().loadMyDatas(home));
		// The neutral button leads to a new MainActivity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		assertTrue(follow(home) instanceof MainActivity);
	}

	@Test
	public void emptyCartIsNotSent() throws Exception {
		// Nothing stored, so the send is refused with a notice instead of the success message.
		Activity home = start();
		((EditText) home.findViewById(R.id.emailText)).setText("kunde@example.org");
		home.findViewById(R.id.emailbtn).performClick();
		assertEquals("Email wurde nicht verschickt.Es befinden sich keine Produkt im Warenkorb.", notice());
	}
}
