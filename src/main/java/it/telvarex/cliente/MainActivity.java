/*
 * Hosts the Capacitor web view, registers the native plugin and lets the window show over the lock
 * screen. Each launch or new intent carrying a "target_path" or "link_path" extra is stored as a
 * pending path for the web app to read through the plugin. If a saved host exists, the path is
 * appended to it and loaded directly in the web view.
 */
package it.telvarex.cliente;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {
    @Override public void onCreate(Bundle savedInstanceState) {
        // The plugin must be registered before super.onCreate builds the bridge, or the bridge
        // would not include it.
        registerPlugin(IproNativePlugin.class);
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true);
            setTurnScreenOn(true);
            KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
            if (km != null) km.requestDismissKeyguard(this, null);
        } else {
            getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
            );
        }
        savePending(getIntent());
        openPending(getIntent());
    }
    private void savePending(Intent intent) {
        if (intent == null) return;
        String path = intent.getStringExtra("target_path");
        // "target_path" takes precedence; "link_path" is used only when it is missing or empty.
        if (path == null || path.isEmpty()) path = intent.getStringExtra("link_path");
        if (path != null && !path.isEmpty()) {
            // An intent without a path leaves any earlier pending path in place.
            getSharedPreferences("ipro_native", Context.MODE_PRIVATE).edit().putString("ipro_pending_path", path).apply();
        }
    }
    private void openPending(Intent intent) {
        if (intent == null) return;
        String path = intent.getStringExtra("target_path");
        if (path == null || path.isEmpty()) path = intent.getStringExtra("link_path");
        // Leggi host salvato — con migrazione automatica se vecchio dominio
        SharedPreferences prefs = getSharedPreferences("ipro_native", Context.MODE_PRIVATE);
        String saved = prefs.getString("ipro_saved_host", "");
        // This replaces the legacy domain text anywhere in the stored string, not only in the host
        // as the plugin's migration does.
        if (saved != null && (saved.contains("old-portal.example") || saved.contains("former-portal.example"))) {
            saved = saved.replace("old-portal.example", "new-portal.example")
                         .replace("former-portal.example", "new-portal.example");
            prefs.edit().putString("ipro_saved_host", saved).apply();
        }
        if (path == null || path.isEmpty() || saved == null || saved.isEmpty() || bridge == null) return;
        String base = saved.replaceAll("/+$", "");
        String url = base + (path.startsWith("/") ? path : "/" + path);
        // Posting queues the load on the web view's thread after the work already pending there.
        bridge.getWebView().post(() -> bridge.getWebView().loadUrl(url));
    }
    @Override protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the activity intent makes later getIntent calls return this newest one.
        setIntent(intent);
        savePending(intent);
        openPending(intent);
    }
}
