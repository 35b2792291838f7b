package unnamed;

/** Mainland adcodes start with a province code from 11 (Beijing) to 65 (Xinjiang). */
public class ProvinceMainlandChecker implements MainlandChecker {
    @Override
    public boolean isMainland(int adcode) {
        int province = adcode / 10000;
        return province >= 11 && province <= 65;
    }
}
