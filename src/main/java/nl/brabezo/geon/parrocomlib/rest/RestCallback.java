package nl.brabezo.geon.parrocomlib.rest;

import nl.brabezo.cobra.restcontract.model.Linkable;

/**
 * Callback contract for starting a REST call and for receiving its errors.
 */
public interface RestCallback<T extends Linkable> {

	/**
	 * Method to be called as soon as the REST-call is actually started
	 * 
	 */
	public void onStartRestCall();

	/**
	 * Where the errors are sent to...
	 * 
	 * @param retrofitError
	 */
	public void onFailure(RetrofitError retrofitError);

}
