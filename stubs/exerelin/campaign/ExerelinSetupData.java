// Stand-in: exerelin.campaign.ExerelinSetupData
package exerelin.campaign;

public class ExerelinSetupData {
}
