// Stand-in for xUtils 3 (org.xutils, not served): holds the application given to x.Ext.init.
package org.xutils;

import android.app.Application;

public final class x {

    private x() {
    }

    public static Application app() {
        return Ext.app;
    }

    public static class Ext {
        private static Application app;

        private Ext() {
        }

        public static void init(Application app) {
            Ext.app = app;
        }
    }
}
