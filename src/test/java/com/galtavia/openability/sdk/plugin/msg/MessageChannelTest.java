/*
 * Tests message dispatch from MessageChannel to the plugin's receiver. Every test begins with
 * freshProcess. The send helpers build a PluginIntent with target, action and the app context,
 * then dispatch it through the channel for that target. receiversCreated counts the "receiver
 * created" log lines written by the OperationPlugin constructor, so it counts receiver instances.
 */
package com.galtavia.openability.sdk.plugin.msg;

import static com.galtavia.openability.sdk.SdkTestSupport.NAME;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import com.galtavia.openability.operation.OperationPlugin;
import com.galtavia.openability.sdk.SdkTestSupport;
import com.galtavia.openability.sdk.i.IMessageCallback;
import com.galtavia.openability.sdk.i.IPluginMessage;
import com.galtavia.openability.sdk.plugin.PluginClassLoader;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class MessageChannelTest {

    @Before
    public void setUp() {
        SdkTestSupport.freshProcess();
    }

    private static int send(String target, String action) {
        // Dispatches with no callback; the plugin checks for null before it answers.
        return send(target, action, null);
    }

    private static int send(String target, String action, IMessageCallback callback) {
        PluginIntent intent = new PluginIntent();
        intent.target = target;
        intent.action = action;
        intent.context = SdkTestSupport.app();
        // The target string chooses the channel and is also what the intent carries.
        return MessageChannel.getChannel(target).dispatchMessage(intent, callback);
    }

    private static long receiversCreated() {
        // Filters the log by the plugin's own tag, so only OperationPlugin constructors are
        // counted.
        return ShadowLog.getLogsForTag("OperationPlugin").stream().filter(log -> log.msg.equals("receiver created")).count();
    }

    @Test
    public void messagesReachTheInstalledPlugin() {
        SdkTestSupport.start();
        AtomicReference<Integer> answer = new AtomicReference<>();

        // The return value and the callback code agree, and answer is set before send returns.
        assertEquals(OperationPlugin.SUCCESS, send(NAME, "initOperaPlugin", (code, message) -> answer.set(code)));
        assertEquals(Integer.valueOf(OperationPlugin.SUCCESS), answer.get());
        // An unknown action's refusal comes back unchanged through the channel.
        assertEquals(OperationPlugin.REFUSED, send(NAME, "unknownAction"));
    }

    @Test
    public void oneChannelPerAccount() {
        // Channels are cached per key, a null key included, and different keys get different
        // channels.
        IPluginMessage channel = MessageChannel.getChannel("a");
        assertSame(channel, MessageChannel.getChannel("a"));
        assertSame(MessageChannel.getChannel(null), MessageChannel.getChannel(null));
        assertNotSame(channel, MessageChannel.getChannel("b"));
    }

    @Test
    public void pluginsNotLoadedGetTheErrorCode() {
        // Before start, an installed name and a name that was never installed both give 126.
        assertEquals(126, send(NAME, "initOperaPlugin"));
        assertEquals(126, send("NeverInstalled", "initOperaPlugin"));

        SdkTestSupport.start();
        // Unloading after start gives the same code as never loading.
        PluginClassLoader.unload(NAME);
        assertEquals(126, send(NAME, "initOperaPlugin"));
    }

    @Test
    public void aReloadedPluginGetsANewReceiver() throws Exception {
        SdkTestSupport.start();
        assertEquals(1, receiversCreated());
        HttpServer server = SdkTestSupport.serve("/OperationPlugin_1.1.0.dex", "1.1.0".getBytes(), new AtomicInteger());
        try {
            SdkTestSupport.storeConfig(SdkTestSupport.entry(NAME, "3", "1.1.0", SdkTestSupport.url(server, "/OperationPlugin_1.1.0.dex")));
            // The mode "3" update reloads the plugin; the server is stopped in finally even if the
            // assertion fails.
            assertEquals(90, SdkTestSupport.start().code);
        } finally {
            server.stop(0);
        }
        // The reload built a second receiver, and sending afterwards builds none, so a receiver is
        // made per load rather than per message.
        assertEquals(2, receiversCreated());
        assertEquals(OperationPlugin.SUCCESS, send(NAME, "initOperaPlugin"));
        assertEquals(2, receiversCreated());
    }
}
