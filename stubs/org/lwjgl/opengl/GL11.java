// Stand-in: org.lwjgl.opengl.GL11
package org.lwjgl.opengl;

public class GL11 {
}
