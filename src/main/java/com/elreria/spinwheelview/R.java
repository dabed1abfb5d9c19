package com.elreria.spinwheelview;

public final class R {
    private R() {
    }
}
