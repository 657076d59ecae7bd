// Stand-in: com.fs.starfarer.api.BaseModPlugin
package com.fs.starfarer.api;

public abstract class BaseModPlugin {
}
