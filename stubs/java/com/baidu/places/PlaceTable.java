/*
 * Stand-in data for the Baidu map search service (not an SDK class): the small place table that
 * the GeoCoder, PoiSearch and LocationClient stand-ins search, by city and keyword or by distance.
 */
package com.baidu.places;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class PlaceTable {

    /** One row: uid, name, address, province, city, district, street, street number, lat, lng. */
    private static final String[][] ROWS = {
            {"p001", "深圳湾科技生态园", "广东省深圳市南山区高新南十道", "广东省", "深圳市", "南山区", "高新南十道", "", "22.5280", "113.9460"},
            {"p002", "海岸城购物中心", "广东省深圳市南山区文心五路33号", "广东省", "深圳市", "南山区", "文心五路", "33号", "22.5170", "113.9360"},
            {"p003", "南山书城", "深圳市南山区南山大道2093号", "广东省", "深圳市", "南山区", "南山大道", "2093号", "22.5250", "113.9250"},
            {"p004", "科技园地铁站", "南山区深南大道", "广东省", "深圳市", "南山区", "深南大道", "", "22.5410", "113.9530"},
            {"p005", "海上世界广场", "深圳市南山区望海路1128号", "广东省", "深圳市", "南山区", "望海路", "1128号", "22.4830", "113.9150"},
            {"p006", "深圳会展中心", "广东省深圳市福田区福华三路111号", "广东省", "深圳市", "福田区", "福华三路", "111号", "22.5330", "114.0590"},
            {"p007", "深圳市民中心", "深圳市福田区福中三路", "广东省", "深圳市", "福田区", "福中三路", "", "22.5440", "114.0590"},
            {"p008", "天河城", "广东省广州市天河区天河路208号", "广东省", "广州市", "天河区", "天河路", "208号", "23.1380", "113.3290"},
            {"p009", "天河体育中心", "广州市天河区天河路299号", "广东省", "广州市", "天河区", "天河路", "299号", "23.1390", "113.3250"},
            {"p010", "中关村广场", "北京市海淀区中关村大街", "北京市", "北京市", "海淀区", "中关村大街", "", "39.9830", "116.3160"},
            {"p011", "海淀图书城", "北京市海淀区海淀西大街36号", "北京市", "北京市", "海淀区", "海淀西大街", "36号", "39.9840", "116.3080"},
            {"p012", "国贸大厦", "北京市朝阳区建国门外大街1号", "北京市", "北京市", "朝阳区", "建国门外大街", "1号", "39.9090", "116.4600"},
    };

    /** Places within this many metres of a point count as near it. */
    public static final double NEAR_METRES = 3000;

    public static final class Place {
        public final String uid, name, address, province, city, district, street, streetNumber;
        public final double latitude, longitude;

        Place(String[] r) {
            uid = r[0]; name = r[1]; address = r[2]; province = r[3]; city = r[4]; district = r[5];
            street = r[6]; streetNumber = r[7];
            latitude = Double.parseDouble(r[8]); longitude = Double.parseDouble(r[9]);
        }
    }

    private static final List<Place> PLACES = new ArrayList<>();

    static {
        for (String[] r : ROWS) {
            PLACES.add(new Place(r));
        }
    }

    private PlaceTable() {
    }

    /** Places of the city whose name or address holds the keyword, in table order. */
    public static List<Place> search(String city, String keyword) {
        List<Place> found = new ArrayList<>();
        if (city == null || keyword == null || keyword.trim().isEmpty()) {
            return found;
        }
        String key = keyword.trim();
        for (Place p : PLACES) {
            if (sameCity(p.city, city) && (p.name.contains(key) || p.address.contains(key))) {
                found.add(p);
            }
        }
        return found;
    }

    /** Places within NEAR_METRES of the point, nearest first. */
    public static List<Place> near(final double lat, final double lng) {
        List<Place> found = new ArrayList<>();
        for (Place p : PLACES) {
            if (distance(lat, lng, p.latitude, p.longitude) <= NEAR_METRES) {
                found.add(p);
            }
        }
        Collections.sort(found, new Comparator<Place>() {
            @Override
            public int compare(Place a, Place b) {
                return Double.compare(distance(lat, lng, a.latitude, a.longitude),
                        distance(lat, lng, b.latitude, b.longitude));
            }
        });
        return found;
    }

    /** The place nearest to the point, however far. */
    public static Place nearest(double lat, double lng) {
        Place best = null;
        for (Place p : PLACES) {
            if (best == null || distance(lat, lng, p.latitude, p.longitude)
                    < distance(lat, lng, best.latitude, best.longitude)) {
                best = p;
            }
        }
        return best;
    }

    /** Great-circle distance in metres. */
    public static double distance(double lat1, double lng1, double lat2, double lng2) {
        double r1 = Math.toRadians(lat1), r2 = Math.toRadians(lat2);
        double dLat = r2 - r1, dLng = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(r1) * Math.cos(r2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    /** "深圳" and "深圳市" name the same city. */
    private static boolean sameCity(String a, String b) {
        return strip(a).equals(strip(b));
    }

    private static String strip(String c) {
        c = c.trim();
        return c.endsWith("市") ? c.substring(0, c.length() - 1) : c;
    }
}
