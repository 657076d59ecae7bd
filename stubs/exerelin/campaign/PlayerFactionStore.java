// Stand-in for another mod's player faction store (outside mod).
package exerelin.campaign;

public class PlayerFactionStore {
    private static String playerFactionIdNGC;

    public static void setPlayerFactionIdNGC(String factionId) { playerFactionIdNGC = factionId; }
    public static String getPlayerFactionIdNGC() { return playerFactionIdNGC; }
}
