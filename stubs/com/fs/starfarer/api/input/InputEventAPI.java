// Stand-in: com.fs.starfarer.api.input.InputEventAPI
package com.fs.starfarer.api.input;

public class InputEventAPI {
}
