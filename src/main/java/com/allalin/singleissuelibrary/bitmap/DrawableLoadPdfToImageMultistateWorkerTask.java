/*
 * Loads one page image into an ImageView through Picasso and then signals a MultistateViewFlipper.
 * The constructor captures the page number, target size, transparency and a type string. execute
 * resolves the file for the URL in its first argument and starts the asynchronous load. Its
 * callback calls the flipper's postExecute with that type on success or on error.
 */
package com.allalin.singleissuelibrary.bitmap;

import android.graphics.Color;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.allalin.singleissuelibrary.FileLocator;
import com.allalin.singleissuelibrary.ReaderApplication;
import com.allalin.singleissuelibrary.UIBase.multistate.MultistateViewFlipper;

import java.io.File;
import java.lang.ref.WeakReference;

public class DrawableLoadPdfToImageMultistateWorkerTask
{
	private int pageNumber;
	private double width;
	private double height;
	private boolean transparency;
	/**
	 * Both views are held weakly so a pending load does not keep them reachable, which means
	 * either may be gone by the time it is read.
	 */
	private final WeakReference<ImageView> imageViewReference;
	private WeakReference<MultistateViewFlipper> flipperReference;
	private String type;

	public DrawableLoadPdfToImageMultistateWorkerTask(ImageView imageView, int pageNumber, double width,
                                                      double height, boolean transparency,
                                                      MultistateViewFlipper multistateViewFlipper, String type) {
		imageViewReference = new WeakReference<ImageView>(imageView);
		this.pageNumber = pageNumber;
		this.width = width;
		this.height = height;
		this.transparency = transparency;
		flipperReference = new WeakReference<MultistateViewFlipper>(multistateViewFlipper);
		this.type = type;
	}

	/**
	 * params[0] must be present. Width and height are truncated to int for both the file lookup
	 * and the resize, so 767.9 becomes 767.
	 */
	public void execute(String... params)
	{
		File file = FileLocator.getPathForUrl(params[0], ReaderApplication.readeractivity, pageNumber, (int) width, (int) height, transparency);

		// Page and colour travel as query parameters: colour is white when transparency is off,
		// transparent when on.
		Picasso.get()
				.load(file.getPath() + "?page=" + pageNumber + "&color=" + ((!transparency) ? Color.WHITE : Color.TRANSPARENT))
				.resize((int) width, (int) height)
				.centerInside()
				.into(imageViewReference.get(), new Callback()
				{
					@Override
					public void onSuccess()
					{
						// The flipper may have been collected while the load ran, so it is checked
						// before use.
						if (flipperReference.get() != null)
						{
							flipperReference.get().postExecute(type);
						}
					}

					@Override
					public void onError(Exception e)
					{
						// An error ends the same way as success, so the flipper is told the load
						// has ended whichever way it went.
						if (flipperReference.get() != null)
						{
							flipperReference.get().postExecute(type);
						}
					}
				});
	}
}
