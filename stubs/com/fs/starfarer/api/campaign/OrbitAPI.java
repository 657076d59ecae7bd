// Stand-in for the game's orbit (host API): circular orbit around a focus entity, real geometry.
package com.fs.starfarer.api.campaign;

public class OrbitAPI {
    private final SectorEntityToken focus;
    private float angle;
    private final float radius, days;

    public OrbitAPI(SectorEntityToken focus, float angle, float radius, float days) {
        this.focus = focus; this.angle = angle; this.radius = radius; this.days = days;
    }

    public SectorEntityToken getFocus() { return focus; }
    public float getRadius() { return radius; }

    public void advance(SectorEntityToken entity, float elapsedDays) {
        if (days > 0f) angle = (angle + 360f * elapsedDays / days) % 360f;
        place(entity);
    }

    void place(SectorEntityToken entity) {
        if (focus == null) return;
        double a = Math.toRadians(angle);
        entity.getLocation().set(focus.getLocation().x + (float) (Math.cos(a) * radius),
                focus.getLocation().y + (float) (Math.sin(a) * radius));
    }
}
