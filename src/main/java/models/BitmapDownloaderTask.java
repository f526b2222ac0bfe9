package models;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * Downloads the image at its URL off the UI thread and sets it on its ImageView, as long as the
 * view still shows this task's DownloadedDrawable.
 */
public class BitmapDownloaderTask extends AsyncTask<String, Void, Bitmap> {

	public String url;
	private final ImageView imageView;

	public BitmapDownloaderTask(ImageView imageView) {
		this.imageView = imageView;
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		url = params[0];
		try {
			InputStream in = new URL(url).openStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (isCancelled())
			return;
		Drawable drawable = imageView.getDrawable();
		if (drawable instanceof DownloadedDrawable
				&& ((DownloadedDrawable) drawable).getBitmapDownloaderTask() == this) {
			imageView.setImageBitmap(bitmap);
		}
	}

	/**
	 * Placeholder shown while the download runs. It holds the task, so a view can tell which
	 * download belongs to it.
	 */
	public static class DownloadedDrawable extends ColorDrawable {

		private final BitmapDownloaderTask bitmapDownloaderTask;

		public DownloadedDrawable(BitmapDownloaderTask bitmapDownloaderTask) {
			super(Color.LTGRAY);
			this.bitmapDownloaderTask = bitmapDownloaderTask;
		}

		public BitmapDownloaderTask getBitmapDownloaderTask() {
			return bitmapDownloaderTask;
		}
	}
}
