package helpers.image;

/**
 * Shows the loaded bitmap cropped to a circle (the image loader's own circle displayer).
 */
public class CircleBitmapDisplayer extends com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer {
}
