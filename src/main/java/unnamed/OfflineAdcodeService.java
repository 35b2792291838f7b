package unnamed;

/**
 * The app's adcode lookup without the map's district data, which this build doesn't carry: every
 * position gets 0, the code of an unknown area.
 */
public class OfflineAdcodeService implements AdcodeService {
    @Override
    public int getAdcode(double lon, double lat) {
        return 0;
    }
}
