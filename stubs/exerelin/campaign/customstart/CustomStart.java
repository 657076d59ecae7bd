// Stand-in: exerelin.campaign.customstart.CustomStart
package exerelin.campaign.customstart;

public abstract class CustomStart {
}
