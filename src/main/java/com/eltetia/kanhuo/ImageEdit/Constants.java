package com.eltetia.kanhuo.ImageEdit;

/**
 * Sizes used when a photo is put on the picture card.
 */
public class Constants {
	/** Length in pixels of the shorter side of a photo after it is scaled for the card. */
	public static final int IMAGEWIDTH = 720;
}
