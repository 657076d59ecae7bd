// Stand-in: org.lwjgl.input.Keyboard
package org.lwjgl.input;

public class Keyboard {
}
