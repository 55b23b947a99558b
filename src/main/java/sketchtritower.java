/*
 * A Processing sketch for a physics tower-stacking game: blocks drop one at a time into a JBox2D
 * world, the player steers and rotates the current block with the mouse, and the score is how high
 * the tower climbs above the floor. draw() is a state machine keyed on the string in `what`,
 * moving through intro, faded menus, credits, help, play and end of game, with mousewait and value
 * debouncing clicks between frames. During play the library calls sketchBlocks to render; it also
 * moves the block tagged "mouse" under the cursor and recomputes the current tower top. The
 * contact listener untags a block when it lands, sets generuj so draw spawns the next one, and
 * lowers max_p, from which the score is taken. High score and sound setting are read at setup and
 * written to a per-platform file in stop.
 */
import ddf.minim.AudioPlayer;
import ddf.minim.Minim;

import java.io.BufferedReader;
import java.io.PrintWriter;

import org.jbox2d.collision.PolygonDef;
import org.jbox2d.collision.PolygonShape;
import org.jbox2d.collision.Shape;
import org.jbox2d.collision.ShapeType;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.BodyDef;
import org.jbox2d.dynamics.ContactListener;
import org.jbox2d.dynamics.World;
import org.jbox2d.dynamics.contacts.ContactPoint;
import org.jbox2d.dynamics.contacts.ContactResult;
import org.jbox2d.p5.Physics;

import processing.core.PApplet;
import processing.core.PFont;
import processing.core.PImage;

public class sketchtritower extends PApplet {

/**
 * Image wrapper with a top-left position, a frame size (swidth, sheight) used for sprite cells and
 * hit tests, and an optional draw size (zoomx, zoomy); a zoomx of 0 means draw at the image's own
 * size.
 */
class surface {
  
  PImage picture;
  
  int x,y,swidth,sheight,zoomx,zoomy;
  
  /**
   * Resets zoom so Blit draws at native size, and makes the frame the whole image, so ChooseBlit
   * sees a single cell until SetSize narrows it.
   */
  void Load(String pic) {
    picture=loadImage(pic);
    zoomy=0;zoomx=0;
    swidth=picture.width;
    sheight=picture.height;
  }
  
  void SetPos(int Ix,int Iy) {
    x=Ix;
    y=Iy;
  }
  
  void SetSize(int Iwidth,int Iheight) {
    swidth=Iwidth;
    sheight=Iheight;
  }
  
  void SetZoom(int Izoomx,int Izoomy) {
    zoomx=Izoomx;
    zoomy=Izoomy;
  }
  
  /**
   * Only zoomx decides whether zoom is applied; zoomy is then used as the height even if it is 0.
   */
  void Blit() {
    if(zoomx==0) image(picture,x,y);
                 else image(picture,x,y,zoomx,zoomy);
  }
  
  /**
   * Stores the position before drawing, so a later In() tests the place it was just drawn; zoom is
   * ignored here.
   */
  void Blit(int Ix,int Iy) {
    SetPos(Ix,Iy);
    image(picture,x,y);
  }
  
  void Blit(int Ix,int Iy,int Izoomx,int Izoomy) {
    SetPos(Ix,Iy);
    SetZoom(Izoomx,Izoomy);
    image(picture,x,y,Izoomx,Izoomy);
  }
  
  void ChooseBlit(int Image,int Ix,int Iy) {
    x=Ix;y=Iy;
    ChooseBlit(Image);
  }
  
  /**
   * Treats the picture as a row-major grid of swidth by sheight cells. Example: a 300-wide picture
   * with swidth 100 has j=3 cells per row, so cell 4 is column 1, row 1, copied from (100,
   * sheight). swidth must not exceed the picture width, or j is 0 and the modulo throws.
   */
  void ChooseBlit(int Image) {
    int j=picture.width/swidth;
    int ix=((Image%j)*swidth);
    int iy=((Image/j)*sheight);
    if(zoomx==0) image(picture.get(ix,iy,swidth,sheight),x,y);
                 else image(picture.get(ix,iy,swidth,sheight),x,y,zoomx,zoomy);
  }
  
  void BlitPart(int Ix,int Iy,int Iwidth,int Iheight) {
    if(zoomx==0) image(picture.get(Ix,Iy,Iwidth,Iheight),x,y);
                 else image(picture.get(Ix,Iy,Iwidth,Iheight),x,y,zoomx,zoomy);
  }
  
 /**
  * Filters change the loaded pixels themselves, so they stack and affect every later blit; Iparam
  * is read only by codes 0 and 4, and codes outside 0 to 7 change nothing.
  */
 void SetFilter(int Ifilter,float Iparam) {
    if(Ifilter==0) picture.filter(THRESHOLD,Iparam);
    else if(Ifilter==1) picture.filter(GRAY);
    else if(Ifilter==2) picture.filter(INVERT);
    else if(Ifilter==3) picture.filter(POSTERIZE);
    else if(Ifilter==4) picture.filter(BLUR,Iparam);
    else if(Ifilter==5) picture.filter(OPAQUE);
    else if(Ifilter==6) picture.filter(ERODE);
    else if(Ifilter==7) picture.filter(DILATE);
  }
  
  /**
   * Bounds are inclusive and use the frame size, not the zoomed size.
   */
  boolean In(int Ix,int Iy) {
    if(Ix>=x && Ix<=x+swidth && Iy>=y && Iy<=y+sheight) return true;
    else return false;
  }
  
  boolean In() {
    if(mouseX>=x && mouseX<=x+swidth && mouseY>=y && mouseY<=y+sheight) return true;
    else return false;
  }
  
