package com.solsarix.app.Models;

/**
 * Details of one attached file: its name, its size as shown (e.g. "1.2 MB") and its type.
 */
public class FileModel {

    String name;
    String size;
    String type;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
