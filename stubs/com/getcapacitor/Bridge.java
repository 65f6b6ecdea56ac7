// Stand-in for Capacitor's Bridge: makes the WebView, creates and loads the plugins, and runs a
// plugin method by name as the web page's side of the bridge does.
package com.getcapacitor;

import android.app.Activity;
import android.webkit.WebView;

import com.getcapacitor.annotation.CapacitorPlugin;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Bridge {
    private final WebView webView;
    private final Map<String, Plugin> plugins = new HashMap<>();

    Bridge(Activity activity, List<Class<? extends Plugin>> pluginClasses) {
        webView = new WebView(activity);
        for (Class<? extends Plugin> pluginClass : pluginClasses) {
            try {
                Plugin plugin = pluginClass.getDeclaredConstructor().newInstance();
                plugin.context = activity;
                plugins.put(pluginClass.getAnnotation(CapacitorPlugin.class).name(), plugin);
                plugin.load();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public WebView getWebView() {
        return webView;
    }

    public PluginCall callPluginMethod(String pluginName, String methodName, JSObject options) throws ReflectiveOperationException {
        Plugin plugin = plugins.get(pluginName);
        Method method = plugin.getClass().getMethod(methodName, PluginCall.class);
        if (!method.isAnnotationPresent(PluginMethod.class)) throw new NoSuchMethodException(pluginName + "." + methodName);
        PluginCall call = new PluginCall(options);
        // The stub runs the plugin method at once on the caller's thread and returns the call.
        // Capacitor posts plugin calls to its own background handler thread instead.
        method.invoke(plugin, call);
        return call;
    }
}