  /**
   * Axis-aligned box overlap using each surface's zoomed size where set; boxes whose edges just
   * touch still count as colliding because every rejection test is strict.
   */
  boolean SurfaceCollision(surface surf) {
    //return false if collision didn't occur
    //return true if collision occured
    int px,py,ppx,ppy;
    if(zoomx>0) px=x+zoomx;
                else px=x+swidth;
                
    if(zoomy>0) py=y+zoomy;
                else py=y+sheight;                
   
    if(surf.zoomx>0) ppx=surf.x+surf.zoomx;
                     else ppx=surf.x+surf.swidth;
                
    if(surf.zoomy>0) ppy=surf.y+surf.zoomy;
                     else ppy=surf.y+surf.sheight;                

    if(py<surf.y) return false;   
    if(y>ppy) return false;
    if(px<surf.x) return false;
    if(x>ppx) return false;


    return true;
   
  }
  
}

/**
 * Text drawer that remembers font, size, colour, alignment, position and an optional wrapping box,
 * so the same settings serve both drawing and the In() hit tests.
 */
class stext {

  PFont font;
  int x=0,y=0;
  int size_x=0,size_y=0;
  int red=0,green=0,blue=0,alpha=255;
  int fsize=24;
  int align=0; // 0 left 1 right 2 center
  int lastsize;
  String rtext="";

  void Load(String filename) {
    this.font=loadFont(filename);
  }

  void SetPos(int Ix,int Iy) {
    this.x=Ix;
    this.y=Iy;
  }
  
  void SetBox(int Iwidth,int Iheight) {
    this.size_x=Iwidth;
    this.size_y=Iheight;
  }
  
  void SetColor(int Ired,int Igreen,int Iblue) {
    this.red=Ired;
    this.green=Igreen;
    this.blue=Iblue;
  }
  
  void SetAlpha(int Ialpha) {
    this.alpha=Ialpha;
  }
  
  void SetRGBA(int r,int g,int b,int a) {
    this.SetColor(r,g,b);
    this.SetAlpha(a);
  }
  
  void SetSize(int Isize) {
    this.fsize=Isize;
  }
  
  void SetAlign(int Ialign) {
    this.align=Ialign;
  }
  
  void SetParam(int size,int r,int g,int b,int a,int align) {
    this.SetSize(size);
    this.SetRGBA(r,g,b,a);
    this.SetAlign(align);
  }
  
  void Write(String text) {
    this._write(text,this.x,this.y,this.size_x,this.size_y);
  }

  // BEGIN OVERLOAD Write

  void Write(String text,int Ix,int Iy) {
    this._write(text,Ix,Iy,this.size_x,this.size_y);
  }

  void Write(String text,int Ix,int Iy,int Iwidth,int Iheight) {
    this._write(text,Ix,Iy,Iwidth,Iheight);
  }

  // END OVERLOAD Write
  
  private void _write(String text,int Ix,int Iy,int Iwidth,int Iheight) {
    // Position and box are stored on every write, so In() afterwards tests the text just drawn;
    // passing the literal "" draws the text set by SetRText instead.
    this.x=Ix;this.y=Iy;
    this.size_x=Iwidth;this.size_y=Iheight;
    if(text=="") text=this.rtext;    
    textFont(this.font,this.fsize);
    if(this.alpha==255) fill(this.red,this.green,this.blue);
                else fill(this.red,this.green,this.blue,this.alpha);
    // Any align value other than 0 or 1 centres; vertical alignment is always TOP, which In()
    // assumes by measuring height from y down by fsize.
    if(this.align==0) textAlign(LEFT,TOP);
      else if(this.align==1) textAlign(RIGHT,TOP);
        else textAlign(CENTER,TOP);
    // A box width of 0 draws unwrapped text anchored at the point.
    if(Iwidth==0) text(text,Ix,Iy);
        else text(text,Ix,Iy,Iwidth,Iheight);

  }
  
  void SetRText(String text) {
    this.rtext=text;
  }
  
  // BEGIN OVERLOAD In
  
  boolean WriteIn(String text,int Ix,int Iy) {
    // Draws at the stored position, then tests the point (Ix, Iy) against that text.
    this.Write(text);
    return this.In(text,Ix,Iy);
  }
  
  boolean WriteIn(String text) {
    this.Write(text);
    return this.In(text,mouseX,mouseY);
  }
  
  boolean In(String text) {
    return this.In(text,mouseX,mouseY);
  }
  
  /**
   * The hit box is the measured text width by fsize, anchored like the alignment. Example from
   * menushow: menut sits at x=200 with size_x 0 and align 2, so a word 120 wide is hit between x
   * 140 and 260, matching CENTER text drawn at 200. Only the first line's height counts for
   * multi-line text.
   */
  boolean In(String text,int Ix,int Iy) {
    int twidth=this.WidthText(text);
    if(this.align==0) {
      if(Ix>=this.x && Ix<=this.x+twidth && Iy>=this.y && Iy<=this.y+this.fsize) return true;
                                                                            else return false;
    } else if(this.align==1) {
        if(Ix>=this.x+this.size_x-twidth && Ix<=this.x+this.size_x && Iy>=this.y && Iy<=this.y+this.fsize) return true;
                                                                                                     else return false;
      } else {
          if(Ix>=this.x+(this.size_x/2)-(twidth/2) && Ix<=this.x+(this.size_x/2)+(twidth/2) && Iy>=this.y && Iy<=this.y+this.fsize) return true;
                                                                                                                           else return false;
        }
  }
  
  // END OVERLOAD In
  
