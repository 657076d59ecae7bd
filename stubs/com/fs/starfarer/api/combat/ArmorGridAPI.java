// Stand-in for the game's armor grid (host API): armor cells over the ship; hits spread over a 21-cell pattern.
package com.fs.starfarer.api.combat;

import org.lwjgl.util.vector.Vector2f;

public class ArmorGridAPI {
    private final ShipAPI ship;
    private final float[][] grid;
    private final float armorRating, maxArmorInCell, cellSize;

    /** A square grid of cellSize cells covering the ship's collision circle, each cell holding armorRating / 15. */
    public ArmorGridAPI(ShipAPI ship, float armorRating, float cellSize) {
        this.ship = ship; this.armorRating = armorRating; this.cellSize = cellSize;
        int n = Math.max(3, (int) Math.ceil(ship.getCollisionRadius() * 2f / cellSize));
        grid = new float[n][n];
        maxArmorInCell = armorRating / 15f;
        for (float[] col : grid) java.util.Arrays.fill(col, maxArmorInCell);
    }

    public float[][] getGrid() { return grid; }
    public float getArmorValue(int x, int y) { return in(x, y) ? grid[x][y] : 0f; }
    public void setArmorValue(int x, int y, float v) { if (in(x, y)) grid[x][y] = Math.max(0f, Math.min(maxArmorInCell, v)); }
    public float getMaxArmorInCell() { return maxArmorInCell; }
    public float getArmorRating() { return armorRating; }
    private boolean in(int x, int y) { return x >= 0 && y >= 0 && x < grid.length && y < grid[0].length; }

    /** Cell under a world point (x along the ship's facing, y to its left), clamped to the grid. */
    public int[] getCellAtLocation(Vector2f p) {
        double r = Math.toRadians(-ship.getFacing());
        float dx = p.x - ship.getLocation().x, dy = p.y - ship.getLocation().y;
        float lx = (float) (dx * Math.cos(r) - dy * Math.sin(r)), ly = (float) (dx * Math.sin(r) + dy * Math.cos(r));
        int n = grid.length;
        return new int[]{clamp((int) Math.floor(lx / cellSize + n / 2f), n), clamp((int) Math.floor(ly / cellSize + n / 2f), n)};
    }
    private static int clamp(int i, int n) { return Math.max(0, Math.min(n - 1, i)); }

    private static float weight(int dx, int dy) {
        if (Math.abs(dx) == 2 && Math.abs(dy) == 2) return 0f;
        return Math.abs(dx) <= 1 && Math.abs(dy) <= 1 ? 1f : 0.5f;
    }

    /** Armor protecting a cell: inner 3x3 counts fully, the outer ring by half (a full grid gives the armor rating). */
    public float getEffectiveArmor(int cx, int cy) {
        float a = 0;
        for (int dx = -2; dx <= 2; dx++) for (int dy = -2; dy <= 2; dy++) a += weight(dx, dy) * getArmorValue(cx + dx, cy + dy);
        return a;
    }

    /** Spreads armor damage over the pattern around the cell; returns the part no armor was left to absorb. */
    public float damageArmor(int cx, int cy, float damage) {
        float left = 0;
        for (int dx = -2; dx <= 2; dx++) for (int dy = -2; dy <= 2; dy++) {
            float share = damage * weight(dx, dy) / 15f, a = getArmorValue(cx + dx, cy + dy);
            if (share <= 0) continue;
            if (!in(cx + dx, cy + dy) || share > a) { left += share - a; if (in(cx + dx, cy + dy)) grid[cx + dx][cy + dy] = 0; }
            else grid[cx + dx][cy + dy] = a - share;
        }
        return left;
    }
}
