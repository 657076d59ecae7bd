// Stand-in: org.lwjgl.opengl.GL13
package org.lwjgl.opengl;

public class GL13 {
}
