/*
 * Exposes native helpers to the Capacitor web layer: a saved server base URL, two notification
 * channels, the Firebase Cloud Messaging token and a pending navigation path. On load, it rewrites
 * a stored URL whose host is on either legacy domain to the new domain, then creates the channels.
 * All values live in one private SharedPreferences file that MainActivity shares. MainActivity
 * writes the pending path, and getPendingPath and clearPendingPath read and remove it.
 */
package it.telvarex.cliente;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.google.firebase.messaging.FirebaseMessaging;

@CapacitorPlugin(name = "IproNative")
public class IproNativePlugin extends Plugin {
    private static final String PREFS_NAME = "ipro_native";
    private static final String HOST_PREF = "ipro_saved_host";

    @Override public void load() {
        super.load();
        // Migration runs when the plugin loads, so later getSavedHost calls return the rewritten
        // URL.
        migrateLegacyHost();
        ensureChannels();
    }

    private void migrateLegacyHost() {
        SharedPreferences prefs = getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String saved = prefs.getString(HOST_PREF, "");
        // An empty or missing value means no host was saved, so there is nothing to migrate.
        if (saved == null || saved.isEmpty()) return;
        // Any parse or rebuild failure is swallowed, which leaves the stored value unchanged.
        try {
            Uri uri = Uri.parse(saved);
            String host = uri.getHost();
            if (host == null) return;
            String lower = host.toLowerCase();
            String oldDomain = "old-portal.example";
            String shortDomain = "former-portal.example";
            String newDomain = "new-portal.example";
            String replacedHost = null;
            // An exact match is checked before the suffix match, and the suffix test requires a
            // leading dot, so a host like "xold-portal.example" is left alone.
            if (lower.equals(oldDomain)) {
                replacedHost = newDomain;
            } else if (lower.endsWith("." + oldDomain)) {
                // This keeps the original subdomain text including its dot and swaps only the
                // domain, e.g. "App.old-portal.example" becomes "App.new-portal.example".
                replacedHost = host.substring(0, host.length() - oldDomain.length()) + newDomain;
            } else if (lower.equals(shortDomain)) {
                replacedHost = newDomain;
            } else if (lower.endsWith("." + shortDomain)) {
                replacedHost = host.substring(0, host.length() - shortDomain.length()) + newDomain;
            }
            if (replacedHost != null) {
                Uri.Builder b = uri.buildUpon().encodedAuthority(replacedHost + (uri.getPort() > 0 ? ":" + uri.getPort() : ""));
                prefs.edit().putString(HOST_PREF, b.build().toString().replaceAll("/+$", "")).apply();
            }
        } catch (Exception ignored) {}
    }

    /**
     * Channels exist only from Android O onward. Recreating an existing channel ID does not reset
     * settings the user changed, so repeated calls are harmless.
     */
    private void ensureChannels() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager == null) return;
            NotificationChannel normal = new NotificationChannel("ipro_default", "InvestigazioniPro", NotificationManager.IMPORTANCE_HIGH);
            normal.setDescription("Messaggi e aggiornamenti");
            normal.enableVibration(true);
            normal.enableLights(true);
            normal.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            NotificationChannel urgent = new NotificationChannel("ipro_urgent", "InvestigazioniPro Urgente", NotificationManager.IMPORTANCE_HIGH);
            urgent.setDescription("Video live, allarmi e messaggi urgenti");
            urgent.enableVibration(true);
            urgent.enableLights(true);
            urgent.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            manager.createNotificationChannel(normal);
            manager.createNotificationChannel(urgent);
        }
    }

    @PluginMethod public void ensureNotificationChannels(PluginCall call) { ensureChannels(); call.resolve(); }
    @PluginMethod public void getSavedHost(PluginCall call) { JSObject r = new JSObject(); r.put("host", getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(HOST_PREF, "")); call.resolve(r); }
    /**
     * A missing "host" argument stores an empty string rather than removing the key.
     */
    @PluginMethod public void setSavedHost(PluginCall call) { String host = call.getString("host", ""); getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(HOST_PREF, host).apply(); call.resolve(); }
    @PluginMethod public void clearSavedHost(PluginCall call) { getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().remove(HOST_PREF).apply(); call.resolve(); }
    /**
     * Channels are ensured first, and the call is resolved or rejected later, from the token
     * task's completion listener.
     */
    @PluginMethod public void getFcmToken(PluginCall call) {
        ensureChannels();
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            if (!task.isSuccessful()) { call.reject("FCM token non disponibile", task.getException()); return; }
            JSObject r = new JSObject(); r.put("token", task.getResult()); call.resolve(r);
        });
    }
    /**
     * MainActivity.savePending writes this key; it returns an empty string when none is pending.
     */
    @PluginMethod public void getPendingPath(PluginCall call) { JSObject r = new JSObject(); r.put("path", getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString("ipro_pending_path", "")); call.resolve(r); }
    @PluginMethod public void clearPendingPath(PluginCall call) { getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().remove("ipro_pending_path").apply(); call.resolve(); }
}
