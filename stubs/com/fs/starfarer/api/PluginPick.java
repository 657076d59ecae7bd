// Stand-in: com.fs.starfarer.api.PluginPick
package com.fs.starfarer.api;

public class PluginPick {
}
