/*
 * Handler for the creating thread's Looper that only keeps a Context and handles no messages
 * itself.
 */
package com.alledor.cycleviewpager.lib;

import android.content.Context;
import android.os.Handler;

public class CycleViewPagerHandler extends Handler {

    Context context;

    public CycleViewPagerHandler(Context context) {
        super();
        this.context = context;
    }
}
