// Stand-in for JBox2D 2.0 (not served by any registry): only the members that
// sketchtritower calls, written from its calls; dyn4j 5.0.2 does the simulation.
package org.jbox2d.collision;

import org.jbox2d.common.Vec2;

public class PolygonDef {
  public float density, friction, restitution;
  public boolean isSensor;
  public Vec2[] vertices; // in the body's frame, counter-clockwise

  // a box of half sizes hx, hy centred on center and turned by angle, in the body's frame
  public void setAsBox(float hx, float hy, Vec2 center, float angle) {
    float c = (float) Math.cos(angle), s = (float) Math.sin(angle);
    float[] xs = {-hx, hx, hx, -hx}, ys = {-hy, -hy, hy, hy};
    vertices = new Vec2[4];
    for (int i = 0; i < 4; i++) {
      vertices[i] = new Vec2(center.x + c * xs[i] - s * ys[i], center.y + s * xs[i] + c * ys[i]);
    }
  }
}
