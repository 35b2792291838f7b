package unnamed;

/**
 * Stand-in for the map's adcode lookup, whose district data this build can't have: every position
 * gets 0, the code of an unknown area. Registered as the app's AdcodeService.
 */
public class OfflineAdcodeService implements AdcodeService {
    @Override
    public int getAdcode(double lon, double lat) {
        return 0;
    }
}
