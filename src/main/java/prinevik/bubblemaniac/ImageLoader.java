package prinevik.bubblemaniac;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads pictures from their url off the UI thread and keeps them in memory. A loaded picture
 * is set only while the view's tag still equals its url, so a reused view shows its own
 * picture.
 */
public class ImageLoader {
	Map<String, Bitmap> cache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	ExecutorService executorService;

	public ImageLoader(Context context) {
		executorService = Executors.newFixedThreadPool(3);
	}

	public void DisplayImage(final String url, final Activity activity, final ImageView imageView) {
		imageView.setTag(url);
		Bitmap bitmap = cache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				final Bitmap loaded;
				try {
					InputStream is = new URL(url).openStream();
					try {
						loaded = BitmapFactory.decodeStream(is);
					} finally {
						is.close();
					}
				} catch (Exception e) {
					Log.d("ImageLoader", "failed " + url + " " + e);
					return;
				}
				if (loaded == null) {
					return;
				}
				cache.put(url, loaded);
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (url.equals(imageView.getTag())) {
							imageView.setImageBitmap(loaded);
						}
					}
				});
			}
		});
	}
}
