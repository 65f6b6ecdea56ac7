// Stand-in for Capacitor's Plugin base class: the Bridge hands it the activity as its context, then calls load().
package com.getcapacitor;

import android.content.Context;

public class Plugin {
    Context context;

    public void load() {}

    public Context getContext() {
        return context;
    }
}
