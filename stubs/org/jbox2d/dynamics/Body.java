// Stand-in for JBox2D 2.0 (not served by any registry): only the members that
// sketchtritower calls, written from its calls; dyn4j 5.0.2 does the simulation.
package org.jbox2d.dynamics;

import java.util.List;

import org.dyn4j.geometry.MassType;
import org.dyn4j.geometry.Vector2;
import org.jbox2d.collision.PolygonDef;
import org.jbox2d.collision.PolygonShape;
import org.jbox2d.collision.Shape;
import org.jbox2d.common.Vec2;

public class Body extends org.dyn4j.dynamics.Body {

  public void createShape(PolygonDef def) {
    addFixture(new PolygonShape(def, this));
  }

  // shapes of zero density give no mass: the body stands still
  public void setMassFromShapes() {
    setMass(MassType.NORMAL);
  }

  public void setXForm(Vec2 position, float angle) {
    getTransform().setTranslation(position.x, position.y);
    getTransform().setRotation(angle);
    setAtRest(false);
  }

  public Vec2 getPosition() {
    return new Vec2((float) getTransform().getTranslationX(), (float) getTransform().getTranslationY());
  }

  public Vec2 getWorldPoint(Vec2 local) {
    Vector2 v = getWorldPoint(new Vector2(local.x, local.y));
    return new Vec2((float) v.x, (float) v.y);
  }

  public Shape getShapeList() {
    return getFixtureCount() == 0 ? null : (Shape) getFixture(0);
  }

  public Body getNext() {
    List<Body> bodies = ((World) getOwner()).getBodies();
    int i = bodies.indexOf(this) + 1;
    return i < bodies.size() ? bodies.get(i) : null;
  }
}
