// Stand-in for another mod's new-game setup data (outside mod): one shared instance.
package exerelin.campaign;

public class ExerelinSetupData {
    private static final ExerelinSetupData INSTANCE = new ExerelinSetupData();
    public boolean freeStart;

    public static ExerelinSetupData getInstance() { return INSTANCE; }
}
