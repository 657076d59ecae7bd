// Stand-in for the game's special item id (host API): item id plus optional data string.
package com.fs.starfarer.api.campaign;

import java.util.Objects;

public class SpecialItemData {
    private final String id, data;

    public SpecialItemData(String id, String data) { this.id = id; this.data = data; }

    public String getId() { return id; }
    @Override public boolean equals(Object o) { return o instanceof SpecialItemData s && s.id.equals(id) && Objects.equals(s.data, data); }
    @Override public int hashCode() { return Objects.hash(id, data); }
}
