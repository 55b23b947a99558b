/*
 * Builds a Physics stub world the way the sketch does, on a bare 400 by 600 PApplet whose loop
 * never runs. The tests call physics.draw() by hand to step the world. They check the coordinate
 * mapping, static bodies, contact order and pausing through a huge hz.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.World;
import org.jbox2d.dynamics.contacts.ContactPoint;
import org.jbox2d.p5.Physics;
import org.junit.Before;
import org.junit.Test;

import processing.core.PApplet;

// The rules of the JBox2D 2.0 / BoxWrap2D replacement in stubs/ that the game rests on,
// in a world made as initScene() makes it.
public class PhysicsTest {
  Physics physics;
  final List<ContactPoint> contacts = new ArrayList<>();
  int frames;

  @Before
  public void world() {
    PApplet parent = new PApplet();
    parent.width = 400;
    parent.height = 600;
    // The scale is 10 pixels a metre and gravity is 8 m/s² downward; the window centre (200, 300)
    // is the origin.
    physics = new Physics(parent, 400, 4800, 0, -8, 800, 9600, 400, 4800, 10);
    // Drops the four border boxes, so contacts come from the test's bodies.
    physics.removeBorder();
    physics.getWorld().setContactListener(contacts::add);
    physics.setCustomRenderingMethod(this, "render");
  }

  public void render(World world) {
    frames++;
  }

  @Test
  public void windowCentreIsTheOriginTenPixelsAMetreYUp() {
    // (210 - 200) / 10 = 1 and (300 - 290) / 10 = 1.
    Vec2 v = physics.screenToWorld(210, 290);
    assertEquals(1, v.x, 1e-6);
    assertEquals(1, v.y, 1e-6);
    Vec2 back = physics.worldToScreen(v);
    assertEquals(210, back.x, 1e-4);
    assertEquals(290, back.y, 1e-4);
    assertEquals(5, physics.screenToWorld(50f), 0);
  }

  @Test
  public void zeroDensityStandsStillAndTheLaterShapeIsShape2() {
    physics.setDensity(5);
    Body box = physics.createRect(180, 200, 220, 240);
    physics.setDensity(0);
    Body floor = physics.createRect(0, 300, 400, 310);
    physics.createRect(0, 0, 5, 400); // a wall through the floor: two still bodies never report a contact
    for (int i = 0; i < 300 && contacts.isEmpty(); i++) physics.draw();
    assertTrue(contacts.size() > 0);
    for (ContactPoint contact : contacts) {
      assertEquals(box, contact.shape1.getBody());
      assertEquals(floor, contact.shape2.getBody());
    }
    // The floor's centre, screen y 305, maps to (300 - 305) / 10 = -0.5 and has not moved.
    assertEquals(-0.5, floor.getPosition().y, 1e-6);
  }

  @Test
  public void pauseStandsStillYetRenders() {
    physics.setDensity(5);
    Body box = physics.createRect(180, 200, 220, 240);
    physics.draw();
    float y = box.getPosition().y;
    // 1/hz is far below dyn4j's 1/60 s step, so no step runs, yet each draw still calls render: 1
    // + 10 gives 11 frames.
    physics.getSettings().hz = 2000000000;
    for (int i = 0; i < 10; i++) physics.draw();
    assertEquals(y, box.getPosition().y, 0);
    assertEquals(11, frames);
    physics.getSettings().hz = 60;
    physics.draw();
    assertTrue(box.getPosition().y < y);
  }
}
