// Stand-in: org.boxutil.units.standard.entity.CurveEntity
package org.boxutil.units.standard.entity;

public class CurveEntity {
}
