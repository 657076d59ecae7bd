// Stand-in: org.lwjgl.opengl.GL20
package org.lwjgl.opengl;

public class GL20 {
}
