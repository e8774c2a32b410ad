/*
 * Gson fills these public fields by name from the answer's code and msg keys.
 */
package com.quavario.partner.http.bean;

/**
 * The fields every server answer carries: code 0 is success.
 */
public class BaseData {

    public int code;
    public String msg;
}
