package com.galtenor.kxqp.utils;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

/**
 * Work that runs inside a host service: a Context wrapper around the service, with the helpers the
 * download and push workers share.
 */
public class BaseService extends ContextWrapper {

    public BaseService(Context context) {
        super(context);
    }

    /** Handles one intent delivered to the host service; subclasses override. */
    public void handleIntent(Intent intent) {
    }

    public Object getService(String name) {
        return getSystemService(name);
    }

    public void sendServiceIntent(Intent intent) {
        startService(intent);
    }

    /** The hidden folder (without its leading dot) that holds downloaded resources. */
    public String getFolderName() {
        return "dygameres.apps";
    }
}
