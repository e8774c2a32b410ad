/*
 * Stand-in for the Baidu location SDK's LocationClientOption. The stand-in client honours the
 * address, description, POI and GPS choices; the others have nothing to act on here.
 */
package com.baidu.location;

public class LocationClientOption {

    public enum LocationMode {
        Hight_Accuracy
    }

    boolean needAddress;
    boolean openGps;
    boolean needLocationDescribe;
    boolean needPoiList;

    public void setLocationMode(LocationMode mode) {
    }

    /**
     * Ignored here; Baidu's option converts returned fixes into the named coordinate system, such
     * as bd09ll.
     */
    public void setCoorType(String coorType) {
    }

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setIsNeedLocationDescribe(boolean needLocationDescribe) {
        this.needLocationDescribe = needLocationDescribe;
    }

    public void setIsNeedLocationPoiList(boolean needPoiList) {
        this.needPoiList = needPoiList;
    }

    public void setIgnoreKillProcess(boolean ignoreKillProcess) {
    }
}