  private int WidthText(String text) {
    // The font is set first because textWidth measures with the current font; this also leaves
    // that font active for later drawing, and parseInt truncates the width.
    textFont(this.font,this.fsize);
    return parseInt(textWidth(text));
  }
  
}

/**
 * Rectangle button with fill, stroke and text colours; AutoSize and Paint need fontbutton and
 * sizefontbutton set through LoadFontButton first.
 */
class button {
  
  int x,y,swidth,sheight;
  int fr,fg,fb;
  int sr,sg,sb;
  String stext="";
  int tr,tg,tb;
  
  void Init(int Ix,int Iy,int Iwidth,int Iheight) {
    this.x=Ix;y=Iy;
    this.swidth=Iwidth;this.sheight=Iheight;
    this.StdColor();
  }
  
  /**
   * Text is stored before sizing so AutoSize measures it; the zero size passed to Init is then
   * replaced.
   */
  void Init(String text,int Ix,int Iy) {
    this.Text(text);
    this.Init(Ix,Iy,0,0);
    this.AutoSize();
  }
  
  void StdColor() {
    this.FillColor(255,255,255);
    this.StrokeColor(20,20,20);
    this.TextColor(0,0,0);
  }
  
  void AutoSize() {
    textFont(fontbutton,sizefontbutton);
    // Adds 10 pixels of width and 8 of height around the text; with a 12-point font the button is
    // 20 high.
    this.swidth=parseInt(textWidth(this.stext)+10);
    this.sheight=sizefontbutton+8;
  }
  
  void Text(String text) {
    this.stext=text;
  }
  
  void FillColor(int r,int g,int b) {
    this.fr=r;this.fg=g;this.fb=b;
  }
  
  void TextColor(int r,int g,int b) {
    this.tr=r;this.tg=g;this.tb=b;
  }
  
  void StrokeColor(int r,int g,int b) {
    this.sr=r;this.sg=g;this.sb=b;
  }
  
  boolean In(int Ix,int Iy) {
    // Reports a press, not a hover: with no button down the result is false wherever the mouse is.
    if(mousePressed==false) return false;
    if(Ix>=this.x && Ix<=this.x+this.swidth && Iy>=this.y && Iy<=this.y+this.sheight) return true;
    else return false;
  }
    
