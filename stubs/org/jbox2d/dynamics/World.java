// Stand-in for JBox2D 2.0 (not served by any registry): only the members that
// sketchtritower calls, written from its calls; dyn4j 5.0.2 does the simulation.
package org.jbox2d.dynamics;

import java.util.List;

import org.dyn4j.dynamics.contact.Contact;
import org.dyn4j.world.ContactCollisionData;
import org.dyn4j.world.listener.ContactListenerAdapter;
import org.jbox2d.collision.Shape;
import org.jbox2d.dynamics.contacts.ContactPoint;

public class World extends org.dyn4j.world.World<Body> {

  /**
   * In this stub the list starts at the oldest body, unlike JBox2D, which puts the newest body
   * first.
   */
  public Body getBodyList() {
    return getBodyCount() == 0 ? null : getBody(0);
  }

  public Body createBody(BodyDef def) {
    Body body = new Body();
    body.setBullet(def.isBullet);
    addBody(body);
    return body;
  }

  public void setContactListener(final ContactListener listener) {
    removeAllContactListeners();
    addContactListener(new ContactListenerAdapter<Body>() {
      public void begin(ContactCollisionData<Body> data, Contact contact) {
        List<Body> bodies = getBodies();
        boolean later = bodies.indexOf(data.getBody1()) > bodies.indexOf(data.getBody2());
        ContactPoint point = new ContactPoint();
        point.shape1 = (Shape) (later ? data.getFixture2() : data.getFixture1());
        point.shape2 = (Shape) (later ? data.getFixture1() : data.getFixture2());
        listener.add(point);
      }
    });
  }
}
