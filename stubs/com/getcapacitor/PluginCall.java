// Stand-in for Capacitor's PluginCall: the options of one call from the web page, and what the plugin resolved or rejected.
package com.getcapacitor;

public class PluginCall {
    private final JSObject data;
    private JSObject resolved;
    private String rejected;

    PluginCall(JSObject data) {
        this.data = data;
    }

    public String getString(String name, String defaultValue) {
        Object value = data.opt(name);
        return value instanceof String ? (String) value : defaultValue;
    }

    public void resolve() {
        resolve(new JSObject());
    }

    public void resolve(JSObject data) {
        resolved = data;
    }

    /**
     * The exception is ignored, unlike in Capacitor.
     */
    public void reject(String message, Exception exception) {
        rejected = message;
    }

    public JSObject getResolved() {
        return resolved;
    }

    public String getRejected() {
        return rejected;
    }
}
