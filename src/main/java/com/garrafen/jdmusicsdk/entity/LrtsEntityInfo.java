/*
 * Bundles an int index, one LrtsBookInfor and a list of LrtsInfo entries into a single holder. It
 * is built either all at once through the three-argument constructor or empty and then filled
 * through setters, and the list is stored as given rather than copied.
 */
package com.garrafen.jdmusicsdk.entity;

import java.util.List;

public class LrtsEntityInfo {
    //公共类信息
    private int index;
    private LrtsBookInfor lrtsBookInfor;//书籍信息
    private List<LrtsInfo> lrtsInfos;//公共数组信息

    public int getIndex() {
        return index;
    }

    public List<LrtsInfo> getLrtsInfos() {
        return lrtsInfos;
    }

    public void setLrtsInfos(List<LrtsInfo> lrtsInfos) {
        this.lrtsInfos = lrtsInfos;
    }

    public LrtsBookInfor getLrtsBookInfor() {
        return lrtsBookInfor;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setLrtsBookInfor(LrtsBookInfor lrtsBookInfor) {
        this.lrtsBookInfor = lrtsBookInfor;
    }

    public LrtsEntityInfo(int index, LrtsBookInfor lrtsBookInfor, List<LrtsInfo> lrtsInfos) {
        this.index = index;
        this.lrtsBookInfor = lrtsBookInfor;
        this.lrtsInfos = lrtsInfos;
    }

    /**
     * Both references start null and index starts at 0.
     */
    public LrtsEntityInfo() {

    }
}
