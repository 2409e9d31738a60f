/*
 * Reply to the upload status query, holding one boolean fixed at construction.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

public class IsUploadingResponseEvent {
	
	private boolean isUploading;
	
	public IsUploadingResponseEvent(boolean isUploading) {
		this.isUploading = isUploading;
	}
	
	public boolean isUploading() {
		return isUploading;
	}
}
