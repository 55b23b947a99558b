// Stand-in for JBox2D 2.0 (not served by any registry): only the members that
// sketchtritower calls, written from its calls; dyn4j 5.0.2 does the simulation.
package org.jbox2d.collision;

import org.dyn4j.geometry.Geometry;
import org.dyn4j.geometry.Vector2;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;

public class PolygonShape extends Shape {
  final Vec2[] vertices;

  public PolygonShape(PolygonDef def, Body body) {
    super(Geometry.createPolygon(toVector2(def.vertices)), body);
    vertices = def.vertices;
    setDensity(def.density);
    setFriction(def.friction);
    setRestitution(def.restitution);
    setSensor(def.isSensor);
  }

  static Vector2[] toVector2(Vec2[] v) {
    Vector2[] points = new Vector2[v.length];
    for (int i = 0; i < v.length; i++) points[i] = new Vector2(v[i].x, v[i].y);
    return points;
  }

  public ShapeType getType() {
    return ShapeType.POLYGON_SHAPE;
  }

  public int getVertexCount() {
    return vertices.length;
  }

  public Vec2[] getVertices() {
    return vertices;
  }
}
