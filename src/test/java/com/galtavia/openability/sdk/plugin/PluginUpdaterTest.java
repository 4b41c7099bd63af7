/*
 * Tests the plugin update path against a local HTTP server that serves a newer dex file and counts
 * requests in hits. Each test starts from a fresh process in which start installs 1.0.0. It then
 * stores a config entry and calls start again, checking the result code, the PluginStore record,
 * the files in the plugin folder and the class loader. With mode "3" the newer file is in place
 * when start returns. With mode "2" start keeps 1.0.0 and the newer file only appears later.
 */
package com.galtavia.openability.sdk.plugin;

import static com.galtavia.openability.sdk.SdkTestSupport.NAME;
import static com.galtavia.openability.sdk.SdkTestSupport.entry;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;

import com.galtavia.openability.sdk.SdkTestSupport;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class PluginUpdaterTest {

    /**
     * Request path of the served file, and also the file name expected in the plugin folder; the
     * version follows the underscore.
     */
    private static final String NEW_FILE = "/OperationPlugin_1.1.0.dex";
    /**
     * The installed file is compared byte for byte with this body, which proves the downloaded
     * file was installed rather than an asset.
     */
    private final byte[] served = "plugin 1.1.0 as served".getBytes();
    /**
     * Shared with the server, so tests can assert that no request was made or that exactly one
     * was.
     */
    private final AtomicInteger hits = new AtomicInteger();
    private HttpServer server;
    private File oldCopy;

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.freshProcess();
        server = SdkTestSupport.serve(NEW_FILE, served, hits);
        // the bundled config installs the 1.0.0 asset first
        assertEquals(90, SdkTestSupport.start().code);
        // Kept so tests can check whether an update deleted the 1.0.0 copy or left it in place.
        oldCopy = SdkTestSupport.pluginFile("OperationPlugin_1.0.0.dex");
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void forceUpdateDownloadsAndLoadsTheNewerVersion() throws Exception {
        // Read before the update so that assertNotSame below proves a new loader replaced it.
        ClassLoader oldLoader = PluginClassLoader.getClassLoader(NAME);
        SdkTestSupport.storeConfig(entry(NAME, "3", "1.1.0", SdkTestSupport.url(server, NEW_FILE)));

        assertEquals(90, SdkTestSupport.start().code);

        Plugin plugin = PluginStore.get(NAME);
        assertEquals("1.1.0", plugin.version);
        assertEquals(SdkTestSupport.pluginFile("OperationPlugin_1.1.0.dex").getAbsolutePath(), plugin.installPath);
        assertArrayEquals(served, Files.readAllBytes(new File(plugin.installPath).toPath()));
        // The replaced copy is deleted, a ProgressDialog was shown for the download, and it is
        // dismissed once start returns.
        assertFalse(oldCopy.exists());
        assertNotSame(oldLoader, PluginClassLoader.getClassLoader(NAME));
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof ProgressDialog);
        assertFalse(loading.isShowing());
    }

    @Test
    public void forceUpdateWithoutANewerFileUsesTheLocalOneOrFails() {
        // The same version as the installed one gives code 90 without a download and keeps the old
        // path.
        SdkTestSupport.storeConfig(entry(NAME, "3", "1.0.0", SdkTestSupport.url(server, NEW_FILE)));
        assertEquals(90, SdkTestSupport.start().code);
        assertEquals(oldCopy.getAbsolutePath(), PluginStore.get(NAME).installPath);

        // An older configured version gives code 123, and hits stays 0, so no request is sent.
        SdkTestSupport.storeConfig(entry(NAME, "3", "0.9.0", SdkTestSupport.url(server, NEW_FILE)));
        assertEquals(123, SdkTestSupport.start().code);
        assertEquals(0, hits.get());

        // A newer version with an empty URL also gives code 123.
        SdkTestSupport.storeConfig(entry(NAME, "3", "1.1.0", ""));
        assertEquals(123, SdkTestSupport.start().code);

        // The server is reached once but has nothing at this path; start gives 123 and the old
        // copy survives the failed download.
        SdkTestSupport.storeConfig(entry(NAME, "3", "1.1.0", SdkTestSupport.url(server, "/missing.dex")));
        assertEquals(123, SdkTestSupport.start().code);
        assertEquals(1, hits.get());
        assertTrue(oldCopy.exists());
    }

    @Test
    public void upgradableKeepsTheCurrentCopyAndDownloadsTheNewerOne() throws Exception {
        // Mode "2" with the installed version makes no request.
        SdkTestSupport.storeConfig(entry(NAME, "2", "1.0.0", SdkTestSupport.url(server, NEW_FILE)));
        assertEquals(90, SdkTestSupport.start().code);
        assertEquals(0, hits.get());

        SdkTestSupport.storeConfig(entry(NAME, "2", "1.1.0", SdkTestSupport.url(server, NEW_FILE)));
        // Start succeeds while the record still reports 1.0.0, because the download happens in the
        // background.
        assertEquals(90, SdkTestSupport.start().code);
        assertEquals("1.0.0", PluginStore.get(NAME).version);

        File newCopy = SdkTestSupport.pluginFile("OperationPlugin_1.1.0.dex");
        // Runs idle work until the background download has replaced the old copy.
        SdkTestSupport.idleUntil(() -> !oldCopy.exists() && newCopy.exists());
        assertFalse(oldCopy.exists());
        assertArrayEquals(served, Files.readAllBytes(newCopy.toPath()));
    }
}
