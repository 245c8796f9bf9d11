package com.paypal.here.domain.merchant;

/**
 * One merchant preference as it travels to and from the server: {"name": ..., "value": ...}.
 */
public class KeyValuePojo {

    private String name;
    private String value;

    public KeyValuePojo() {
    }

    public KeyValuePojo(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