  /**
   * While pressed inside, fill and text colours swap to show the pressed state and true is
   * returned; filled only matters in the unpressed branch.
   */
  boolean Paint(boolean filled) {
    if(this.In(mouseX,mouseY)) {
      fill(this.tr,this.tg,this.tb);
      stroke(this.sr,this.sg,this.sb);
      rect(this.x,this.y,this.swidth,this.sheight);
      if(this.stext != "") {
        fill(this.fr,this.fg,this.fb);
        alpha(255);
        textFont(fontbutton,sizefontbutton);
        textAlign(CENTER,CENTER);
        text(this.stext,this.x,this.y,this.swidth,this.sheight);
      }
      return true;
    } else {
      if(filled) fill(this.fr,this.fg,this.fb);
             else noFill();
      stroke(this.sr,this.sg,this.sb);
      rect(this.x,this.y,this.swidth,this.sheight);
      if(this.stext != "") {
        fill(this.tr,this.tg,this.tb);
        alpha(255);
        textFont(fontbutton,sizefontbutton);
        textAlign(CENTER,CENTER);
        text(this.stext,this.x,this.y,this.swidth,this.sheight);
      }
      return false;
    }
  }
  
}

Physics physics;
World world;
Minim minim;
AudioPlayer music;AudioPlayer music_end;AudioPlayer music_in;
AudioPlayer sfx1;
PImage devel;
PImage gameback;
/**
 * what holds the current draw state; filename is the save file path chosen in setup.
 */
String what,filename;
/**
 * Both are screen y values of the highest point, so smaller means taller; max_p is the best
 * reached this game and max_a the current top, and both start at hsize, the floor.
 */
int max_p,max_a;
int numer_body=0;
/**
 * Vertical camera offset subtracted from every drawn vertex; hsize-600 shows the bottom 600 pixels
 * of the world.
 */
float parentY;
/**
 * Set when the next block should appear; draw consumes it in the game state.
 */
boolean generuj;
/**
 * Rotation of the steered block in degrees, kept to 0, 90, 180 or 270.
 */
int mangle;
/**
 * Frames left before another click is honoured; draw counts it down and mouseReleased clears it.
 */
int mousewait;
/**
 * Also the physics world height in pixels and the baseline every score is measured from.
 */
int hsize=4800; //kontroluje wysokosc wiezy
int odlicz;
int helpmenu;
/**
 * Cached jitter offsets per drawn polygon and vertex; 50 blocks of up to two boxes plus four
 * borders need 104 of the 200 shape slots.
 */
float [][][] verteks=new float[200][8][2];
/**
 * Latch so a held click opens the link only once; mouseReleased clears it.
 */
int value;
int highscore;
int ile_spadlo;
int max_spadajacych = 50;
/**
 * 0 means sound is enabled and 1 disabled.
 */
int musicon;
surface logo = new surface();
surface zcom = new surface();
surface cred = new surface();
stext menut = new stext();
stext gamet = new stext();
PFont fontbutton;int sizefontbutton;

/**
 * Two lines, high score then sound flag, in the order open_high reads them.
 */
public void save_high() {
  PrintWriter output=createWriter(filename);
  //Open file
  output.println(highscore);
  output.println(musicon);
  //Write file
  output.flush();  // Write remaining data
  output.close();  // Finish
}

public void open_high() {
  // Defaults are set first, so a missing or unreadable file leaves score 0 and sound on; if only
  // the second line fails, the score read is kept.
  highscore=0;
  musicon=0;
  // This technique loads a file line by line:
  BufferedReader wordReader=createReader(filename);
  try {
    highscore=Integer.parseInt(wordReader.readLine());
    musicon=Integer.parseInt(wordReader.readLine());
  } catch (Exception e) {
  }
}

/**
 * Runs after musicon has been toggled, so the intro track follows the new value.
 */
public void soundchange() {
  if(musicon==1) {
    music_in.pause();
  } else { 
    music_in.loop();
  }
}

public void setup() {
  size(400, 600, JAVA2D);
  // Menus run at 20 frames per second; a game raises this to 60 and back_to_menu restores it.
  frameRate(20);

  // On any other platform filename stays null.
  if(platform == WINDOWS) {
    filename=System.getenv("APPDATA")+"/sttower/record.txt";
  } else if(platform == LINUX) {
    filename=System.getProperty("user.home")+"/sttower/record.txt";
  } else if(platform == MACOSX) {
    filename=System.getProperty("user.home")+"/Library/Preferences/com.example.sttower.txt";
  }

  devel = loadImage("developed.jpg");
  gameback= loadImage("back.jpg");
  
  logo.Load("logo.png");
  zcom.Load("bystudio.png");
  cred.Load("credits.jpg");

  menut.Load("Verdana-Bold-36.vlw");
  menut.SetParam(36,98,65,30,255,2);
  
  gamet.Load("Arial-Black-12.vlw");
  gamet.SetParam(12,25,24,23,255,0);

  minim = new Minim(this);
  music_in = minim.loadFile("stt_intro.mp3");
  music = minim.loadFile("stt1_high.mp3");
  music_end = minim.loadFile("stt_end.mp3");
  sfx1 = minim.loadFile("stt_s.wav");

  // initScene also resets the counters and camera; the world it builds is destroyed at once, and
  // New game builds a fresh one.
  initScene();
  physics.destroy();
  what = "initialize";
  odlicz=0;
  open_high();

  background(devel);

}

/**
 * Saves before releasing the audio players, then stops Minim before the applet itself.
 */
public void stop() {
  save_high();
  music.pause();
  music.close();
  music_in.pause();
  music_in.close();
  sfx1.pause();
  sfx1.close();
  minim.stop();
  super.stop();
}

public void dispose() { // Processing 2 ends a sketch here and no longer calls stop()
  stop();
  super.dispose();
}


public void keyPressed() {
  // Clearing key after ESC keeps Processing from quitting the sketch; at the end screen ESC
  // returns to the menu only once mousewait has run out.
  if(key == ESC) {
    if(what == "game") {
      what="end_game_init";
      mousewait=20;
      key=0;
    } else if(what=="end_game") {
      if(mousewait==0) {
        key=0;
        back_to_menu();
      } else key=0;
    } else key=0;
  } else if(key=='p') {
    if(what=="game") {
      // Pause raises the step frequency so each timestep is almost zero and the world stands
      // still; every check of hz against 60 acts as the paused flag, and resuming is done by a
      // mouse press in draw.
      if(physics.getSettings().hz == 60) physics.getSettings().hz = 2000000000; //set pause
    }
  }
}


public void draw() {
  if(what == "initialize") {

    // At 20 frames per second the intro music starts after 3 seconds and the menu appears 6 frames
    // later.
    odlicz++;
    if(odlicz==60) {
      if(musicon==0) music_in.loop();
    } else if(odlicz==66) {
      what="init_menu";
    }
    
  } else if(what == "init_menu") {

      // Snapshots the old screen, paints the menu and snapshots it, then restores the old screen
      // so the fade can blend from one to the other over 10 frames.
      copy_screen(1);
      paint_menu();
      copy_screen(2);
      image(screen1, 0, 0);
      init_fade_alpha(10);
      what="fade_menu";
        
  } else if(what == "fade_menu") {

      if(update_fade()==false) {
         what="menu";
      }
      
  } else if(what == "menu") {

      paint_menu();
      
  } else if(what == "New game") {

      // Builds a fresh world and raises the frame rate to 60, matching the physics hz used as the
      // running flag.
      music_in.pause();
      initScene();
      noCursor();
      what = "game";
      if(musicon==0) music.loop();
      frameRate(60);
      
  } else if(what == "Credits") {
    
      copy_screen(1);
      credits();
      copy_screen(2);
      image(screen1, 0, 0);
      init_fade_alpha(10);
      what="fade_credits";
      
  } else if(what == "fade_credits") {
    
      if(update_fade()==false) {
         what="Credits_";
      }      
      
  } else if(what == "Credits_") {
    
      credits();
      
  } else if(what == "How to play") {
    
      copy_screen(1);
      howtoplay();
      copy_screen(2);
      image(screen1, 0, 0);
      init_fade_alpha(10);
      what="fade_htp";
      
  } else if(what == "fade_htp") {
    
      if(update_fade()==false) {
         what="How to play_";
      }

  } else if(what == "How to play_") {
    
      howtoplay();
      
  } else if(what == "Exit") {

      exit();
      
  } else if(what=="music") {
    
      // Reached through menushow, which maps both sound labels to "music"; the toggle applies once
      // and returns to the menu next frame.
      if(musicon==0) musicon=1;
               else  musicon=0;
      soundchange();
      what="menu";

  } else if(what=="end_game_init") {

      music.pause();
      if(musicon==0) music_end.loop();
      what="end_game";
      
  } else if(what=="end_game") {

      cursor();
      // Destroys the world on every frame spent in this state.
      physics.destroy();      
      menut.SetPos(200,270);
      menut.SetColor(0,0,0);
      menut.align=2;
      menut.Write("Your Score: "+(hsize-max_p));
      menut.align=0;

      gamet.SetPos(200,310);
      gamet.SetColor(30,30,30);
      gamet.align=2;
      gamet.Write("Press mouse button to continue!");
      gamet.align=0;
      
      // mousewait 2000 is cleared only by mouseReleased, so the held press cannot also pick a menu
      // entry.
      if(mousePressed) if(mousewait==0) {
        mousewait=2000;
        back_to_menu();
      }
    
  } else if(what=="game") {

        // Losing window focus pauses the game.
        if(focused==false) physics.getSettings().hz = 2000000000;
        if(generuj==true) {
          // After the 50th block spawns, the next landing ends the game instead of spawning.
          if(ile_spadlo>=max_spadajacych) {
            what="end_game_init";
          } else {
            create_block();
            ile_spadlo++;
          }
          generuj=false;
        }
        // Camera keeps the tower top between 400 and 480 pixels below its top edge, moving 4
        // pixels a frame and never below its start. Example: hsize 4800, parentY 4200 and max_a
        // 4800 give a gap of 600, but parentY is not below 4200, so it stays.
        if((max_a-parentY)<400) parentY-=4;
        if((max_a-parentY)>480 && parentY<hsize-600) parentY+=4;
        // Each accepted click turns by a quarter and wraps, 270+90 to 0 and 0-90 to 270; mousewait
        // 20 is a third of a second at 60 frames.
        if(mousePressed==true && mouseButton==LEFT) { 
          if(mousewait==0 && physics.getSettings().hz == 60) {
            mangle+=90;
            if(mangle==360) mangle=0;
            mousewait=20;
          }
        }
        if(mousePressed==true && mouseButton==RIGHT) { 
          if(mousewait==0 && physics.getSettings().hz == 60) {
            mangle-=90;
            if(mangle==-90) mangle=270;
            mousewait=20;
          }
        }  
        // Runs after the rotation checks, which fail while paused, so the resuming press does not
        // also rotate; mousewait then blocks it on later frames.
        if(mousePressed==true && physics.getSettings().hz != 60) { 
          physics.getSettings().hz = 60;
          mousewait=20;
        }      
        
  }
  if(mousewait>0) mousewait--;
}


/**
 * Entries start at y 180 and step 58 each; a click inside menushow changes `what` for the next
 * frame.
 */
public void paint_menu() {
  cursor();
  naglowek();
  helpmenu=180;
  menut.align=2;
  menushow("New game");
  menushow("How to play");
  menushow("Credits");
  if(musicon==0) {menushow("Sound On");
   } else {menushow("Sound Off");}
  menushow("Exit");
  
  gamet.SetPos(200,500);                    
  gamet.SetColor(30,30,30);               
  gamet.align=2;                           
  gamet.Write("High score: "+highscore); 

  gamet.SetPos(200,580);
  gamet.SetColor(30,30,30);
  gamet.align=2;
  // WriteIn draws the link and hit-tests the mouse in one call; value stops a held press reopening
  // it every frame.
  if(gamet.WriteIn("http://www.studio.example")) {
    if(mousePressed) {
      if(mouseButton==LEFT) {
        if(value==0) {
          link("http://www.studio.example");
          value=1;
        }
      }
    }
  }
  gamet.align=0;
}


public void back_to_menu() {
  // Score is hsize-max_p; the high score is written to disk only in stop.
  if(highscore<(hsize-max_p)) highscore=(hsize-max_p);
  what="init_menu";
  if(musicon==0) music_in.loop();
  music_end.pause();
  frameRate(20);
}


/**
 * Blit with a position stores it, so zcom.In() tests where the image was just drawn.
 */
public void naglowek() {
  background(gameback);
  logo.Blit(width/2-logo.swidth/2,30);
  zcom.Blit(width/2-zcom.swidth/2,120);
  if(zcom.In()) {
    if(mousePressed) {
      if(mouseButton==LEFT) {
        if(value==0) {
          link("http://www.studio.example");
          value=1;
        }
      }
    }
  }
}


public void howtoplay() {
  naglowek();
  
  gamet.SetAlign(2);
  gamet.SetPos(200,220);
  gamet.Write("Do you like Tetris? Do you like games based on physics?\nDo you like building towers? If so, you must try this game!\nYour task is to build the highest tower.You have 50 falling\nblocks available and you can control each of them\nonly before it touches another block. The blocks have\nvarious shapes and they can affect other elements\nof the tower during the construction.\n\n\nControls:\n--------------\nmouse move - move block to left or right\nleft or right mouse button - rotate block\n'P' - pause\n'ESC' - quit to menu\n\n\n\n\n\nPress mouse button to continue!");
  
  if(mousePressed) { 
    if(mousewait==0) {
      // mousewait 60 keeps the still-held press from selecting a menu entry as the menu fades in.
      mousewait=60;
      what="init_menu";
     }
  }
}


public void credits() {
  cred.Blit();
  if(mousePressed) if(mousewait==0) {
      mousewait=60;
      what="init_menu";
     }
}


/**
 * Draws one entry centred at x 200 and highlights it on hover; a left click stores the label as
 * the next state, so labels must equal the state names draw checks.
 */
public void menushow(String showtxt) {
  menut.SetPos(200,helpmenu);
  if(menut.In(showtxt)) {
    menut.SetColor(148,80,40);
    menut.Write(showtxt);
    if(mousePressed) if(mouseButton==LEFT) if(mousewait==0) {
      mousewait=120;
      if(showtxt=="Sound On" || showtxt=="Sound Off") showtxt="music";
      what=showtxt;
    }
  } else {
    menut.SetColor(98,65,30); 
    menut.Write(showtxt);
  }
  helpmenu+=58;
}


public void mouseReleased() {
  // Clears both debounce counters so the next press acts at once.
  mousewait=0;
  value=0;
}


public void initScene() {
  // Builds a world width by hsize screen pixels with gravity (0, -8); density 0 then makes the
  // border bodies created next static.
  physics=new Physics(this, width, hsize, 0, -8, 2*width, 2*hsize, width, hsize, 10);
  physics.removeBorder();
  world=physics.getWorld();
  world.setContactListener(new b2Contact());
  physics.setDensity(0.0f);
  physics.setRestitution(0);
  physics.setFriction(1);
  physics.setCustomRenderingMethod(this,"sketchBlocks"); //wlasna metoda rysowanie
  
  // Heights start at zero, measured from the floor.
  max_a=max_p=hsize;
  ile_spadlo=0;
  
  parentY=hsize-600;

  // One userdata object tagged "border" is shared by the floor, the slab 2395 pixels higher and
  // both side walls, so none is steered or measured as tower.
  userdata data = new userdata();
   
  float x=0;
  float y=hsize-5;
  float w=400;
  float h=5;
  value=0;
    
  Body body=physics.createRect(x, y, x+w, y+h);
  data.name="border";
  body.setUserData(data);
  body=physics.createRect(x, y-2395, x+w, y+h-2395);
  data.name="border";
  body.setUserData(data);

  //wall
  w=5;
  x=0;
  y=0;
  // Walls reach parentY+600, that is hsize, the full world height.
  h=(parentY*1)+600;

  body=physics.createRect(x, y, x+w, y+h);
  data.name="border";
  body.setUserData(data);

  x=400-w-0;
  body=physics.createRect(x, y, x+w, y+h);
  data.name="border";
  body.setUserData(data);
  

  // Makes the first game frame spawn a block.
  generuj=true;
  mousewait=0;

}



public void create_block() {


  
  userdata data = new userdata();
  // Nonzero density makes the new block dynamic; random(7) truncated gives 0 to 6 with equal
  // chance.
  physics.setDensity(5);
  physics.setRestitution(0.0f);
  physics.setFriction(100000);
  int lbloczek=parseInt(random(7));

  Body body = null;
 
  // Each array holds two boxes as corner pairs x1,y1,x2,y2; points1 gives a 30 by 90 box and a 30
  // by 30 box.
  float[] points1 = {
    -15,-45,
    15,45,
    15,15,
    45,45,
  };
  float[] points2 = {
    -15,-30,
    15,30,
    15,0,
    45,60,
  };
  float[] points3 = {
    -15,-60,
    15,0,
    15,-30,
    45,30,
  };
  
  if(lbloczek==0) {
    body= createBody2Shape(physics, world, 200, parentY, 30, -30,points1);
    data.sizeX=30;
    data.sizeY=45;
  } else if(lbloczek==1) {
    body= createBody2Shape(physics, world, 200, parentY, 30, 30,points1);
    data.sizeX=30;
    data.sizeY=45;
  } else if(lbloczek==2) {
    // Plain rectangles are placed 600 pixels above the current tower top, while two-box blocks
    // start at the camera top parentY.
    body=physics.createRect(170, -30+max_a-600, 230, 30+max_a-600);
    data.sizeX=30;
    data.sizeY=30;
  } else if(lbloczek==3) {
    body=physics.createRect(185, -60+max_a-600, 215, 60+max_a-600);
    data.sizeX=15;
    data.sizeY=60;
  } else if(lbloczek==4) {
    body= createBody2Shape(physics, world, 200, parentY, 30, 30,points2);
    data.sizeX=30;
    data.sizeY=45;
  } else if(lbloczek==5) {
    body= createBody2Shape(physics, world, 200, parentY, 30, -30,points3);
    data.sizeX=30;
    data.sizeY=45;
  } else if(lbloczek==6) {
    body= createBody2Shape(physics, world, 200, parentY, 30, 0,points1);
    data.sizeX=30;
    data.sizeY=45;
  }
  // The tag makes sketchBlocks steer this body; sizeX and sizeY are half extents used to clamp it
  // between the walls.
  data.name="mouse";
  body.setUserData(data); 
  mangle=0;

}


public void sketchBlocks(World world) {

  // Renders and steers only on even frames, so at 60 frames the picture updates 30 times a second.
  if (frameCount%2!=0) {
      return;
  }

  Body body;
  Shape shape;
  Vec2 pos;
  userdata data;
  
  int k=0;
  int bgy;

  // Distance scrolled since the start, folded into 0 to 600 to tile the 600-high background.
  // Example: hsize 4800 and parentY 3500 give 700, folded to 100, so tiles draw at -500 and 100.
  bgy=parseInt(hsize-parentY-600); //wyrownuje do startu gry
  if(bgy>600) bgy-=600;
  if(bgy>600) bgy-=600;
  if(bgy>600) bgy-=600;
  if(bgy>600) bgy-=600;
  if(bgy>600) bgy-=600;
  if(bgy>600) bgy-=600;
  if(bgy>600) bgy-=600;
  
    
 
  image(gameback,0,bgy-600);
  image(gameback,0,bgy);

  gamet.Write("Max tower height: "+ str(abs(hsize-max_p)),10,4);
  gamet.Write("Actual tower height: "+ str(abs(hsize-max_a)),10,18);
  gamet.Write("Dropped blocks "+ str(ile_spadlo),10,32);

  gamet.x=266;gamet.y=4;
  gamet.Write("'ESC' - end of game");

  gamet.x=325;gamet.y=18;
  gamet.Write("'P' - pause");
  

  noFill();
  stroke(0);
  // Reset to the floor each render, then lowered by higher() for every landed block.
  max_a=hsize;
  for(body=physics.getWorld().getBodyList();body!=null;body=body.getNext()) {
    data=(userdata)body.getUserData();
    if(data != null) {
      if(data.name == "mouse") {

        if( physics.getSettings().hz == 60 ) {
          pos=body.getPosition();
          
          float temp_mouseX = mouseX;
          // At 0 or 180 degrees the half width is sizeX, otherwise sizeY; the cursor is clamped so
          // the block stays 6 pixels inside the field. Example: sizeX 30 and mouse at 20 give x
          // 36.
          if(mangle==0 || mangle==180) {
            if((temp_mouseX - data.sizeX)<6) temp_mouseX=data.sizeX+6;
            else if((temp_mouseX + data.sizeX)>394) temp_mouseX=394-data.sizeX;
          } else {
            if((temp_mouseX - data.sizeY)<6) temp_mouseX=data.sizeY+6;
            else if((temp_mouseX + data.sizeY)>394) temp_mouseX=394-data.sizeY;
          }
          Vec2 _mouse = physics.screenToWorld(temp_mouseX, 0 );
          _mouse.y=pos.y;
          
          // Teleports horizontally but keeps the body's own y, so it still falls; degrees become
          // radians with an approximate pi.
          body.setXForm(_mouse, mangle/180.0f*3.1415f);
        }
      } else if(data.name=="") {higher(body);}
    }
    // Every polygon, borders included, is drawn as an exact closed outline followed by a jittered
    // copy for a sketched look.
    for(shape=body.getShapeList();shape!=null;shape=shape.getNext()) {
      beginShape();
      if(shape.getType()==ShapeType.POLYGON_SHAPE) {

        PolygonShape poly = (PolygonShape) shape;
        int count=poly.getVertexCount();
        Vec2[] vertices = poly.getVertices();
        Vec2 tab=physics.worldToScreen(body.getWorldPoint(vertices[0]));

        for(int i=0; i<count; i++) {
          Vec2 v=physics.worldToScreen(body.getWorldPoint(vertices[i]));
          create_vertex(v.x,v.y);
        }
        create_vertex(tab.x,tab.y);

        // every 10th frame picks a new jitter offset per vertex, otherwise reuses the stored one
        for(int i=0; i<count; i++) {
          float lx, ly;

          if(frameCount%10!=0) {
            Vec2 v=physics.worldToScreen(body.getWorldPoint(vertices[i]));
            lx = verteks[k][i][0] + v.x;
            ly = verteks[k][i][1] + v.y;
          } else {
            Vec2 v=physics.worldToScreen(body.getWorldPoint(vertices[i]));
            // random(4) truncated gives 0 to 3, so each vertex moves between -2 and 1 pixels; the
            // offset is stored so the next nine frames reuse it.
            lx = v.x-2+parseInt(random(4));
            ly = v.y-2+parseInt(random(4));
            verteks[k][i][0] = lx - v.x;
            verteks[k][i][1] = ly - v.y;
            
          }

          create_vertex(lx,ly);
        }
          // k counts polygons in draw order, so a cached offset stays with its shape only while
          // the body order does not change.
          k++;
        
        Vec2 v=physics.worldToScreen(body.getWorldPoint(vertices[0]));
        create_vertex(v.x,v.y);

      }
    endShape();

    }
  }
  if(physics.getSettings().hz!=60) {
    menut.SetPos(200,270);                 
    menut.SetColor(148,80,40);             
    menut.Write("Pause!");

    gamet.SetPos(200,310);
    gamet.SetColor(30,30,30);              
    gamet.align=2;                         
    gamet.Write("Press mouse button to continue!");
    gamet.align=0;
  }  
}

public void create_vertex(float ix, float iy) {
  // Converts a world-screen y to the window by the camera offset.
  vertex(ix, iy-parentY);
}

/**
 * Uses the body's centre, not its top vertex; a smaller screen y is higher.
 */
public void higher(Body body) {
  Vec2 pos = body.getPosition();
  Vec2 pos2 = physics.worldToScreen( pos.x,pos.y );
  if (pos2.y < max_a) max_a=parseInt(pos2.y);
}

/**
 * Only add reacts, firing when a contact point first appears.
 */
class b2Contact implements ContactListener {
  public void add(ContactPoint contact) {
    dontmovemouse(contact);
    higher(contact);
  }
  public void persist(ContactPoint contact) {
  }
  public void remove(ContactPoint contact) {
  }
  public void result(ContactResult result) {
  }
  
