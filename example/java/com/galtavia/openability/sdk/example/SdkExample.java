package com.galtavia.openability.sdk.example;

import com.galtavia.openability.sdk.SdkInitializer;
import com.galtavia.openability.sdk.openapi.OABRequest;
import com.galtavia.openability.sdk.openapi.OABResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The host app's part, run under Robolectric: start the SDK with the app's context and print
 * what the callback gets.
 * Run: mvn -B -q test -Dtest=SdkExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {

    @Test
    public void run() throws InterruptedException {
        ShadowLog.stream = System.out;
        OABRequest request = new OABRequest();
        request.context = RuntimeEnvironment.getApplication();
        AtomicReference<OABResponse> result = new AtomicReference<>();
        SdkInitializer.getInstance().start(request, result::set);
        // the app's main looper: runs the SDK's posted work until the callback came
        for (int i = 0; i < 600 && result.get() == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        OABResponse response = result.get();
        if (response == null) {
            throw new IllegalStateException("no response from the SDK");
        }
        System.out.println("code: " + response.code);
        System.out.println("message: " + response.message);
        System.out.println("domain: " + response.domain);
        System.out.println("isInitialized: " + SdkInitializer.getInstance().isInitialized());
    }
}
