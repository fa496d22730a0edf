package com.allalin.singleissuelibrary.bitmap;

import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.allalin.singleissuelibrary.FileLocator;
import com.allalin.singleissuelibrary.ReaderApplication;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * Loads a PNG or JPEG into an ImageView through Picasso. The handle_by parameter makes
 * TWXPicassoHandler decode it as a region of the requested size.
 */
public class DrawableLoadImageWorkerTask
{
	private int pageNumber;
	private double width;
	private double height;
	private boolean transparency;
	private final WeakReference<ImageView> imageViewReference;

	public DrawableLoadImageWorkerTask(ImageView imageView, int pageNumber, double width, double height, boolean transparency) {
		imageViewReference = new WeakReference<ImageView>(imageView);
		this.pageNumber = pageNumber;
		this.width = width;
		this.height = height;
		this.transparency = transparency;
	}

	public void execute(String... params)
	{
		File file = FileLocator.getPathForUrl(params[0], ReaderApplication.readeractivity, pageNumber, (int) width, (int) height, transparency);

		Picasso.get()
				.load(file.getPath() + "?handle_by_twixl=true")
				.resize((int) width, (int) height)
				.into(imageViewReference.get());
	}
}
