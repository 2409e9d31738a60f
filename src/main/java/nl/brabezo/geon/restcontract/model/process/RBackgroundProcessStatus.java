package nl.brabezo.geon.restcontract.model.process;

/**
 * The status of a single processing action in the BackgroundProcess.
 *
 */
public enum RBackgroundProcessStatus
{
	/**
	 * A {@link RBackgroundProcessStatus} in a job instance which was started but has
	 * no sign of life since then.
	 */
	ABANDONED,
	/**
	 * A {@link RBackgroundProcessStatus} in a job instance that completed all
	 * its processes
	 */
	COMPLETED,
	/**
	 * A {@link RBackgroundProcessStatus} in a job instance that failed
	 */
	FAILED,
	/**
	 * A {@link RBackgroundProcessStatus} in a job instance that has started
	 */
	STARTED,
	/**
	 * A {@link RBackgroundProcessStatus} in a job instance that is starting
	 */
	STARTING,
	/**
	 * A {@link RBackgroundProcessStatus} in a job instance that has stopped
	 */
	STOPPED,
	/**
	 * A {@link RBackgroundProcessStatus} in a job instance that is stopping
	 */
	STOPPING,
	/**
	 * A {@link RBackgroundProcessStatus} in a job instance of which it is
	 * unclear what its status is
	 */
	UNKNOWN;
}
