package com.example.family_plugin;

public final class R {
    private R() {
    }
}
