// Stand-in: exerelin.campaign.backgrounds.BaseCharacterBackground
package exerelin.campaign.backgrounds;

public abstract class BaseCharacterBackground {
}
