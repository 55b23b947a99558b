import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.jbox2d.dynamics.Body;

import processing.core.PApplet;

// Plays the real sketch: starts it as main() does, with its record in a folder of its own,
// posts mouse and key events to it and waits on its state.
class Player {
  final File home;
  final sketchtritower sketch;

  Player(sketchtritower sketch, File home) {
    this.sketch = sketch;
    this.home = home;
    // A property of the whole JVM, set before the sketch starts so that it finds its record in
    // this folder. Each Player sets it again.
    System.setProperty("user.home", home.getPath());
    // The same arguments that main() passes to Processing.
    PApplet.runSketch(new String[] {"--bgcolor=#ECE9D8", "sketchtritower"}, sketch);
    // The constructor returns only once the menu is shown.
    waitFor("menu");
  }

  Player() throws Exception {
    this(new sketchtritower(), Files.createTempDirectory("sttower").toFile());
  }

  void waitUntil(BooleanSupplier done) {
    // 20 s at most, polled every 20 ms. The error names the state the sketch was stuck in.
    long end = System.currentTimeMillis() + 20000;
    while (!done.getAsBoolean()) {
      if (System.currentTimeMillis() > end) throw new AssertionError("timed out in state " + sketch.what);
      pause(20);
    }
  }

  void waitFor(String what) {
    waitUntil(() -> what.equals(sketch.what));
  }

  static void pause(long millis) {
    try {
      Thread.sleep(millis);
    } catch (InterruptedException e) {
      // Rethrown unchecked so that callers need no throws clause.
      throw new RuntimeException(e);
    }
  }

  void post(java.awt.AWTEvent event) {
    // Posted to the AWT queue rather than dispatched directly, so the sketch gets each event on
    // the event thread and in order, like real input.
    Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(event);
  }

  void move(int x, int y) {
    post(new MouseEvent(sketch, MouseEvent.MOUSE_MOVED, System.currentTimeMillis(), 0, x, y, 0, false));
    // Leaves the sketch a few frames to follow the mouse.
    pause(100);
  }

  // a press held over a few frames, as a hand does
  void click(int x, int y, int button) {
    // The press carries the button's down mask, and the release carries none, as the button is up
    // by then.
    int mask = InputEvent.getMaskForButton(button);
    post(new MouseEvent(sketch, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), mask, x, y, 1, false, button));
    pause(200);
    post(new MouseEvent(sketch, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, x, y, 1, false, button));
    pause(100);
  }

  // the menu items stand 58 pixels apart from y 180
  void pick(int item) {
    // 198 is 18 pixels into the first item. For example, item 3 is at 198 + 174 = 372.
    click(200, 198 + 58 * item, MouseEvent.BUTTON1);
  }

  void key(int code, char c) {
    // Press and release are posted back to back, and the sketch gets both before the pause ends.
    post(new KeyEvent(sketch, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, code, c));
    post(new KeyEvent(sketch, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, code, c));
    pause(100);
  }

  // the block under the player's hand: the newest body
  Body falling() {
    // Bodies are kept in the order they were added, so the last index is the newest.
    return sketch.world.getBody(sketch.world.getBodyCount() - 1);
  }

  // starts a game and waits until the first block has touched down and the next one drops
  void playFirstBlock() {
    pick(0);
    waitFor("game");
    waitUntil(() -> sketch.ile_spadlo == 2);
  }

  void close() {
    // Ends the sketch's loop first, so that no frame is drawn on a disposed window.
    sketch.finished = true;
    pause(300);
    // The window is disposed on the AWT event thread.
    EventQueue.invokeLater(sketch.frame::dispose);
  }

  // a whole run for the record test: sound off, one block, ESC twice, Exit
  public static void main(String[] args) throws Exception {
    Player player = new Player(new sketchtritower(), new File(args[0]));
    // Sound off first, so the saved record has "1" on its second line.
    player.pick(3);
    player.playFirstBlock();
    player.key(KeyEvent.VK_ESCAPE, (char) 27);
    player.waitFor("end_game");
    pause(500);
    player.key(KeyEvent.VK_ESCAPE, (char) 27);
    player.waitFor("menu");
    // Exit is the fifth item. From here on, the process should end with 0.
    player.pick(4);
    pause(20000);
    System.exit(1); // Exit did not end the sketch
  }
}
