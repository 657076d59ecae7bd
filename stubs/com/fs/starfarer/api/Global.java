// Stand-in: com.fs.starfarer.api.Global
package com.fs.starfarer.api;

public class Global {
}
