// Stand-in: exerelin.campaign.PlayerFactionStore
package exerelin.campaign;

public class PlayerFactionStore {
}
