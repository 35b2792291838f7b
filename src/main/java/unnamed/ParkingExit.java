package unnamed;

/** One exit of a parking lot; the recording gives no position for it, so lon, lat and acc stay 0. */
public class ParkingExit {
    private String id;
    private int distance;
    private int direction;
    private int state;
    private int lon;
    private int lat;
    private int acc;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public void setState(int state) {
        this.state = state;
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
}
