// Stand-in: com.fs.starfarer.api.Script
package com.fs.starfarer.api;

public interface Script {
}
