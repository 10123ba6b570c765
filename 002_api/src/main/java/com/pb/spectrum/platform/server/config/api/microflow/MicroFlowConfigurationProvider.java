package com.pb.spectrum.platform.server.config.api.microflow;

/**
 * Supplies the MicroFlow multiplier and the policy for MicroFlow exceptions.
 */
public interface MicroFlowConfigurationProvider {

	/**
	 * Returns the MicroFlow multiplier.
	 * 
	 * @return the multiplier
	 */
	double getMultiplier();
	
	/**
	 * Returns whether or not a MicroFlow processing exception should cause the job to fail.
	 * 
	 * @return true to make the job fail on a MicroFlow exception or false otherwise
	 */
	boolean isFailJobOnMicroFlowException();
}
