// Stand-in: com.fs.starfarer.api.combat.ViewportAPI
package com.fs.starfarer.api.combat;

public class ViewportAPI {
}
