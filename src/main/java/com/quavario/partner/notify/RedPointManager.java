/*
 * Keeps red-point state for two tabs and their items as one JSON array string in PartnerPrefs, and
 * rewrites the whole array on every change. Each entry holds a type code, a data time, a click
 * time and a clicked flag. Item codes belong to tab "1" or "2" through matchesTab and
 * tabForPointType. saveRedPoint records item data and then calls refreshAllPoints, whose
 * updateFragmentPoints resets a tab to unclicked when one of its items is newer than the tab's
 * last click. markPointChecked marks an item read, then asks setTabTouchChecked to mark its tab
 * read, which happens only once every item of that tab is clicked.
 */
package com.quavario.partner.notify;

import android.text.TextUtils;
import android.util.Log;

import com.quavario.partner.prefs.PartnerPrefs;
import com.quavario.partner.utils.common.DateUtils;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class RedPointManager {
    /**
     * Tab codes. An entry with one of these types holds the tab's own clicked state, and the item
     * codes below belong to tab "1" or "2" as matchesTab groups them.
     */
    public static String FIRST_FRAGMENT_TYPE = "1";
    public static String SECOND_FRAGMENT_TYPE = "2";
    public static String SECOND_ITEM_1000 = "1000"; //新版本
    public static String FIRST_ITEM_1001 = "1001";
    public static String SECOND_ITEM_1002 = "1002";
    public static String FIRST_ITEM_1003 = "1003";
    public static String FIRST_ITEM_1004 = "1004";
    public static String FIRST_ITEM_1005 = "1005";
    public static String FIRST_ITEM_1006 = "1006";

    /**
     * The prefs key for the whole array and the field names inside each entry; renaming any of
     * them stops this code from matching entries already stored.
     */
    private static String redPointStoreKey = "RED_POINT";
    private static String pointTypeKey = "pountType";
    private static String dataTimeKey = "dataTime";
    private static String clickTimeKey = "chickTime";
    private static String isClickedKey = "isChick";

    /**
     * Tab entries are recomputed before the notify step, so it follows the rewritten tab state.
     */
    public static void refreshAllPoints() {
        updateFragmentPoints();
        notifyChanged();
    }

    private static void notifyChanged() {
    }

    /**
     * Finds the first item of tab pointType whose dataTime is later than clickTime, or any item
     * when clickTime is empty (tab never clicked). On a hit it writes a fresh unclicked tab entry
     * at position, or appends one when position is empty. It returns the same array it was given,
     * changed in place, and unchanged when nothing matches.
     */
    private static JSONArray insertPointData(String clickTime, JSONArray result, String pointType, String position) {
        try {
            for (int i = 0; i < result.length(); i++) {
                JSONObject jsonObject = (JSONObject) result.get(i);
                String itemType = jsonObject.optString(pointTypeKey);
                String dataTime = jsonObject.optString(dataTimeKey);
                boolean isSameFragment = matchesTab(pointType, itemType);
                if (isSameFragment) {
                    if (!TextUtils.isEmpty(clickTime)) {
                        int comparison = DateUtils.compareDates(dataTime, clickTime, "yyyy-MM-dd HH:mm:ss");
                        // Only a compareDates result of 1 counts as newer; equal, earlier or any
                        // other result skips the item.
                        if (comparison != 1) {
                            continue;
                        }
                    }
                    JSONObject point = new JSONObject();
                    point.put(pointTypeKey, pointType);
                    // In org.json, putting null removes the key, so the entry has no click time
                    // and a later optString reads it as empty.
                    point.put(clickTimeKey, null);
                    point.put(isClickedKey, false);
                    if (TextUtils.isEmpty(position)) {
                        result.put(point);
                    } else {
                        result.put(Integer.parseInt(position), point);
                    }
                    // Returning at once means at most one tab entry is written per call, and the
                    // loop never reaches an entry it just appended.
                    return result;
                }
            }
        } catch (Exception e) {
            Log.i("RedPointManager", "saveFragmentData: ", e);
        }
        return result;
    }

    /**
     * Marks the tab clicked with the current time, but only if the tab already has an entry and
     * every item matching it is clicked; a tab with no items passes. Example: tab "1" with 1001
     * clicked and 1003 unclicked leaves storage untouched.
     */
    public static void setTabTouchChecked(String tab) {
        try {
            if (!TextUtils.isEmpty(tab)) {
                JSONArray redPointData = new JSONArray();
                String result = PartnerPrefs.getInstance().getString(redPointStoreKey, "");
                if (!TextUtils.isEmpty(result)) {
                    redPointData = new JSONArray(result);
                }
                String position = null;
                JSONObject jsonObject = null;
                for (int i = 0; i < redPointData.length(); i++) {
                    JSONObject item = (JSONObject) redPointData.get(i);
                    String pointType = item.optString(pointTypeKey);
                    if (tab.equals(pointType)) {
                        position = "" + i;
                        jsonObject = item;
                        break;
                    }
                }
                if (jsonObject != null) {
                    boolean isChecked = true;
                    for (int i = 0; i < redPointData.length(); i++) {
                        JSONObject point = (JSONObject) redPointData.get(i);
                        String itemType = point.optString(pointTypeKey);
                        if (!matchesTab(tab, itemType)) continue;
                        boolean itemChecked = point.optBoolean(isClickedKey, false);
                        if (!itemChecked) {
                            isChecked = false;
                            break;
                        }
                    }
                    if (isChecked) {
                        jsonObject.put(isClickedKey, true);
                        jsonObject.put(clickTimeKey, DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
                        redPointData.put(Integer.parseInt(position), jsonObject);
                        PartnerPrefs.getInstance().putString(redPointStoreKey, redPointData.toString());
                        notifyChanged();
                    }
                }
            }
        } catch (Exception e) {
            Log.i("RedPointManager", "setTabTouchChick: ", e);
        }
    }

    /**
     * Adds an unclicked entry for pointType, or replaces the first stored entry of that type, but
     * only when the new dataTime compares as later. An equal or older time keeps the stored entry,
     * even if it is clicked. Storage is rewritten and the tabs refreshed either way.
     */
    public static void saveRedPoint(String pointType, String dataTime) {
        try {
            JSONArray redPointData = new JSONArray();
            String result = PartnerPrefs.getInstance().getString(redPointStoreKey, "");
            if (!TextUtils.isEmpty(result)) {
                redPointData = new JSONArray(result);
            }
            JSONObject point = new JSONObject();
            point.put(pointTypeKey, pointType);
            point.put(dataTimeKey, dataTime);
            point.put(clickTimeKey, null); //第一次存，没有记录点击时间
            point.put(isClickedKey, false);
            if (redPointData.length() >= 1) {
                String position = null;
                boolean found = false;
                for (int i = 0; i < redPointData.length(); i++) {
                    JSONObject jsonObject = (JSONObject) redPointData.get(i);
                    String itemType = jsonObject.optString(pointTypeKey);
                    String itemTime = jsonObject.optString(dataTimeKey);
                    if (itemType.equals(pointType)) {
                        found = true;
                        int comparison = DateUtils.compareDates(dataTime, itemTime, "yyyy-MM-dd HH:mm:ss");
                        if (comparison == 1) {
                            position = "" + i;
                        }
                        break; //跳出循环
                    }
                }
                if (!found) {
                    redPointData.put(point);
                } else {
                    if (!TextUtils.isEmpty(position)) {
                        redPointData.put(Integer.parseInt(position), point);
                    }
                }
                PartnerPrefs.getInstance().putString(redPointStoreKey, redPointData.toString());
                refreshAllPoints();
            } else {
                redPointData.put(point);
                PartnerPrefs.getInstance().putString(redPointStoreKey, redPointData.toString());
                refreshAllPoints();
            }
        } catch (Exception e) {
            Log.i("RedPointManager", "determineData: ", e);
        }
    }

    /**
     * Re-derives both tab entries from their items and writes the array back. Example: [1001
     * unclicked, tab "1" with no click time] gives firstPosition "1" and an empty click time, so
     * insertPointData overwrites index 1 with a fresh unclicked tab entry.
     */
    public static void updateFragmentPoints() {
        try {
            JSONArray redPointData = new JSONArray();
            String result = PartnerPrefs.getInstance().getString(redPointStoreKey, "");
            if (!TextUtils.isEmpty(result)) {
                redPointData = new JSONArray(result);
            }
            String firstPosition = null;
            JSONObject firstJsonObject = null;
            String secondPosition = null;
            JSONObject secondJsonObject = null;
            // There is no break, so if a tab type appears more than once, the last index and entry
            // are used.
            for (int i = 0; i < redPointData.length(); i++) {
                JSONObject jsonObject = (JSONObject) redPointData.get(i);
                String pointType = jsonObject.optString(pointTypeKey);
                if (FIRST_FRAGMENT_TYPE.equals(pointType)) {
                    firstPosition = "" + i;
                    firstJsonObject = jsonObject;
                } else if (SECOND_FRAGMENT_TYPE.equals(pointType)) {
                    secondPosition = "" + i;
                    secondJsonObject = jsonObject;
                }
            }
            // A tab with no entry gives a null click time and a null position, so insertPointData
            // appends a new tab entry if any of its items exist.
            String firstClickTime = firstJsonObject == null ? null : firstJsonObject.optString(clickTimeKey);
            JSONArray result1 = insertPointData(firstClickTime, redPointData, FIRST_FRAGMENT_TYPE, firstPosition);
            String secondClickTime = secondJsonObject == null ? null : secondJsonObject.optString(clickTimeKey);
            // result1 is the same array object, so the second pass sees the first pass's writes.
            JSONArray result2 = insertPointData(secondClickTime, result1, SECOND_FRAGMENT_TYPE, secondPosition);
            PartnerPrefs.getInstance().putString(redPointStoreKey, result2.toString());
        } catch (Exception e) {
            Log.i("RedPointManager", "fragmentRedPointData: ", e);
        }
    }

    /**
     * Marks the first entry of pointType as clicked now, saves it, then tries to mark its tab. A
     * type with no stored entry changes nothing.
     */
    public static void markPointChecked(String pointType) {
        try {
            if (!TextUtils.isEmpty(pointType)) {
                JSONArray redPointData = new JSONArray();
                String result = PartnerPrefs.getInstance().getString(redPointStoreKey, "");
                if (!TextUtils.isEmpty(result)) {
                    redPointData = new JSONArray(result);
                }

                for (int i = 0; i < redPointData.length(); i++) {
                    JSONObject jsonObject = (JSONObject) redPointData.get(i);
                    String type = jsonObject.optString(pointTypeKey);
                    if (pointType.equals(type)) {
                        jsonObject.put(isClickedKey, true);
                        jsonObject.put(clickTimeKey, DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
                        redPointData.put(i, jsonObject);
                        // Saved before setTabTouchChecked, because that method reloads the array
                        // from prefs and must see this click.
                        PartnerPrefs.getInstance().putString(redPointStoreKey, redPointData.toString());
                        setTabTouchChecked(tabForPointType(pointType));
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Log.i("RedPointManager", "setTouchChick: ", e);
        }
    }

    /**
     * True when pointType is one of tab's item codes: "2" covers 1000 and 1002, and "1" covers
     * 1001 and 1003 to 1006. Tab codes never match, so tab entries are not counted as items.
     */
    private static boolean matchesTab(String tab, String pointType) {
        return (SECOND_FRAGMENT_TYPE.equals(tab)
                &&
                (SECOND_ITEM_1000.equals(pointType) || SECOND_ITEM_1002.equals(pointType)))
                ||
                (FIRST_FRAGMENT_TYPE.equals(tab) &&
                        (FIRST_ITEM_1001.equals(pointType) ||
                                FIRST_ITEM_1003.equals(pointType) ||
                                FIRST_ITEM_1005.equals(pointType) ||
                                FIRST_ITEM_1004.equals(pointType) ||
                                FIRST_ITEM_1006.equals(pointType)));
    }

    /**
     * The inverse of matchesTab. It returns "" for tab codes and unknown types, and
     * setTabTouchChecked ignores "".
     */
    private static String tabForPointType(String pointType) {
        if (SECOND_ITEM_1000.equals(pointType) || SECOND_ITEM_1002.equals(pointType)) {
            return SECOND_FRAGMENT_TYPE;
        }
        if (FIRST_ITEM_1001.equals(pointType) ||
                FIRST_ITEM_1003.equals(pointType) ||
                FIRST_ITEM_1005.equals(pointType) ||
                FIRST_ITEM_1004.equals(pointType) ||
                FIRST_ITEM_1006.equals(pointType)) {
            return FIRST_FRAGMENT_TYPE;
        }
        return "";
    }
}
