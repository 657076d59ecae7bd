// Stand-in: org.boxutil.units.standard.entity.SpriteEntity
package org.boxutil.units.standard.entity;

public class SpriteEntity {
}
