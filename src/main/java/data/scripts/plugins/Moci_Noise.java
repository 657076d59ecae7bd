/*
 * Fills an array of num random floats, each uniform within [-magnitude, magnitude).
 */
package data.scripts.plugins;

public class Moci_Noise {
    public Moci_Noise() {
    }
    public static float[] genNoise(int num, float magnitude) {
        float[] noise = new float[num];
        for (int i = 0; i < num; i++) {
            noise[i] = (((float) Math.random() - 0.5f) * 2.0f * magnitude);
        }
        return noise;
    }
}
