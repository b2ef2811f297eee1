package com.welterel.jlp_dim;

public final class R {
    private R() {
    }
}
