/*
 * Robolectric tests of start-up: one checks the success code, message, initialized flag and logged
 * plugin replies, and the other checks that a stored config that cannot be converted yields code
 * 102.
 */
package com.galtavia.openability.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galtavia.openability.sdk.openapi.OABResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SdkInitializerTest {

    @Before
    public void setUp() {
        // Clears the stored plugin and its loader so that each test starts as a new process would.
        SdkTestSupport.freshProcess();
    }

    @Test
    public void startInstallsTheBundledPluginAndSendsItInit() {
        OABResponse response = SdkTestSupport.start();

        assertEquals(90, response.code);
        assertEquals("初始化成功", response.message);
        assertTrue(SdkInitializer.getInstance().isInitialized());
        // Checks the plugin's log for the init action returning 0.
        assertTrue(ShadowLog.getLogsForTag("OperationPlugin").stream()
                .anyMatch(log -> log.msg.equals("action initOperaPlugin -> 0")));
        assertTrue(ShadowLog.getLogsForTag("SdkInitializer").stream()
                .anyMatch(log -> log.msg.equals("消息发送结果0")));
    }

    @Test
    public void storedConfigThatCannotBeConvertedGives102() {
        // plugins holds a string where an array is expected, so JsonUtils fails on the List field.
        SdkTestSupport.storeRawConfig("{\"plugins\":\"none\"}");

        OABResponse response = SdkTestSupport.start();

        assertEquals(102, response.code);
        assertEquals("json to object state", response.message);
        assertEquals("pluginFrameworkDomain", response.domain);
    }
}
