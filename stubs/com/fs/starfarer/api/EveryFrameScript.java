// Stand-in: com.fs.starfarer.api.EveryFrameScript
package com.fs.starfarer.api;

public interface EveryFrameScript {
}
