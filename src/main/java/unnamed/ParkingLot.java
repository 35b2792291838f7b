/*
 * Plain data holder for one parking lot, reached only through its accessors.
 */
package unnamed;

import java.util.List;

/** One parking lot; the recording gives no position for it, so lon, lat and acc stay 0. */
public class ParkingLot {
    private String id;
    private String type;
    /**
     * width, length and status can only be written here; no getter reads them back.
     */
    private int width;
    private int length;
    private int status;
    private int lon;
    private int lat;
    private int acc;
    /**
     * getExitList returns this list itself, not a copy, so changes through it change this lot; it
     * is null until setExitList is called.
     */
    private List<ParkingExit> exitList;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getLon() {
        return lon;
    }

    public int getLat() {
        return lat;
    }

    public int getAcc() {
        return acc;
    }

    public List<ParkingExit> getExitList() {
        return exitList;
    }

    public void setExitList(List<ParkingExit> exitList) {
        this.exitList = exitList;
    }
}
