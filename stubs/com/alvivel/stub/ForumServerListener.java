package com.alvivel.stub;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Starts the stand-in forum (ForumServer) in the test JVM before any test runs, outside the Robolectric
 * sandbox; surefire registers it as a listener.
 */
public class ForumServerListener extends RunListener {
    @Override
    public void testRunStarted(Description description) throws Exception {
        ForumServer.start();
    }
}
