/*
 * Event carrying the chosen image source value, of the type declared inside
 * ImageSourceSelectDialogFragment, and passing it on to whoever listens.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.parrocomlib.fragment.ImageSourceSelectDialogFragment;

public class ImageSourceEvent {
	private ImageSourceSelectDialogFragment.ImageSource imageSource;

	public ImageSourceEvent(ImageSourceSelectDialogFragment.ImageSource imageSource) {
		this.imageSource = imageSource;
	}

	public ImageSourceSelectDialogFragment.ImageSource getImageSource() {
		return imageSource;
	}
}
