/*
 * Describes one call to a static method of RumbleConnector chosen by name, with at most one
 * argument. It also carries a Context and delegate for the call and free slots for extra data and
 * a custom result. execute looks the method up by reflection and invokes it with a null target. A
 * RumbleException thrown by the target reaches the caller unchanged, while any other failure is
 * printed and replaced by a generic RumbleException.
 */
package se.galvolin.rumble.model;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import se.galvolin.rumble.api.IRumbleDelegate;
import se.galvolin.rumble.api.RumbleConnector;
import se.galvolin.rumble.api.RumbleException;

public class GenericRequest {
	public String name;
	public Object argument, extra, customResult;
	public Class argumentType;
	public Context context;
	public IRumbleDelegate delegate;
	public GenericRequest(String name, Context context, IRumbleDelegate delegate, Object argument, Class argumentType) {
		this.name = name;

		this.context = context;
		this.delegate = delegate;
		this.argument = argument;
		this.argumentType = argumentType;
	}
	
	/**
	 * A null argument looks up the zero-argument overload. argumentType must match the declared parameter
	 * type exactly, because getMethod does not match supertypes.
	 */
	public Object execute() throws RumbleException {
		Object[] args = new Object[0];
		Class[] parameterTypes = new Class[0];
		if (argument != null) {
			args = new Object[] { argument };
			parameterTypes = new Class[] { argumentType };
		}
		Method m;
		try {
			Log.d("Generic request","invoking method: "+name);
			// getMethod finds only public methods, and invoke with a null target works only when
			// the found method is static.
			m = RumbleConnector.class.getMethod(name, parameterTypes);			
			return m.invoke(null, args);
		} catch (Exception _e) {
			// InvocationTargetException wraps whatever the target method threw, so its cause is
			// examined instead.
			Throwable e = _e;
			if (e instanceof InvocationTargetException) {
				e = ((InvocationTargetException) _e).getCause();
			}
			if (e instanceof RumbleException) {
				throw (RumbleException)e;
			} 
			e.printStackTrace();
			throw new RumbleException("error invoking method");
		}
	}
	
	/**
	 * Returns false for any exception.
	 */
	boolean shouldRetry(Exception e) {
		return false;
	}
	
	/**
	 * Returns 10000 whatever the exception.
	 */
	long getRetryTime(Exception e) {
		return 10000;
	}

	public String getName() {
		return name;
	}

	public Object getArgument() {
		return argument;
	}

	public Class getArgumentType() {
		return argumentType;
	}

	public Context getContext() {
		return context;
	}

	public IRumbleDelegate getDelegate() {
		return delegate;
	}

	public Object getExtra() {
		return extra;
	}

	public void setExtra(Object extra) {
		this.extra = extra;
	}

	public Object getCustomResult() {
		return customResult;
	}

	public void setCustomResult(Object customResult) {
		this.customResult = customResult;
	}
}
