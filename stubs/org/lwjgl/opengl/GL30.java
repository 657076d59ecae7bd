// Stand-in: org.lwjgl.opengl.GL30
package org.lwjgl.opengl;

public class GL30 {
}
