package com.dh.usdk.plugin.res1692354975193;

public final class R {

    private R() {
        // Should not be instantiated
    }
}
