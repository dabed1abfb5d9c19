package com.solsarix.app.Drawing;

/**
 * A sticker or song offered in the editors: its name, its file URL and, for songs, the position
 * they are listed in.
 */
public class Sticker {

    String name;
    String url;
    Long order;

    public Sticker(String name, String url) {
        this.name = name;
        this.url = url;
    }

    public Sticker(String name, String url, Long order) {
        this.name = name;
        this.url = url;
        this.order = order;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public Long getOrder() {
        return order;
    }
}
