/*
 * Robolectric tests of plugin installation through SDK start-up and PluginManager. Without a
 * stored config, the bundled asset is copied into the plugin folder, or a copy already there is
 * reused. The failure cases check the codes reported for a disabled plugin, a plugin absent from
 * assets, a config without the started plugin, an unknown status and a missing status.
 */
package com.galtavia.openability.sdk.plugin;

import static com.galtavia.openability.sdk.SdkTestSupport.NAME;
import static com.galtavia.openability.sdk.SdkTestSupport.entry;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.galtavia.openability.sdk.SdkTestSupport;
import com.galtavia.openability.sdk.utils.IOUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class PluginInstallTest {

    @Before
    public void setUp() {
        SdkTestSupport.freshProcess();
    }

    @Test
    public void statusZeroCopiesTheAssetIntoThePluginFolder() throws Exception {
        assertEquals(90, SdkTestSupport.start().code);

        Plugin plugin = PluginStore.get(NAME);
        File copy = SdkTestSupport.pluginFile("OperationPlugin_1.0.0.dex");
        assertEquals("1.0.0", plugin.version);
        assertEquals(copy.getAbsolutePath(), plugin.installPath);
        // Comparing every byte shows that the asset was actually copied, not just named.
        try (InputStream asset = SdkTestSupport.app().getAssets().open("oab_plugins/OperationPlugin_1.0.0.dex")) {
            assertArrayEquals(IOUtils.toByteArray(asset), Files.readAllBytes(copy.toPath()));
        }
    }

    @Test
    public void statusZeroLoadsTheCopyAlreadyInThePluginFolder() throws Exception {
        // The folder copy is version 1.0.1 while the asset is 1.0.0; the test expects the folder
        // copy to be loaded and left unchanged.
        File copy = SdkTestSupport.placePlugin("OperationPlugin_1.0.1.dex", "installed earlier");

        assertEquals(90, SdkTestSupport.start().code);

        Plugin plugin = PluginStore.get(NAME);
        assertEquals(copy.getAbsolutePath(), plugin.installPath);
        assertEquals("1.0.1", plugin.version);
        assertEquals("installed earlier", new String(Files.readAllBytes(copy.toPath())));
    }

    @Test
    public void installFailuresGiveTheirCodes() {
        // Status 1 for OperationPlugin plus an entry for MissingPlugin: start reports 122 and
        // nothing is stored.
        SdkTestSupport.storeConfig(entry(NAME, "1", "1.0.0", ""), entry("MissingPlugin", "0", "1.0.0", ""));
        assertEquals(122, SdkTestSupport.start().code);
        assertNull(PluginStore.get(NAME));

        AtomicInteger code = new AtomicInteger();
        // Installing MissingPlugin directly reports 125; a result of 0 could not be told apart
        // from no callback yet.
        PluginManager.getInstance().install("MissingPlugin", (result, plugin) -> code.set(result));
        SdkTestSupport.idleUntil(() -> code.get() != 0);
        assertEquals(125, code.get());

        // A config without OperationPlugin, the unknown status 7 and an entry without a status
        // each give 121.
        SdkTestSupport.storeConfig(entry("OtherPlugin", "0", "1.0.0", ""));
        assertEquals(121, SdkTestSupport.start().code);

        SdkTestSupport.storeConfig(entry(NAME, "7", "1.0.0", ""));
        assertEquals(121, SdkTestSupport.start().code);

        SdkTestSupport.storeRawConfig("{\"plugins\":[{\"pluginName\":\"" + NAME + "\"}]}");
        assertEquals(121, SdkTestSupport.start().code);
    }
}
