/*
 * Wraps a single public router string, with no behavior.
 */
package com.quavario.partner.data;

public class RouterBean {

    public String router;
}
