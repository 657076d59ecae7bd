// Stand-in: org.boxutil.units.standard.entity.FlareEntity
package org.boxutil.units.standard.entity;

public class FlareEntity {
}
