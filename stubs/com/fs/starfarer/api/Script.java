// Stand-in for the game's one-shot script callback (host API).
package com.fs.starfarer.api;

public interface Script {
    void run();
}
