// Stand-in for the game's input event (host API): the host passes none in its combat frames.
package com.fs.starfarer.api.input;

public class InputEventAPI {
}
