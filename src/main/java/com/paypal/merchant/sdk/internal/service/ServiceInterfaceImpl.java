/*
 * Runs service requests on a pausable thread pool. submit first offers each request to an optional
 * interceptor. If the request is not taken and SDKCore reports no network, the callback's own
 * response gets error "01016" and is invoked at once on the caller's thread; otherwise a
 * ServiceTask carrying the interceptor, request, callback and shared cookie store goes to the
 * pool. init must run before submit or hasTasks, because it creates the executor.
 */
package com.paypal.merchant.sdk.internal.service;

import android.content.Context;

import com.paypal.merchant.sdk.internal.SDKCore;
import com.paypal.merchant.sdk.internal.exception.ServiceError;
import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.networking.InternalServiceCallback;
import com.paypal.networking.ServiceInterface;
import com.paypal.networking.ServiceRequest;
import com.paypal.networking.ServiceRequestInterceptor;
import com.paypal.networking.ServiceResponse;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.http.client.CookieStore;
import org.apache.http.impl.client.BasicCookieStore;

public class ServiceInterfaceImpl implements ServiceInterface {

	private static final String LOG_TAG = ServiceInterfaceImpl.class.getSimpleName();

	/**
	 * Created eagerly when the class loads; init still has to be called to create the executor.
	 */
	private static ServiceInterface instance = new ServiceInterfaceImpl();
	private ServiceThreadExecutor threadExecutor;
	/**
	 * The same store is handed to every ServiceTask until clearCookieStore empties it.
	 */
	private CookieStore mCookieStore = new BasicCookieStore();
	private ServiceRequestInterceptor mRequestInterceptor;
	
	class ServiceThreadExecutor extends ThreadPoolExecutor {
		private boolean isPaused;
		private ReentrantLock pauseLock = new ReentrantLock();
		private Condition unpaused = pauseLock.newCondition();


		public ServiceThreadExecutor() {
			// With 5 core threads, 20 maximum, a 10000 ms keep-alive and a queue of 1000, the pool
			// grows past 5 threads only once the queue is full. Beyond 20 busy threads and 1000
			// queued tasks, the default policy rejects submissions with
			// RejectedExecutionException.
			super(5, 20, 10000,
					TimeUnit.MILLISECONDS, new ArrayBlockingQueue<Runnable>(1000));
			// isPaused already starts false; this call just sets it explicitly.
			resume();
		}

		public ServiceThreadExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue) {
			super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
			resume();
		}

		@Override
		protected void beforeExecute(Thread t, Runnable r) {
			super.beforeExecute(t, r);
			pauseLock.lock();
			try {
				while(isPaused) unpaused.await();
			} catch(InterruptedException ie) {
				// Restores the interrupt status and lets the task run even though the pool may
				// still be paused.
				t.interrupt();
			} finally {
				pauseLock.unlock();
			}
		}

		/**
		 * Affects only tasks that have not started; running tasks continue.
		 */
		public void pause() {
			pauseLock.lock();
			try {
				isPaused = true;
			} finally {
				pauseLock.unlock();
			}
		}

		public void resume() {
			pauseLock.lock();
			try {
				isPaused = false;
				// Wakes every worker blocked in beforeExecute.
				unpaused.signalAll();
			} finally {
				pauseLock.unlock();
			}
		}

		@Override
		public void shutdown() {
			Logging.d(LOG_TAG, "SHUTTING DOWN CAL THREAD EXECUTORS.");

			// Shutdown the executors
			super.shutdown();
		}
	}

	public static ServiceInterface getInstance() {
		return instance;
	}

    @Override
    public void init(Context context) {
        threadExecutor = new ServiceThreadExecutor();
    }

	@Override
	public void cancelPendingRequest(Object tag) {
	}
	
    @Override
	public void setInterceptor(ServiceRequestInterceptor interceptor) {
        mRequestInterceptor = interceptor;
    }

	@Override
	public void submit(ServiceRequest serviceRequest, InternalServiceCallback serviceCallback) {
        // The interceptor returns true to take over a request; a null interceptor means every
        // request goes on.
        if (mRequestInterceptor == null || !mRequestInterceptor.intercept(serviceRequest, serviceCallback)) {
            if (!SDKCore.isNetworkAvailable()) {
                Logging.e(LOG_TAG, "Network Unavailable Error");
                ServiceResponse response = serviceCallback.getResponse();
                // The error is added to the callback's own response object before invoke is
                // called.
                response.addError(new ServiceError("01016", "ERROR DURING NETWORK CALL", "no network available"));
                serviceCallback.invoke(response);
            } else {
                ServiceTask serviceTask = new ServiceTask(mRequestInterceptor,serviceRequest, serviceCallback, mCookieStore);
                // threadExecutor is null until init has run.
                threadExecutor.submit(serviceTask);
            }
        }
	}

	@Override
	public boolean hasTasks() {
		// Counts threads running tasks, including those waiting in beforeExecute; queued tasks are
		// not counted, and the count is approximate.
		return threadExecutor.getActiveCount() > 0;
	}

	@Override
	public void clearCookieStore() {
		mCookieStore.clear();
	}
}
