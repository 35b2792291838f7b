package unnamed;

import java.util.List;

/** The parking lots near a fix, as JSON between ReplayDbManager and LocationReplay. */
public class ParkingInfo {
    private int parkingAcc;
    private List<ParkingLot> parkingList;

    public int getParkingAcc() {
        return parkingAcc;
    }

    public void setParkingAcc(int parkingAcc) {
        this.parkingAcc = parkingAcc;
    }

    public List<ParkingLot> getParkingList() {
        return parkingList;
    }

    public void setParkingList(List<ParkingLot> parkingList) {
        this.parkingList = parkingList;
    }
}
