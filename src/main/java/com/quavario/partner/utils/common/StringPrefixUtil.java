/*
 * Trims the address, then strips the three place names in a fixed order. A name that does not lead
 * at its turn is skipped, so "深圳市南山区科技园" with province "广东省" still loses its city and county.
 */
package com.quavario.partner.utils.common;

public class StringPrefixUtil {

    /**
     * Removes the province, then the city, then the county from the start of address, each only
     * where it leads: "广东省深圳市南山区科技园" becomes "科技园".
     */
    public static String stripPrefixes(String province, String city, String county, String address) {
        if (address == null) {
            return null;
        }
        String rest = address.trim();
        for (String prefix : new String[]{province, city, county}) {
            if (prefix != null && !prefix.isEmpty() && rest.startsWith(prefix)) {
                rest = rest.substring(prefix.length());
            }
        }
        return rest;
    }
}
