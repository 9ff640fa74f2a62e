/*
 * Shows one image from the app's "images" asset folder in a zoomable TouchImageView.
 * Companion.createIntent puts the image's relative path into an intent extra. onCreate reads the
 * path back, or reads it from saved state when there is no intent, then decodes the asset into a
 * bitmap and caps zoom at 4. onSaveInstanceState keeps the path under a separate key, and
 * onDestroy recycles the bitmap shown. The close menu action and the Up button both finish the
 * activity.
 */
package com.solraria.drivingtest450.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.solraria.drivingtest450.R;
import com.solraria.drivingtest450.views.TouchImageView;

import java.io.IOException;
import java.io.InputStream;

public final class TouchImageViewActivity extends AppCompatActivity
{

	/**
	 * The extra key and the saved-state key are different strings. createIntent writes only the
	 * first, and onSaveInstanceState writes only the second.
	 */
	static final private String EXTRA_IMAGE_FILE_PATH = "com.solraria.trafficlaws.EXTRA_IMAGE_FILE_PATH";
	static final private String KEY_IMAGE_FILE_PATH = "KEY_IMAGE_FILE_PATH";

	private String imageFilePath;
	/**
	 * Single shared instance that gives static-style access to createIntent, e.g.
	 * TouchImageViewActivity.companion.createIntent(ctx, path).
	 */
	public static final Companion companion = new Companion();

	private TouchImageView imageView;

	// Loads the image named by imageFilePath from the "images" asset folder.
	private Bitmap loadBitmapFromAssets(Context ctx)
	{
		Bitmap b = null;
		InputStream inputStream = null;
		// A null or empty path skips asset access and returns null, so the view is left with no
		// image.
		if (imageFilePath != null && !imageFilePath.isEmpty())
		{
			try
			{
				AssetManager manager = ctx.getAssets();
				// The path is taken relative to the "images" folder, so "a/b.png" opens
				// "images/a/b.png".
				inputStream = manager.open("images/" + imageFilePath);
				// decodeStream gives null for data it cannot decode. An IOException from open is
				// printed and also leaves the result null.
				b = BitmapFactory.decodeStream(inputStream);
			} catch (IOException e1)
			{
				e1.printStackTrace();
			} finally
			{
				if (inputStream != null)
				{
					try
					{
						inputStream.close();
					} catch (IOException e)
					{
						e.printStackTrace();
						return null;
					}
				}
			}
		}
		return b;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Bitmap bitmap;

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_touch_image);

        Intent intent = getIntent();
        // When an intent exists, its extra is used even if the saved state also holds a path.
        if(intent != null)
        {
            imageFilePath = intent.getStringExtra(EXTRA_IMAGE_FILE_PATH);
        }else {
            if (savedInstanceState.containsKey(KEY_IMAGE_FILE_PATH)) {
                imageFilePath = savedInstanceState.getString(KEY_IMAGE_FILE_PATH);
            }
        }

		imageView = findViewById(R.id.touch_image_view);

        bitmap = loadBitmapFromAssets(this);
		// A null bitmap leaves the view empty. The zoom cap below is set either way.
		if (bitmap != null)
		{
			imageView.setImageBitmap(bitmap);
		}
		imageView.setMaxZoom(4f);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.touch_image, menu);
		return true;
	}

	@Override
	protected void onDestroy()
	{
		// If the view holds a bitmap drawable, its bitmap is recycled to free its memory before
		// the view reference is dropped.
		Drawable dr = imageView.getDrawable();
		if (dr instanceof BitmapDrawable)
		{
			Bitmap b = ((BitmapDrawable) dr).getBitmap();
			b.recycle();
		}
		imageView = null;
		imageFilePath = null;
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		// The toolbar close action and the Up arrow fall through to the same finish().
		case R.id.touch_image_action_close:
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		// Save UI state changes to the savedInstanceState.
		// This bundle will be passed to onCreate if the process is
		// killed and restarted.
		outState.putString(KEY_IMAGE_FILE_PATH, imageFilePath);
		super.onSaveInstanceState(outState);
	}

	public static final class Companion
	{

		private Companion()
		{
		}

		// Builds the intent that opens this activity for the given asset image.
		public final Intent createIntent(Context ctx, String imagePath)
		{
			Intent intent = (new Intent(ctx, TouchImageViewActivity.class));
			intent.putExtra(EXTRA_IMAGE_FILE_PATH, imagePath);
			return intent;
		}

	}
}
