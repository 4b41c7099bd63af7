/*
 * Loads the plugin framework configuration into the PMI instance at startup. It first asks
 * ConfigUtils for a JSON object under "oab_config", and only when that lookup yields null does it
 * read the bundled asset file "oab_resources/framework/oab_pluginconfig.json". Every failure is
 * logged and raised as an SdkException with domain "pluginFrameworkDomain" and code 102. Only the
 * asset path uses the context from PluginFramework.getContext().
 */
package com.galtavia.openability.sdk.plugin.startup;

import android.content.Context;

import com.galtavia.openability.common.utils.LogUtils;
import com.galtavia.openability.sdk.exception.SdkException;
import com.galtavia.openability.sdk.plugin.PluginFramework;
import com.galtavia.openability.sdk.plugin.config.PMI;
import com.galtavia.openability.sdk.utils.CloseUtils;
import com.galtavia.openability.sdk.utils.ConfigUtils;
import com.galtavia.openability.sdk.utils.FileUtils;
import com.galtavia.openability.sdk.utils.IOUtils;
import com.galtavia.openability.sdk.utils.JsonUtils;

import java.io.InputStream;

import org.json.JSONObject;

/**
 * 插件启动初始化类
 */
public final class PluginInitializer {

    private static final String TAG = PluginInitializer.class.getSimpleName();

    public static void init() throws SdkException {
        loadPluginConfig();
        noop();
    }

    private static void loadPluginConfig() throws SdkException {
        //获取全局Context
        Context context = PluginFramework.getContext();
        // A non-null result is parsed and ends the method, so the asset file is read only when
        // this lookup returns null.
        JSONObject data = ConfigUtils.getJSONObject("oab_config", new JSONObject());
        if (data != null) {
            //将config解析为Object
            PMI pmi = (PMI) JsonUtils.jsonToObject(PMI.getInstance(), data);
            // jsonToObject fills PMI.getInstance(), and a null result is the only mapping failure
            // checked.
            if (null == pmi) {
                LogUtils.e(TAG, "json to object state");
                throw SdkException.create("pluginFrameworkDomain", 102, "json to object state");
            }
            return;
        }

        //建立文件输入流
        InputStream inputStream = FileUtils.openInputStreamFromAssetsQuietly(context, "oab_resources/framework/oab_pluginconfig.json");
        // The null check runs before the try block, so the finally block never sees a missing
        // stream.
        if (null == inputStream) {
            LogUtils.e(TAG, "读取oab_pluginconfig.json文件错误, 读取流为空");
            throw SdkException.create("pluginFrameworkDomain", 102, "读取oab_pluginconfig.json文件错误");
        }
        // Malformed text, such as a JSONException from the constructor, reaches the generic catch
        // and becomes the code-102 read error.
        try {
            //读取文件内容
            String configStr = IOUtils.toString(inputStream, null);
            //将文件内容实例化为JSONObject
            JSONObject jsonObject = new JSONObject(configStr);
            //将json数据转为PMI对象
            PMI pmi = (PMI) JsonUtils.jsonToObject(PMI.getInstance(), jsonObject);
            // This throw passes the catch below as it is.
            if (null == pmi) {
                LogUtils.e(TAG, "json to object state");
                throw SdkException.create("pluginFrameworkDomain", 102, "json to object state");
            }
        } catch (SdkException e) {
            // This keeps the "json to object state" message instead of replacing it with the
            // generic read-error message.
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(TAG, "读取oab_pluginconfig文件错误 reason: " + e.getLocalizedMessage());
            throw SdkException.create("pluginFrameworkDomain", 102, "读取oab_pluginconfig文件错误");
        } finally {
            // The stream is closed on success and on every exception path inside the try.
            CloseUtils.close(inputStream);
        }
    }

    private static void noop() {

    }
}
