/*
 * Bundles a request with its result and any RumbleException, in public fields that the constructor
 * sets.
 */
package se.galvolin.rumble.model;

import se.galvolin.rumble.api.RumbleException;

public class Wrapper {
	public GenericRequest request;
	public Object result;
	public RumbleException e;
	public Wrapper(GenericRequest request, Object result, RumbleException e){
		this.request=request;
		this.result=result;
		this.e=e;
	}
}
