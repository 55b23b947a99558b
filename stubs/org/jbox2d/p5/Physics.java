// Stand-in for BoxWrap2D's Physics, the Processing wrapper of JBox2D 2.0 (not
// served by any registry): only the members that sketchtritower calls, written
// from its calls; dyn4j 5.0.2 does the simulation.
package org.jbox2d.p5;

import java.lang.reflect.Method;

import org.jbox2d.collision.PolygonDef;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.BodyDef;
import org.jbox2d.dynamics.World;

import processing.core.PApplet;

public class Physics {

  public static class Settings {
    public int hz = 60; // the world moves on 1/hz s each frame
  }

  PApplet parent;
  World world = new World();
  Settings settings = new Settings();
  float pixelsPerMeter;
  float density, friction, restitution;
  boolean sensor, bullet;
  Body[] border;
  Object renderer;
  Method rendering;

  // the window's centre is the world's origin, y up; the border box is borderW x borderH from the window's corner
  public Physics(PApplet parent, float screenW, float screenH, float gravityX, float gravityY,
                 float aabbW, float aabbH, float borderW, float borderH, float pixelsPerMeter) {
    this.parent = parent;
    this.pixelsPerMeter = pixelsPerMeter;
    world.setGravity(gravityX, gravityY);
    border = new Body[] {createRect(0, -1, borderW, 0), createRect(0, borderH, borderW, borderH + 1),
                         createRect(-1, 0, 0, borderH), createRect(borderW, 0, borderW + 1, borderH)};
    parent.registerMethod("draw", this);
  }

  // called by Processing after each draw() of the sketch
  public void draw() {
    world.update(1.0 / settings.hz); // the world's clock goes on by 1/hz s, in dyn4j's steps of 1/60 s
    try {
      rendering.invoke(renderer, world);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  public void destroy() {
    parent.unregisterMethod("draw", this);
  }

  public void removeBorder() {
    for (Body body : border) world.removeBody(body);
  }

  public void setCustomRenderingMethod(Object object, String name) {
    try {
      rendering = object.getClass().getMethod(name, World.class);
    } catch (NoSuchMethodException e) {
      throw new RuntimeException(e);
    }
    renderer = object;
  }

  public World getWorld() {
    return world;
  }

  public Settings getSettings() {
    return settings;
  }

  public Body createRect(float x0, float y0, float x1, float y1) {
    PolygonDef def = shapeDef();
    def.setAsBox(screenToWorld(Math.abs(x1 - x0)) / 2, screenToWorld(Math.abs(y1 - y0)) / 2, new Vec2(0, 0), 0);
    return createBody(def, screenToWorld((x0 + x1) / 2, (y0 + y1) / 2));
  }

  // screenXY: x0, y0, x1, y1, ... of a convex polygon
  public Body createPolygon(float... screenXY) {
    PolygonDef def = shapeDef();
    def.vertices = new Vec2[screenXY.length / 2];
    for (int i = 0; i < def.vertices.length; i++) def.vertices[i] = screenToWorld(screenXY[2 * i], screenXY[2 * i + 1]);
    return createBody(def, new Vec2(0, 0));
  }

  PolygonDef shapeDef() {
    PolygonDef def = new PolygonDef();
    def.density = density;
    def.friction = friction;
    def.restitution = restitution;
    def.isSensor = sensor;
    return def;
  }

  Body createBody(PolygonDef def, Vec2 position) {
    BodyDef bd = new BodyDef();
    bd.isBullet = bullet;
    Body body = world.createBody(bd);
    body.createShape(def);
    body.setMassFromShapes();
    body.setXForm(position, 0);
    return body;
  }

  public Vec2 screenToWorld(float x, float y) {
    return new Vec2((x - parent.width / 2f) / pixelsPerMeter, (parent.height / 2f - y) / pixelsPerMeter);
  }

  public float screenToWorld(float length) {
    return length / pixelsPerMeter;
  }

  public Vec2 worldToScreen(Vec2 v) {
    return worldToScreen(v.x, v.y);
  }

  public Vec2 worldToScreen(float x, float y) {
    return new Vec2(parent.width / 2f + x * pixelsPerMeter, parent.height / 2f - y * pixelsPerMeter);
  }

  public void setDensity(float density) {
    this.density = density;
  }

  public void setFriction(float friction) {
    this.friction = friction;
  }

  public void setRestitution(float restitution) {
    this.restitution = restitution;
  }

  public float getDensity() {
    return density;
  }

  public float getFriction() {
    return friction;
  }

  public float getRestitution() {
    return restitution;
  }

  public boolean getSensor() {
    return sensor;
  }

  public boolean getBullet() {
    return bullet;
  }
}
