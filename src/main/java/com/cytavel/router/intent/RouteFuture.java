/*
 * Blocks a caller until the router reports the outcome of one request, exposing it as a Future
 * whose result is a Boolean success flag. Completion arrives through startIntent, onSuccess or
 * onError; each one sets done and success under the object's monitor and wakes all waiters. The
 * get methods wait on that same monitor through waitForResult. Cancellation is not supported:
 * cancel and isCancelled both return false.
 */
package com.cytavel.router.intent;

import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.sankuai.waimai.router.activity.IntentStarter;
import com.sankuai.waimai.router.core.OnCompleteListener;
import com.sankuai.waimai.router.core.UriRequest;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class RouteFuture implements IntentStarter, OnCompleteListener, Future {

    private boolean success;
    private boolean done = false;

    @Override
    public Object get() throws ExecutionException, InterruptedException {
        return awaitResult();
    }

    @Override
    public Object get(long timeout, TimeUnit unit)
            throws ExecutionException, InterruptedException, TimeoutException {
        // The timed wait returns the stored flag even when no outcome has arrived, so isDone is
        // checked again to tell a timeout apart from a real false.
        Object result = awaitResultWithTimeout(timeout, unit);
        if (!isDone()) {
            throw new TimeoutException();
        }
        return result;
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return false;
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public boolean isDone() {
        return done;
    }

    public Boolean awaitResult() throws InterruptedException {
        return waitForResult(null);
    }

    /**
     * A null time waits with no limit. A non-null value waits up to that many milliseconds in
     * total, then returns the stored outcome, which is false if not done yet.
     */
    private synchronized Boolean waitForResult(Long time) throws InterruptedException {
        if (isDone()) {
            return success;
        } else {
            if (time == null) {
                // Waits with no limit; after any wakeup, the recursive call below checks done
                // again and waits once more if it is still false.
                wait(0);
            } else {
                long start = System.currentTimeMillis();
                long left = time;
                while (!isDone() && left > 0) {
                    wait(left);
                    // Remaining time is measured from the first wait, so a call with 500 ms that
                    // wakes early at 200 ms waits only 300 ms more.
                    left = time - (System.currentTimeMillis() - start);
                }
                return success;
            }
            return waitForResult(time);
        }
    }

    public Boolean awaitResultWithTimeout(final long duration, final TimeUnit unit) throws InterruptedException {
        return waitForResult(TimeUnit.MILLISECONDS.convert(duration, unit));
    }

    @Override
    public synchronized boolean startIntent(UriRequest routerRequest, Intent intent)
            throws ActivityNotFoundException, SecurityException {
        done = true;
        // Success here means the package manager can resolve an activity for the intent.
        success = intent.resolveActivity(routerRequest.getContext().getPackageManager()) != null;
        notifyAll();
        return success;
    }

    @Override
    public synchronized void onSuccess(UriRequest request) {
        done = true;
        success = true;
        notifyAll();
    }

    @Override
    public synchronized void onError(UriRequest request, int errCode) {
        done = true;
        success = false;
        notifyAll();
    }
}
