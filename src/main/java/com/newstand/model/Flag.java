/*
 * Gson-filled reply of the purchase endpoint, holding one string flag.
 */
package com.newstand.model;

public class Flag {
    private String flag;

    public String getFlag() {
        return flag;
    }
}
