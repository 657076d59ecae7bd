// Stand-in for the game's mutable value (host API): a number that is added to and taken from (credits).
package com.fs.starfarer.api.campaign;

public class MutableValue {
    private float value;

    public MutableValue(float value) { this.value = value; }

    public float get() { return value; }
    public void add(float amount) { value += amount; }
}
