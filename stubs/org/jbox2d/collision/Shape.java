// Stand-in for JBox2D 2.0 (not served by any registry): only the members that
// sketchtritower calls, written from its calls; dyn4j 5.0.2 does the simulation.
package org.jbox2d.collision;

import org.dyn4j.dynamics.BodyFixture;
import org.dyn4j.geometry.Convex;
import org.jbox2d.dynamics.Body;

public abstract class Shape extends BodyFixture {
  final Body body;

  Shape(Convex convex, Body body) {
    super(convex);
    this.body = body;
  }

  public Body getBody() {
    return body;
  }

  public Shape getNext() {
    int i = body.getFixtures().indexOf(this) + 1;
    return i < body.getFixtureCount() ? (Shape) body.getFixture(i) : null;
  }

  public abstract ShapeType getType();
}
