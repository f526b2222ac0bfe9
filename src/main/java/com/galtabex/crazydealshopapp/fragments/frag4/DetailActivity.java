/*
 * Shows the details of one product and lets the user put it in the cart. onCreate reads the bundle
 * built by the barcode screens. When "ifProd" is "true", a background thread fetches a detail
 * array, builds a German label text and posts it, together with an image download, to the UI
 * thread; only then are the back and cart buttons wired. inWk parses the "prod" string into a
 * Product, stores it through SerializeIt and confirms with a dialog whose OK returns to
 * MainActivity. cancelPotentialDownload and getBitmapDownloaderTask find the download task tied to
 * the ImageView, so the same URL is not fetched twice.
 */
package com.galtabex.crazydealshopapp.fragments.frag4;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.galtabex.crazydealshopapp.R;
import com.src.crazydealshopapp.MainActivity;

import models.BitmapDownloaderTask;
import models.Product;

import webservice.SerializeIt;
import webservice.WebserviceClient;

public class DetailActivity extends Activity {

	/**
	 * Set to this in onCreate and used for the two view lookups before the thread starts.
	 */
	Activity act;
	private ImageButton backButton;
	private ImageButton wkButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_detail);

		Intent intent = this.getIntent();
		// The getString calls below assume the activity was started with the extras put by
		// BarcodeInsertActivity or BarcodeSearch.
		final Bundle bundle = intent.getExtras();

		final String ifProd = bundle.getString("ifProd");
		act = this;
		final TextView txt = act
				.findViewById(R.id.textViewdateilansichts);
		final ImageView image = act
				.findViewById(R.id.imageViewdetailansicht);
		// The web request runs off the UI thread; all view updates go through runOnUiThread.
		Thread networkThread = new Thread() {
			@Override
			public void run() {
				try {
					// With any value other than "true", nothing is loaded and neither button gets
					// a listener.
					if (ifProd.equals("true")) {
						String outtext = "";
						WebserviceClient ws = new WebserviceClient();
						String ean = bundle.getString("ean");
						// Indices 0 to 4 are read as title, price, date, platform and image URL.
						// An array with fewer than five entries throws, which the catch below
						// absorbs.
						String[] details = ws
								.getProductDescriptionLink("http://www.shop.example/webserviceDetail.jsp?ean="
										+ ean);
						final String titel = details[0];
						final String price = details[1];
						final String date = details[2];
						final String pf = details[3];
						final String img = details[4];
						// Each line appears only when its field is non-null and non-empty. For
						// example, title "X", no date, platform "Y" and price "5,00" give
						// "Produkt:\tX", "Plattform:\tY", then four newlines, then
						// "Ankaufspreis:\t5,00€".
						if (titel != null && !titel.equals(""))
							outtext += "Produkt:\t" + titel + "\n\n";
						if (date != null && !date.equals(""))
							outtext += "Datum:\t" + date + "\n\n";
						if (pf != null && !pf.equals(""))
							outtext += "Plattform:\t" + pf + "\n\n";
						outtext += "\n\n\n\n";
						if (price != null && !price.equals(""))
							outtext += "Ankaufspreis:\t" + price + "\u20AC";
						final String fin = outtext;
						runOnUiThread(new Runnable() {
							public void run() {
								txt.setText(fin);
								// A download starts only for a non-empty image URL, a non-null
								// title, and no task already loading the same URL into this view.
								if (img != null && !img.equals("")
										&& (titel != null && cancelPotentialDownload(
												img, image))) {
									BitmapDownloaderTask task = new BitmapDownloaderTask(
											image);
									// The placeholder drawable links the view to its task, which
									// is how getBitmapDownloaderTask finds it later.
									BitmapDownloaderTask.DownloadedDrawable downloadedDrawable = new BitmapDownloaderTask.DownloadedDrawable(
											task);
									image.setImageDrawable(downloadedDrawable);
									task.execute(new String[] { img });
								}
							}
						});
						backButton = findViewById(R.id.button2);
						wkButton = findViewById(R.id.button1);

						backButton.setOnClickListener(backHandler);
						wkButton.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								inWk(bundle);
							}
						});
					}
				} catch (Exception e) {
					// Any failure in the fetch or parsing is only printed, leaving the text and
					// image unchanged.
					e.printStackTrace();
				}
			}
		};

		networkThread.start();
	}

	public void inWk(Bundle bundle) {
		String webAdd = bundle.getString("webAdd");
		String prodStr = bundle.getString("prod");
		String ean = bundle.getString("ean");
		// Splits on the literal "[sep]" and expects exactly four parts: name, url, price, oid. For
		// example "G[sep]u[sep]12,50[sep]7" gives price 12.5 after the comma becomes a dot, and
		// oid 7. Any other part count leaves the Product with its defaults, yet it is still
		// stored.
		String[] puffer = prodStr.split("\\[sep\\]");
		Product prod = new Product();
		if (puffer.length == 4) {
			prod.setName(puffer[0]);
			prod.setUrl(puffer[1]);
			// A non-numeric price or oid throws NumberFormatException, which this method does not
			// catch.
			prod.setPrice(Float.parseFloat(puffer[2].replace(',', '.')));
			prod.setOid(Integer.parseInt(puffer[3]));
			prod.setEan(ean);
			prod.setAmount((short) 1);
			prod.setDescUrl(webAdd);
		}
		SerializeIt se = new SerializeIt();
		// The product is stored before the dialog appears, so it is kept even if the dialog is
		// never confirmed.
		se.storeMyData(prod, this);
		AlertDialog alertDialogEr = new AlertDialog.Builder(this).create();
		alertDialogEr.setTitle("Hinweis:");
		alertDialogEr.setMessage("Artikel wurde in den Warenkorb gelegt.");
		alertDialogEr.setButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				// OK both closes the dialog and leaves for MainActivity.
				changePage();
			}
		});
		alertDialogEr.show();
	}

	public void changePage() {
		Intent homeIntent = new Intent(this, MainActivity.class);
		this.startActivity(homeIntent);
	}

	View.OnClickListener backHandler = new View.OnClickListener() {
		public void onClick(View v) {

			changePage();

		}
	};

	/**
	 * Returns true when a new download should begin, either because no task is attached or because
	 * the attached task, whose URL is null or different, was cancelled. Returns false when the
	 * same URL is already loading.
	 */
	private static boolean cancelPotentialDownload(String url,
			ImageView imageView) {
		BitmapDownloaderTask bitmapDownloaderTask = getBitmapDownloaderTask(imageView);

		if (bitmapDownloaderTask != null) {
			String bitmapUrl = bitmapDownloaderTask.url;
			if ((bitmapUrl == null) || (!bitmapUrl.equals(url))) {
				bitmapDownloaderTask.cancel(true);
			} else {
				// The same URL is already being downloaded.
				return false;
			}
		}
		return true;
	}

	private static BitmapDownloaderTask getBitmapDownloaderTask(
			ImageView imageView) {
		// A null view or any drawable other than a DownloadedDrawable yields null, meaning no task
		// is attached.
		if (imageView != null) {
			Drawable drawable = imageView.getDrawable();
			if (drawable instanceof BitmapDownloaderTask.DownloadedDrawable) {
				BitmapDownloaderTask.DownloadedDrawable downloadedDrawable = (BitmapDownloaderTask.DownloadedDrawable) drawable;
				return downloadedDrawable.getBitmapDownloaderTask();
			}
		}
		return null;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Paired with activityStop in onStop so EasyTracker records this screen's visit.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
}
