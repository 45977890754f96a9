/*
 * Toggles a grey rendering of a drawable through a colour filter.
 */
package com.norbelia.common.graphics;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;

public final class ImageUtils {

	/** Greys the drawable out, or clears its colour filter. */
	public static void setDrawableGrayScale(Drawable drawable, boolean gray) {
		if (gray) {
			ColorMatrix matrix = new ColorMatrix();
			// Saturation 0 maps every colour to its grey; alpha is kept.
			matrix.setSaturation(0);
			drawable.setColorFilter(new ColorMatrixColorFilter(matrix));
		} else {
			// Removes whatever filter the drawable has, not only a grey one set here.
			drawable.clearColorFilter();
		}
	}
}
