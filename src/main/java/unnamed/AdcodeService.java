package unnamed;

/** Finds the administrative area code (adcode) of a position. */
public interface AdcodeService {
    int getAdcode(double lon, double lat);
}