  /**
   * Only shape2's body is checked, and every body must carry userdata. Renaming the block to ""
   * stops steering and counts it as tower, so later contacts with it spawn nothing more.
   */
  private void dontmovemouse(ContactPoint contact) {
    
    userdata data = (userdata) contact.shape2.getBody().getUserData();
      if (data.name == "mouse") {
        data.name = "";
        contact.shape2.getBody().setUserData(data);
        generuj=true;
        // Minim starts the effect 20 milliseconds in.
        sfx1.play(20);
      }
  }
  
  /**
   * max_p only ever decreases during a game, giving the best height reached.
   */
  private void higher(ContactPoint contact) {
    Body b1 = contact.shape2.getBody();
    Vec2 pos2 = b1.getPosition();
    Vec2 pos = physics.worldToScreen( pos2.x,pos2.y );
    if (pos.y < max_p) max_p=parseInt(pos.y);
  }

  // highest vertex ;-)
  
  private void higher_vertex(ContactPoint contact) {
    Body b1 = contact.shape2.getBody();
    Shape s = b1.getShapeList();

    beginShape();
      if(s.getType()==ShapeType.POLYGON_SHAPE) {
        PolygonShape poly = (PolygonShape) s;
        int count=poly.getVertexCount();
        Vec2[] vertices = poly.getVertices();
        Vec2 tab=physics.worldToScreen(b1.getWorldPoint(vertices[0]));

        for(int i=0; i<count; i++) {
          Vec2 v=physics.worldToScreen(b1.getWorldPoint(vertices[i]));
          vertex(v.x,v.y);
          if (v.y < max_p && v.y > 10) max_p=parseInt(v.y);
        }
      }
  }
  
}
 
/**
 * Tag attached to each body: "border", "mouse" for the steered block, or "" once landed.
 */
class userdata {
  String name;
  float sizeX;
  float sizeY;
}









public Body createPolygon(Physics physics, float posX, float posY, float[] points) {
   int count = points.length;
   
   for (int i = 0; i < count; i+=2) {
     points[i] += width/2;
     points[i+1] += height/2;
   }

    

   Body body = physics.createPolygon(points);

   
   body.setXForm(physics.screenToWorld(posX, posY),0);
   return body;


}


/**
 * Builds one body from two boxes. The loop takes the extents of all corners, starting from 0; corr
 * shifts the pair so it sits around the screen centre. Example points1: x from -15 to 45 gives
 * corrX 30-15=15, y from -45 to 45 gives corrY 45-45=0; box one is 30 by 90, box two 30 by 30,
 * offset by centerX and centerY.
 */
public Body createBody2Shape(Physics physics, World world,float posX, float posY, float centerX, float centerY, float[] points) {
  
  

  
  float minX, maxX, minY, maxY, corrX, corrY; minX=maxX=minY=maxY=0;
  int count = points.length;
  
  for(int i=0; i<count; i+=2) {
     if(points[i]>maxX) maxX=points[i];
        else if(points[i]<minX) minX=points[i];
     if(points[i+1]>maxY) maxY=points[i+1];
        else if(points[i+1]<minY) minY=points[i+1];  
  }
  corrX=((maxX-minX)/2)-abs(points[0]);
  corrY=((maxY-minY)/2)-abs(points[1]);

  Vec2 v1 = physics.screenToWorld(posX,posY);
  Vec2 center = physics.screenToWorld( width/2-corrX, height/2-corrY);
  PolygonDef ps1 = new PolygonDef();
  ps1.density = physics.getDensity();
  ps1.friction = physics.getFriction();
  ps1.restitution = physics.getRestitution();
  ps1.isSensor = physics.getSensor();
  
  Vec2 center2 = physics.screenToWorld( width/2+centerX-corrX, height/2+centerY-corrY);
  PolygonDef ps2 = new PolygonDef();
  ps2.density = physics.getDensity();
  ps2.friction = physics.getFriction();
  ps2.restitution = physics.getRestitution();
  ps2.isSensor = physics.getSensor();

  BodyDef bd = new BodyDef();
    bd.isBullet = physics.getBullet();
  Body body=world.createBody(bd);

  ps1.setAsBox(
    0.5f*(physics.screenToWorld(abs(points[0] - points[2]))),
    0.5f*(physics.screenToWorld(abs(points[1] - points[3]))),center,0.0f);

  ps2.setAsBox(
    0.5f*(physics.screenToWorld(abs(points[4] - points[6]))),
    0.5f*(physics.screenToWorld(abs(points[5] - points[7]))),center2,0.0f);

  body.createShape(ps1);
  body.createShape(ps2);

  // Mass must be computed after both shapes exist, using the density create_block set, or the body
  // stays massless.
  body.setMassFromShapes();

  body.setXForm(v1, 0);
 
  return body;
}

public void LoadFontButton(String filename,int size) {
  fontbutton=loadFont(filename);
  sizefontbutton=size;
}

PImage screen1=createImage(width,height,ARGB);
PImage screen2=createImage(width,height,ARGB);

int  xFrames;
float xAlpha_p;
String xEffect;

public void copy_screen(int sc) {
    if(sc==1) screen1=get(0,0,width,height);
         else screen2=get(0,0,width,height);
      
}

/**
 * Draws screen1 opaque, then screen2 with rising alpha, and returns false once the steps are used
 * so draw changes state. Example with 10 steps: step size 25, first alpha 255-25*9=30, last 255,
 * which also leaves tint fully opaque.
 */
public boolean update_fade() {
   if(xFrames>0) {
   if(xEffect=="Fade") {
      tint(255,255.0f);
      image(screen1,0,0);
      tint(255,255-parseInt(xAlpha_p*(xFrames-1)));
      image(screen2,0,0);
      xFrames--;
      return true;
    }
    else return false;
   } else return false;
}

public void init_fade_alpha(int kroki) {
   xFrames=kroki;
   xEffect="Fade";
   // Integer division happens before storing, so 10 steps give 25 and kroki must not be 0.
   xAlpha_p=255/xFrames;
}

public void SetAlpha(int alpha) {
  tint(255,alpha);
}

public void SetColor(int r,int g,int b,int alpha) {
  tint(r,g,b,alpha);
}

public boolean overRect(int x, int y, int width, int height)  {
  //poitn in rect
  if (mouseX >= x && mouseX <= x+width &&
      mouseY >= y && mouseY <= y+height) {
    return true;
  } else {
    return false;
  }
}

/**
 * Same grid lookup as surface.ChooseBlit for a bare image with cell size w by h.
 */
public void chooseblit(PImage img,int w,int h,int Image,int Ix,int Iy) {
    int j=img.width/w;
    int ix=((Image%j)*w);
    int iy=((Image/j)*h);
    image(img.get(ix,iy,w,h),Ix,Iy);
}

public void mouse_position() {
  println(mouseX+" "+mouseY);
}

static public void main(String args[]) {
    PApplet.main(new String[] { "--bgcolor=#ECE9D8", "sketchtritower" });
}

}
