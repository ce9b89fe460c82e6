/*
 * Delay from an attempt counter: 0 attempts give 0 and 1 gives 2000; each later attempt adds 5000,
 * capped at 30000, so attempt 3 gives 2*5000+2000=12000.
 */
package com.talrelia.cknetworking.request.channel;

import java.util.concurrent.atomic.AtomicInteger;

public class RetryBackoff {
    private volatile AtomicInteger attempt = new AtomicInteger(0);

    public void recordAttempt(){
        attempt.incrementAndGet();
    }

    public void reset(){
        attempt.set(0);
    }

    public long nextDelay(){
        if(attempt.get() == 0) return 0;
        if(attempt.get() == 1) return 2000;

        long delay = (attempt.get() - 1) * 5000L + 2000L;
        if(delay > 30 * 1000) delay = 30 * 1000;
        return delay;
    }

}
