/*
 * Supplies one ImageView row for each URL in the array it was given, and starts one background
 * download per getView call. getView clears the row and tags it with its URL before starting the
 * task. LoadImage decodes the response on the thread pool and, back on the main thread, compares
 * that tag with its own URL before showing the bitmap. A failed connection or data that cannot be
 * decoded gives null, so the row stays empty.
 */
package com.lannera.workoutsforwomen;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.net.HttpURLConnection;
import java.net.URL;

/** One row per image URL; each image is fetched off the main thread and left empty if it fails. */
public class Lazyimg extends BaseAdapter {
    private final Activity activity;
    private final String[] urls;

    public Lazyimg(Activity activity, String[] urls) {
        this.activity = activity;
        this.urls = urls;
    }

    @Override
    public int getCount() {
        return urls.length;
    }

    @Override
    public Object getItem(int position) {
        return urls[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when there is one; the root of row_image has to be an ImageView
        // or the cast fails.
        ImageView image = (ImageView) (convertView != null ? convertView
                : activity.getLayoutInflater().inflate(R.layout.row_image, parent, false));
        image.setImageDrawable(null);
        image.setTag(urls[position]);
        // The thread pool lets several rows load at once instead of one after another on the
        // default serial executor.
        new LoadImage(image, urls[position]).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return image;
    }

    private static class LoadImage extends AsyncTask<Void, Void, Bitmap> {
        private final ImageView image;
        private final String url;

        LoadImage(ImageView image, String url) {
            this.image = image;
            this.url = url;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                try {
                    return BitmapFactory.decodeStream(connection.getInputStream());
                } finally {
                    connection.disconnect();
                }
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A recycled row may show another URL by now.
            if (bitmap != null && url.equals(image.getTag())) {
                image.setImageBitmap(bitmap);
            }
        }
    }
}
