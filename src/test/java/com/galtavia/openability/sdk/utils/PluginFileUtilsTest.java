/*
 * Tests PluginFileUtils version helpers: comparing dotted versions, finding a plugin's version in
 * the assets or the install folder, and reading the version from a file name.
 */
package com.galtavia.openability.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.galtavia.openability.sdk.SdkTestSupport;
import com.galtavia.openability.sdk.utils.PluginFileUtils.PluginSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PluginFileUtilsTest {

    @Test
    public void compareVersionsComparesPartByPart() {
        // Parts compare as numbers: 3 > 2 at the second part gives 1 despite 10 > 0 later, and 2 <
        // 10 gives -1 where string order would not.
        assertEquals(1, PluginFileUtils.compareVersions("1.3.0", "1.2.10"));
        // Missing trailing parts count as zero, so "1.0" equals "1.0.0".
        assertEquals(0, PluginFileUtils.compareVersions("1.0", "1.0.0"));
        assertEquals(-1, PluginFileUtils.compareVersions("2.0.0", "10.0.0"));
        // An empty or null argument, or a part that is not a number, gives -2 instead of an
        // ordering.
        assertEquals(-2, PluginFileUtils.compareVersions("", "1.0.0"));
        assertEquals(-2, PluginFileUtils.compareVersions("1.0.0", null));
        assertEquals(-2, PluginFileUtils.compareVersions("1.a", "1.0"));
    }

    @Test
    public void resolveVersionLooksInAssetsOrThePluginFolder() throws Exception {
        assertEquals("1.0.0", PluginFileUtils.resolveVersion(SdkTestSupport.app(), PluginSource.ASSETS, "OperationPlugin"));
        assertNull(PluginFileUtils.resolveVersion(SdkTestSupport.app(), PluginSource.ASSETS, "MissingPlugin"));
        // The install folder holds nothing until placePlugin writes a file there.
        assertNull(PluginFileUtils.resolveVersion(SdkTestSupport.app(), PluginSource.INSTALL, "OperationPlugin"));

        SdkTestSupport.placePlugin("OperationPlugin_2.1.0.dex", "installed");
        assertEquals("2.1.0", PluginFileUtils.resolveVersion(SdkTestSupport.app(), PluginSource.INSTALL, "OperationPlugin"));
    }

    @Test
    public void parseVersionNeedsAnUnderscore() {
        // The version is the text between the last underscore and the extension; a name with no
        // underscore, or an empty path, gives null.
        assertEquals("1.2.3", PluginFileUtils.parseVersionFromPath("/data/oab_plugins/OperationPlugin_1.2.3.dex"));
        assertNull(PluginFileUtils.parseVersion("OperationPlugin.dex"));
        assertNull(PluginFileUtils.parseVersionFromPath("/data/plugins/OperationPlugin.dex"));
        assertNull(PluginFileUtils.parseVersionFromPath(""));
    }
}
