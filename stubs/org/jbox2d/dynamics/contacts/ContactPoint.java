// Stand-in for JBox2D 2.0 (not served by any registry): only the members that
// sketchtritower calls, written from its calls; dyn4j 5.0.2 does the simulation.
package org.jbox2d.dynamics.contacts;

import org.jbox2d.collision.Shape;

public class ContactPoint {
  public Shape shape1, shape2; // shape2 is the one created later
}
