/*
 * Drives the real sketch through Player. Player starts the sketch in its own window with a fresh
 * temporary home folder, posts AWT mouse and key events to it, and polls its fields for up to 20
 * seconds. Each test checks one behaviour from outside: menu items, steering and turning a block,
 * pausing, ending a game, the high-score record and the studio link. Tests read the sketch's
 * fields directly and set them only where they need a short game or a known record.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.jbox2d.dynamics.Body;
import org.junit.After;
import org.junit.Test;

// One test for each thing the game does, each through the sketch as main() starts it.
public class GameTest {
  /**
   * These are MouseEvent button numbers; Player.click turns them into the matching press mask.
   */
  static final int LEFT = MouseEvent.BUTTON1, RIGHT = MouseEvent.BUTTON3;
  Player player;

  @After
  public void close() {
    // player stays null if its constructor threw, because JUnit makes a new GameTest for each
    // test. close sets finished and disposes the window, so no sketch outlives its test.
    if (player != null) player.close();
  }

  float screenX(Body body) {
    // Goes through the sketch's own Physics, so the result is in window pixels and compares
    // directly with the x passed to move.
    return player.sketch.physics.worldToScreen(body.getPosition()).x;
  }

  @Test
  public void startsWithoutRecordIntoMenu() throws Exception {
    // A fresh temporary home has no record.txt, so the test expects highscore 0 and musicon 0.
    player = new Player();
    sketchtritower s = player.sketch;
    assertEquals(400, s.width);
    assertEquals(600, s.height);
    assertEquals(0, s.highscore);
    assertEquals(0, s.musicon);
    assertTrue(s.music_in.isPlaying());
    // y 256 is 198 + 58 * 1, the second menu item, which a left press would open.
    player.click(200, 256, RIGHT); // only a left click picks an item
    player.pause(300);
    assertEquals("menu", s.what);
  }

  @Test
  public void blockFollowsMouseTurnsAndIsLetGoOnTouch() throws Exception {
    player = new Player();
    sketchtritower s = player.sketch;
    player.pick(0);
    player.waitFor("game");
    // Waiting for the first count makes falling() return the block rather than an older body.
    player.waitUntil(() -> s.ile_spadlo == 1);
    Body block = player.falling();
    sketchtritower.userdata data = (sketchtritower.userdata) block.getUserData();
    player.move(100, 300);
    assertEquals(100, screenX(block), 0.5);
    int angle = s.mangle; // the press that started the game may have turned it already
    player.click(100, 300, LEFT);
    // A left press adds 90 mod 360; from 270 the expected angle is 0.
    assertEquals((angle + 90) % 360, s.mangle);
    player.click(100, 300, RIGHT);
    player.click(100, 300, RIGHT);
    // The +270 holds whether a right press turns by +90 or by -90, since +180 and -180 agree mod
    // 360.
    assertEquals((angle + 270) % 360, s.mangle);
    player.move(0, 300); // kept inside the walls
    // The expected centre is sizeY when the block is turned a quarter, else sizeX, plus 6 pixels;
    // sizeX 20 at mangle 180 gives 26.
    assertEquals((s.mangle % 180 == 0 ? data.sizeX : data.sizeY) + 6, screenX(block), 0.5);
    player.waitUntil(() -> s.ile_spadlo == 2);
    assertEquals("", data.name);
    assertTrue(s.max_p > 4600 && s.max_p < 4800); // the first block rests on the floor
    // The next block is a newer body, so falling() no longer returns the landed one.
    assertNotEquals(block, player.falling());
  }

  @Test
  public void pauseStopsThePhysicsUntilAPress() throws Exception {
    player = new Player();
    sketchtritower s = player.sketch;
    player.pick(0);
    player.waitFor("game");
    Body block = player.falling();
    int angle = s.mangle;
    player.key(KeyEvent.VK_P, 'p');
    float y = block.getPosition().y;
    player.pause(300);
    assertEquals(y, block.getPosition().y, 0);
    player.click(200, 300, LEFT);
    // The Physics stub moves the world 1/hz s each frame, so 60 means normal speed again.
    assertEquals(60, s.physics.getSettings().hz);
    assertEquals(angle, s.mangle); // the resuming press does not turn the block
    player.pause(300);
    assertTrue(block.getPosition().y < y);
    player.post(new FocusEvent(s, FocusEvent.FOCUS_LOST));
    // Losing focus must pause again, which shows as hz leaving 60.
    player.waitUntil(() -> s.physics.getSettings().hz != 60);
  }

  @Test
  public void escapeEndsTheGameAndTheScoreBecomesTheHighScore() throws Exception {
    player = new Player();
    sketchtritower s = player.sketch;
    player.playFirstBlock();
    player.key(KeyEvent.VK_ESCAPE, (char) 27);
    player.waitFor("end_game");
    assertFalse(s.music.isPlaying());
    assertTrue(s.music_end.isPlaying());
    // The score is hsize less max_p, and it is positive once a block has landed.
    int score = s.hsize - s.max_p;
    assertTrue(score > 0);
    player.pause(500);
    player.key(KeyEvent.VK_ESCAPE, (char) 27);
    player.waitFor("menu");
    // The old record was 0, so this score replaces it.
    assertEquals(score, s.highscore);
    assertTrue(s.music_in.isPlaying());
  }

  @Test
  public void lastBlockEndsTheGameAndALowerScoreKeepsTheRecord() throws Exception {
    File home = Files.createTempDirectory("sttower").toFile();
    new File(home, "sttower").mkdir();
    // The first line is the high score and the second the music flag, as the exit test reads them
    // back; here they are 4800 and 0.
    Files.write(new File(home, "sttower/record.txt").toPath(), "4800\n0\n".getBytes());
    // Player points user.home at home, so the sketch loads this record.
    player = new Player(new sketchtritower(), home);
    sketchtritower s = player.sketch;
    assertEquals(4800, s.highscore);
    // Set before the game starts, so the game is expected to end after one block with no key.
    s.max_spadajacych = 1;
    player.pick(0);
    player.waitFor("end_game");
    assertTrue(s.hsize - s.max_p > 0);
    player.click(200, 300, LEFT);
    player.waitFor("menu");
    assertEquals(4800, s.highscore);
  }

  @Test
  public void howToPlayAndBack() throws Exception {
    player = new Player();
    player.pick(1);
    player.waitFor("How to play_");
    player.click(200, 300, LEFT);
    player.waitFor("menu");
  }

  @Test
  public void creditsAndBack() throws Exception {
    player = new Player();
    player.pick(2);
    player.waitFor("Credits_");
    player.click(200, 300, LEFT);
    player.waitFor("menu");
  }

  @Test
  public void soundItemFlipsTheMusic() throws Exception {
    player = new Player();
    sketchtritower s = player.sketch;
    player.pick(3);
    player.waitUntil(() -> s.musicon == 1 && !s.music_in.isPlaying());
    player.pick(3);
    player.waitUntil(() -> s.musicon == 0 && s.music_in.isPlaying());
  }

  @Test
  public void exitKeepsTheRecordForTheNextStart() throws Exception {
    File home = Files.createTempDirectory("sttower").toFile();
    String java = System.getProperty("java.home") + "/bin/java";
    // Player.main runs in its own JVM because Exit ends the whole process. main exits with 1 if
    // the sketch is still running 20 seconds after Exit, so exit code 0 shows that Exit closed it.
    Process run = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), "Player", home.getPath())
        .inheritIO().start();
    assertTrue(run.waitFor(90, TimeUnit.SECONDS));
    assertEquals(0, run.exitValue());
    List<String> record = Files.readAllLines(new File(home, "sttower/record.txt").toPath());
    int highscore = Integer.parseInt(record.get(0));
    assertTrue(highscore > 0);
    // The 1 is the music flag left by the pick(3) in Player.main.
    assertEquals("1", record.get(1));
    // A new sketch in this JVM reads the record the child process wrote.
    player = new Player(new sketchtritower(), home);
    assertEquals(highscore, player.sketch.highscore);
    assertEquals(1, player.sketch.musicon);
    assertFalse(player.sketch.music_in.isPlaying());
  }

  @Test
  public void studioLinkGoesToTheBrowserOncePerPress() throws Exception {
    final List<String> links = new ArrayList<>();
    // Overriding link collects the URLs instead of opening a browser.
    player = new Player(new sketchtritower() {
      public void link(String url) { // the browser
        links.add(url);
      }
    }, Files.createTempDirectory("sttower").toFile());
    player.click(200, 588, RIGHT);
    assertEquals(0, links.size());
    player.click(200, 588, LEFT);
    // Exactly one URL, although Player holds the press for 200 ms across several frames.
    assertEquals(List.of("http://www.studio.example"), links);
    player.click(200, 140, LEFT); // the studio logo
    assertEquals(2, links.size());
  }
}
