// Stand-in for the game's person name (host API): plain state.
package com.fs.starfarer.api.characters;

public class FullName {
    /**
     * Only ANY exists in this stub, while the game also has MALE and FEMALE.
     */
    public enum Gender { ANY }

    private String first, last;
    private final Gender gender;

    public FullName(String first, String last, Gender gender) {
        this.first = first;
        this.last = last;
        this.gender = gender;
    }

    public void setFirst(String first) { this.first = first; }
}
