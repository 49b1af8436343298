package com.alvivel.comm;

import java.io.IOException;

import org.apache.hc.client5.http.HttpRequestRetryStrategy;
import org.apache.hc.core5.http.HttpRequest;
import org.apache.hc.core5.http.HttpResponse;
import org.apache.hc.core5.http.protocol.HttpContext;
import org.apache.hc.core5.util.TimeValue;

/**
 * A {@link HttpRequestRetryStrategy} with a retry limit.
 *
 * <p>The request is retryable in two cases:
 *
 * <pre>
 * <ul>
 * <li>when there is an I/O error during the request execution</li>
 * <li>when the response has a status code of 429 or 503
 * </ul>
 * </pre>
 */
public class CappedRetryStrategy implements HttpRequestRetryStrategy {
    private final int maxRetries;
    private final TimeValue retryInterval;

    public CappedRetryStrategy(final int maxRetries, final TimeValue retryInterval) {
        this.maxRetries = maxRetries;
        this.retryInterval = retryInterval;
    }

    @Override
    public boolean retryRequest(HttpRequest request, IOException exception, int execCount, HttpContext context) {
        return execCount <= maxRetries;
    }

    @Override
    public boolean retryRequest(HttpResponse response, int execCount, HttpContext context) {
        return execCount <= maxRetries && (response.getCode() == 503 || response.getCode() == 429);
    }

    @Override
    public TimeValue getRetryInterval(HttpResponse response, int execCount, HttpContext context) {
        return retryInterval;
    }
}
