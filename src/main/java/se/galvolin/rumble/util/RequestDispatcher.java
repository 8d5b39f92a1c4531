/*
 * Runs queued GenericRequests one at a time, in FIFO order, on the AsyncTask's background thread.
 * enqueueRequest appends and wakes the loop in doInBackground, which waits while the queue is
 * empty and otherwise lets handleRequests run the head request. The request stays queued while it
 * executes and is removed afterwards; its result or RumbleException is wrapped and published. On
 * the UI thread onProgressUpdate passes each wrapper to postProcessRequest, which reflectively
 * calls the RumbleDataSource method named after the request plus "Done" and then notifies the
 * request's delegate.
 */
package se.galvolin.rumble.util;

import android.os.AsyncTask;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import se.galvolin.rumble.api.RumbleDataSource;
import se.galvolin.rumble.api.RumbleException;
import se.galvolin.rumble.model.GenericRequest;
import se.galvolin.rumble.model.RumbleResult;
import se.galvolin.rumble.model.Wrapper;

public class RequestDispatcher extends AsyncTask<String, Wrapper, String> {

	/**
	 * Shared by callers and the background loop; every access synchronizes on this list.
	 */
	private transient List<GenericRequest> requestQueue = new ArrayList<GenericRequest>();

	private GenericRequest peekRequest() {
		synchronized (requestQueue) {
			return requestQueue.isEmpty() ? null : requestQueue.get(0);
		}
	}

	public GenericRequest dequeueRequest() {
		synchronized (requestQueue) {
			// remove(0) throws IndexOutOfBoundsException on an empty queue; here it is only
			// reached after a peek found a request.
			return requestQueue.remove(0);
		}
	}

	public void enqueueRequest(GenericRequest request) {
		synchronized (requestQueue) {
			requestQueue.add(request);
			// Wakes the background loop if it is waiting on an empty queue.
			requestQueue.notify();
		}
	}

	@Override
	protected String doInBackground(String... dummy) {
		// The loop has no exit, so no String result is ever returned.
		while (true) {
			if (peekRequest() == null) {
				try {
					synchronized (requestQueue) {
						// Checked under the lock, so a request enqueued after the peek is not missed.
						if (requestQueue.isEmpty())
							requestQueue.wait();
					}
				} catch (InterruptedException e) {
				}
			}
			// If the wait was interrupted with the queue still empty, this returns null and
			// nothing is published.
			Wrapper wrapper = handleRequests();
			if (wrapper != null) {
				publishProgress(wrapper);
			}
		}
	}

	private Wrapper handleRequests() {
		GenericRequest request = peekRequest();
		Wrapper wrapper = null;
		if (request != null) {
			try {
				// Only this thread removes from the head, so the request is still first when
				// dequeueRequest runs after execute.
				Object result = request.execute();
				dequeueRequest();
				wrapper = new Wrapper(request, result, null);
			} catch (RumbleException e) {
				// If the round push failed, enqueue the request again after 5 seconds.
				if ("failed_roundpush".equals(e.getMessage())) {
					dequeueRequest();
					ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();
					Runnable task = new Runnable() {
						@Override
						public void run() {
							enqueueRequest(request);
						}
					};
					UALibHelper.logE("Request Dispatcher", "Failed roundpush, retrying after delay.");
					worker.schedule(task, 5, TimeUnit.SECONDS);
					// The scheduled task still runs; the worker's thread ends after it.
					worker.shutdown();
				} else {
					dequeueRequest();
				}
				// A retried request still reports its failure to post-processing.
				wrapper = new Wrapper(request, null, e);
			}
		}
		return wrapper;
	}

	@Override
	protected void onProgressUpdate(Wrapper... wrapper) {
		postProcessRequest(wrapper[0].request, wrapper[0].result, wrapper[0].e);
		System.out.println("-- post process done --");
	}

	private void postProcessRequest(GenericRequest request, Object result, RumbleException e) {
		// For example, a request named foo leads to a call of RumbleDataSource.fooDone.
		String method = request.getName() + "Done";
		Object[] args = { request, result, e };
		// getMethod needs these exact types, so a Done method declared with RumbleException as its
		// last parameter is not found.
		Class[] parameterTypes = { GenericRequest.class, Object.class, Exception.class };
		try {
			Method m = RumbleDataSource.class.getMethod(method, parameterTypes);
			m.invoke(RumbleDataSource.getInstance(), args);
		} catch (NoSuchMethodException e1) {
		} catch (Exception re) {
			re.printStackTrace();
		}

		if (request.getDelegate() != null) {
			// A custom result, when set, replaces the execute result passed to the delegate.
			Object o = (request.getCustomResult() != null) ? request.getCustomResult() : result;
			RumbleResult r = new RumbleResult(request.getName(), o, e);
			request.getDelegate().callDone(r);
		}
	}
}
