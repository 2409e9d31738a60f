/*
 * Failure event for an image upload, pairing the Retrofit error with the request event that
 * failed. The type parameter, bounded by SendImageEvent, returns that request with its concrete
 * type, so no cast is needed.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.parrocomlib.rest.RetrofitError;

public class ImageUploadFailedEvent<EVENTTYPE extends SendImageEvent> {
	private RetrofitError error;
	private EVENTTYPE failedAnnouncementEvent;

	public ImageUploadFailedEvent(RetrofitError error, EVENTTYPE failedAnnouncementEvent) {
		this.error = error;
		this.failedAnnouncementEvent = failedAnnouncementEvent;
	}

	public RetrofitError getError() {
		return error;
	}

	public EVENTTYPE getFailedAnnouncementEvent() {
		return failedAnnouncementEvent;
	}
}
