/*
 * Has getters only, so Gson sets the fields by reflection. A key absent from the JSON leaves its
 * field null, and extra keys are ignored.
 */
package com.talralio.namanama.model;

/**
 * One name of the stored names array, mapped by Gson from its keys nama, kelamin, asal and arti.
 */
public class Data {

    private String nama;
    private String kelamin;
    private String asal;
    private String arti;

    public String getNama() {
        return nama;
    }

    public String getKelamin() {
        return kelamin;
    }

    public String getAsal() {
        return asal;
    }

    public String getArti() {
        return arti;
    }
}
