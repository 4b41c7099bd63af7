package com.galtavia.openability.sdk;

import android.content.Context;

import com.galtavia.openability.operation.OperationPlugin;
import com.galtavia.openability.sdk.openapi.OABRequest;
import com.galtavia.openability.sdk.openapi.OABResponse;
import com.galtavia.openability.sdk.plugin.Plugin;
import com.galtavia.openability.sdk.plugin.PluginClassLoader;
import com.galtavia.openability.sdk.plugin.PluginStore;
import com.galtavia.openability.sdk.utils.PluginPathUtils;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/** What the tests share: the app's part (config, start, main looper) and a plugin server. */
public final class SdkTestSupport {

    public static final String NAME = "OperationPlugin";

    /** Forgets the plugin that an earlier test of this process installed, as a restart does. */
    public static void freshProcess() {
        Plugin plugin = PluginStore.get(NAME);
        if (plugin != null) {
            PluginStore.remove(plugin);
        }
        PluginClassLoader.unload(NAME);
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** One config entry for the OperationPlugin stand-in. */
    public static String entry(String name, String status, String version, String url) {
        return "{\"pluginName\":\"" + name + "\",\"status\":\"" + status + "\",\"pluginVer\":\"" + version
                + "\",\"downloadUrl\":\"" + url + "\",\"pluginClass\":\"" + OperationPlugin.class.getName() + "\"}";
    }

    /** Stores the config as the app does, in the SDK's preferences. */
    public static void storeConfig(String... entries) {
        storeRawConfig("{\"plugins\":[" + String.join(",", entries) + "]}");
    }

    public static void storeRawConfig(String json) {
        app().getSharedPreferences("oab_config", Context.MODE_PRIVATE).edit().putString("oab_config", json).commit();
    }

    /** Starts the SDK as an app does and runs the main looper until the callback came. */
    public static OABResponse start() {
        OABRequest request = new OABRequest();
        request.context = app();
        AtomicReference<OABResponse> response = new AtomicReference<>();
        SdkInitializer.getInstance().start(request, response::set);
        idleUntil(() -> response.get() != null);
        return response.get();
    }

    /** Runs the main looper, with time for the SDK's worker threads, until done or 15 s passed. */
    public static void idleUntil(BooleanSupplier done) {
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    public static File pluginFile(String fileName) {
        return new File(PluginPathUtils.getPluginDir(app()), fileName);
    }

    public static File placePlugin(String fileName, String content) throws IOException {
        File file = pluginFile(fileName);
        Files.write(file.toPath(), content.getBytes());
        return file;
    }

    /** An HTTP server on 127.0.0.1 that serves body at path, 404 elsewhere, and counts requests. */
    public static HttpServer serve(String path, byte[] body, AtomicInteger hits) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            hits.incrementAndGet();
            boolean found = exchange.getRequestURI().getPath().equals(path);
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                if (found) {
                    out.write(body);
                }
            }
        });
        server.start();
        return server;
    }

    public static String url(HttpServer server, String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }
}
