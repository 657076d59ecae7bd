// Stand-in: org.lwjgl.opengl.GL15
package org.lwjgl.opengl;

public class GL15 {
}
