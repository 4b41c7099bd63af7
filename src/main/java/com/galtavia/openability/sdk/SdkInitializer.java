/*
 * Drives SDK start-up through one shared instance. start keeps the caller's callback and the
 * request's context, then startInit attaches the plugin framework, sets up networking and runs
 * PluginInitializer. If that setup throws SdkException, its code, message and domain go straight
 * to the callback and no plugin is installed. Otherwise PluginUpdater is registered as the plugin
 * event listener and the plugin "OperationPlugin" is installed. Success sets the initialized flag,
 * reports code 90 and then sends that plugin an init message; any other result code is passed to
 * the callback unchanged.
 */
package com.galtavia.openability.sdk;

import android.annotation.SuppressLint;
import android.content.Context;

import com.galtavia.openability.common.net.openapi.NoHttpHelper;
import com.galtavia.openability.common.utils.LogUtils;
import com.galtavia.openability.sdk.exception.SdkException;
import com.galtavia.openability.sdk.i.IPluginCallback;
import com.galtavia.openability.sdk.openapi.IOABCallback;
import com.galtavia.openability.sdk.openapi.OABRequest;
import com.galtavia.openability.sdk.openapi.OABResponse;
import com.galtavia.openability.sdk.plugin.Plugin;
import com.galtavia.openability.sdk.plugin.PluginFramework;
import com.galtavia.openability.sdk.plugin.PluginManager;
import com.galtavia.openability.sdk.plugin.PluginUpdater;
import com.galtavia.openability.sdk.plugin.config.PluginEventManager;
import com.galtavia.openability.sdk.plugin.msg.MessageChannel;
import com.galtavia.openability.sdk.plugin.msg.PluginIntent;
import com.galtavia.openability.sdk.plugin.startup.PluginInitializer;

public final class SdkInitializer {

    private static String logTag = SdkInitializer.class.getSimpleName();
    /**
     * The instance holds an Android Context in a static reference, which is why the lint warning
     * is suppressed.
     */
    @SuppressLint("StaticFieldLeak")
    private static SdkInitializer instance; //实例化
    private OABRequest request;
    private IOABCallback callback;
    /**
     * Becomes true only after the install reports code 120 with a plugin; nothing in this class
     * sets it back to false.
     */
    private boolean initialized;
    private Context context;

    /**
     * 构造函数私有化
     */
    private SdkInitializer() {
    }

    /**
     * 获取实例化
     *
     * @return 实例化
     */
    public static SdkInitializer getInstance() {
        // Locking on the class makes the null check and the creation one step, so concurrent first
        // callers share one instance.
        synchronized (SdkInitializer.class) {
            if (instance == null) {
                instance = new SdkInitializer();
            }
        }
        return instance;
    }

    /**
     * 开始初始化
     */
    private void startInit() {
        // PluginStateDispatcher and PluginUpdater read the context back through
        // PluginFramework.getContext, so attach must run before any install starts.
        PluginFramework.attach(context);
        NoHttpHelper.initNetworkTools(context);
        OABResponse response = initFramework();
        // A non-null response means PluginInitializer.init threw; it is reported and start-up
        // stops before any plugin work.
        if (response != null) {
            if (callback != null) {
                callback.onResponse(response);
            }
            return;
        }
        // The installers call getPluginEvent().pluginInstalled on success, so the listener must be
        // set before install begins.
        PluginEventManager.getInstance().setPluginEvent(new PluginUpdater());
        PluginManager.getInstance().install("OperationPlugin", new IPluginCallback() {
            @Override
            public void onFinished(int code, Plugin plugin) {
                // 120 is the code PluginInstaller and PluginStateDispatcher send with a loaded
                // plugin; any other code, or a null plugin, is reported as an install failure.
                if (code == 120 && plugin != null) {
                    initialized = true;
                    if (callback != null) {
                        OABResponse response = new OABResponse();
                        response.code = 90;
                        response.message = "初始化成功";
                        response.domain = "pluginFrameworkDomain";
                        callback.onResponse(response);
                    }
                    // The callback hears about success before the plugin receives its init
                    // message.
                    sendInitMessage();
                } else {
                    if (callback != null) {
                        OABResponse response = new OABResponse();
                        // The installer's own code is forwarded as is, for example 124 when the
                        // plugin class loader could not be created.
                        response.code = code;
                        response.message = "插件安装失败";
                        response.domain = "pluginFrameworkDomain";
                        callback.onResponse(response);
                    }
                }
            }
        });
    }

    private void sendInitMessage() {
        PluginIntent intent = new PluginIntent();
        intent.action = "initOperaPlugin";
        intent.target = "OperationPlugin";
        intent.context = context;
        // The second argument to dispatchMessage is null, and the returned int is only logged.
        int result = MessageChannel.getChannel("OperationPlugin").dispatchMessage(intent, null);
        LogUtils.e(logTag, "消息发送结果" + result);
    }

    /**
     * 初始化SDK框架
     *
     * @return 初始化SDK框架返回的错误信息
     */
    private OABResponse initFramework() {
        // Stays null when init succeeds, which startInit reads as the signal to carry on.
        OABResponse sdkResponse = null;
        try {
            PluginInitializer.init();
        } catch (SdkException e) {
            sdkResponse = new OABResponse();
            sdkResponse.code = e.getCode();
            sdkResponse.message = e.getMessage();
            sdkResponse.domain = e.getDomain();
        }
        return sdkResponse;
    }

    /**
     * 启动入口
     *
     * @param request  初始化请求对象
     * @param callback 初始化结果监听
     */
    public void start(OABRequest request, IOABCallback callback) {
        this.request = request;
        this.callback = callback;
        // request must be non-null, and its context is used for the whole start-up; a later call
        // to start replaces callback and context for any install still pending.
        this.context = request.context;
        startInit();
    }

    /**
     * 返回SDK是否初始化成功
     *
     * @return true：初始化成功，false：初始化失败
     */
    public boolean isInitialized() {
        return initialized;
    }

}
