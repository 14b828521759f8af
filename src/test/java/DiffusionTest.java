/*
 * Tests drive the diffusion sketch headlessly and check the wall's temperature profile, the knob,
 * the start button, the firing ramp and the kWh accounting. open() gives each test a fresh sketch
 * after setup() and one draw(). frame() sets the mouse state and runs one draw(), and every later
 * frame builds on that state. start() presses the Go button. Several tests set secondes or kWhTir
 * directly to jump to a given moment of the firing.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import processing.core.PGraphicsJava2D;

/**
 * Drives the sketch as main joins it, without its window: setup() with the shipped fonts, then
 * frames of draw() with the mouse given through PApplet's own fields. Needs a display (Xvfb).
 */
class DiffusionTest {
  /**
   * Rebuilt before every test, so no state carries over between tests.
   */
  Xelyx_diffusionCoeurLeger13_04 s;

  @BeforeEach
  void open() {
    s = new Xelyx_diffusionCoeurLeger13_04();
    PGraphicsJava2D g = new PGraphicsJava2D();
    g.setParent(s);
    g.setPrimary(true);
    g.setSize(900, 680);
    // The sketch's drawing calls go to s.g, so the graphics must be attached, sized and begun
    // before setup() and draw() run.
    s.g = g;
    g.beginDraw();
    s.setup();
    s.draw();
  }

  /**
   * One call stands for one displayed frame, with the mouse held at (x, y) during that frame.
   */
  void frame(int x, int y, boolean pressed) {
    s.mouseX = x;
    s.mouseY = y;
    s.mousePressed = pressed;
    s.draw();
  }

  void start() {
    frame(780, 630, true);
    // Releases the mouse without drawing another frame.
    s.mousePressed = false;
  }

  @Test
  void startingProfileRunsFromInnerToSurfaceTemperature() {
    assertEquals(245, s.largeMur_mm);
    assertEquals(49, s.largeMur_pas);
    float[] t = s.TableTemperatures;
    assertEquals(110, t[0], 1e-4);
    // The profile falls linearly from 110 at node 0 to 50 at node 49, so node 10 is 110 - 10 *
    // 60/49, about 97.76.
    assertEquals(110 - 10 * 60f / 49, t[10], 1e-4);
    float[] beyond = {50, 44, 38, 32, 26, 20};
    // Beyond the wall, nodes 49 to 54 drop 6 degrees each, down to the air's 20.
    for (int i = 0; i < 6; i++) assertEquals(beyond[i], t[49 + i], 1e-4);
    assertEquals(0, s.secondes);
  }

  @Test
  void draggingTheB40NKnobThickensTheWall() {
    // The knob of 65 mm sits at x = 30 + 15/coef = 43.8; x = 76 stands for 99.8 mm.
    frame(44, 480, true);
    // The knob is pressed at its own position first, then held at 76 for several frames and
    // released, so the drag reaches 100 mm.
    frame(76, 480, true);
    frame(76, 480, true);
    frame(76, 480, false);
    frame(200, 300, false);
    assertEquals(100, s.epaisB40.getValeur(), 1e-4);
    assertEquals(20, s.lB40_pas);
    // The 20 B40N steps lengthen the wall from 49 to 56 steps, and the linear profile is stretched
    // to match.
    assertEquals(56, s.largeMur_pas);
    assertEquals(50, s.TableTemperatures[56], 1e-4);
    assertEquals(110 - 49 * 60f / 56, s.TableTemperatures[49], 1e-4);
  }

  @Test
  void onlyAPressInsideTheButtonStartsTheTime() {
    // The press lands outside the button and the release lands on it; the button shows as pushed,
    // but the time does not start.
    frame(600, 630, true);
    frame(780, 630, false);
    assertEquals(1, s.boutonGo.decale);
    frame(200, 300, false);
    assertEquals(0, s.secondes);
    start();
    assertEquals(1, s.secondes);
    frame(200, 300, false);
    // After the first second, each frame advances the clock by 5 seconds.
    assertEquals(6, s.secondes);
  }

  @Test
  void firingRampsTheFireAndEndsOnceTheTargetIsPassed() {
    float brick = s.TableTemperatures[1];
    start();
    s.kWhTir = 1; // below the slider's 40 kWh, so that a few frames pass it
    frame(200, 300, false);
    // Six seconds into a 7200-second sin² ramp, the fire stands at 110 + 390 * sin²(6/7200 *
    // 3.14).
    assertEquals(110 + 390 * Math.pow(Math.sin(6 / 7200.0 * 3.14), 2), s.TableTemperatures[0], 1e-3);
    assertEquals(0, s.kWh);
    s.secondes = 3995;
    frame(200, 300, false);
    assertEquals(500, s.TableTemperatures[0]);
    assertTrue(s.TableTemperatures[1] > brick + 50);
    assertTrue(s.kWh > 1);
    // Passing kWhTir ends the firing: the fire holds at 500, the clock jumps to 7200, and the
    // profile becomes the new reference.
    assertEquals(7200, s.secondes);
    for (int i = 0; i < s.largeur_pas; i++) assertEquals(s.TableTemperatures[i], s.TableTempDepart[i]);
  }

  @Test
  void aFiringThatMissesTheTargetCountsOnlyTheWall() {
    start();
    s.kWhTir = 1000;
    s.secondes = 7196;
    frame(200, 300, false);
    assertEquals(7201, s.secondes);
    // At 7201 seconds the count stops at the surface node.
    assertTrue(Math.abs(s.kWh) < 1, "the nodes beyond the surface are not counted");
  }

  @Test
  void afterTheFiringTheWallRelaxesUntilTheDayIsOver() {
    start();
    s.kWhTir = 1;
    s.secondes = 3995;
    frame(200, 300, false);
    float[] before = s.TableTemperatures.clone();
    frame(200, 300, false);
    assertEquals(7205, s.secondes);
    // Once the firing is over, the inner node keeps 0.95 of itself and takes 0.05 of its
    // neighbour, plus 0.005.
    assertEquals(0.95f * before[0] + 0.05f * before[1] + 0.005f, s.TableTemperatures[0], 1e-3);
    assertTrue(s.TableTemperatures[0] < 500);
    assertTrue(Math.abs(s.kWh) < 1, "counted against the profile at the end of the firing");
    assertEquals(before[0], s.tempFeu[2]);
    // Two seconds before hour 3, so this frame records the fire and surface readings for hour 3.
    s.secondes = 3 * 3600 - 2;
    before = s.TableTemperatures.clone();
    frame(200, 300, false);
    assertEquals(3, s.heure);
    assertEquals(before[0], s.tempFeu[3]);
    assertEquals(before[49], s.tempExterne[3]);
    s.secondes = 86396;
    frame(200, 300, false);
    assertEquals(24, s.heure);
    float[] frozen = s.TableTemperatures.clone();
    frame(200, 300, false);
    assertEquals(86401, s.secondes);
    // After 86400 seconds, further frames leave the profile unchanged.
    assertArrayEquals(frozen, s.TableTemperatures);
  }

  @Test
  void interfacesWeighEachSideByItsOwnLayerAndTheSurfaceLosesToTheAir() {
    start();
    float[] t = s.TableTemperatures.clone();
    frame(200, 300, false);
    float[] n = s.TableTemperatures;
    int[] at = {13, 19, 29};
    float[][] h = {{s.Hbrique, s.Hmat}, {s.Hmat, s.Hmortier}, {s.Hmortier, s.Hhabillage2}};
    for (int j = 0; j < 3; j++) {
      int e = at[j];
      float left = h[j][0], right = h[j][1];
      // At an interface, each neighbour is weighted by 1/H of its own side's layer, and the node
      // keeps what remains.
      assertEquals(t[e + 1] / right + t[e] * (1 - 1 / left - 1 / right) + t[e - 1] / left, n[e], 1e-4);
    }
    // The surface node follows node 48 minus its loss to 20-degree air, scaled by 15 * 0.005 /
    // 1.75.
    assertEquals(t[48] - 15 * 0.005f * (t[49] - 20) / 1.75f, n[49], 1e-4);
  }

  @Test
  void conductiveLayersStayWithinTheFireAndTheAir() {
    s.conductiMat.setValeur(1);
    s.conductiHabillage.setValeur(3);
    s.capacitHabillage.setValeur(1000);
    s.conductiHabillage2.setValeur(3);
    // High conductivities and capacities push the explicit step hard. Sixty frames of 5 seconds
    // must keep every node between 20 and 500.
    s.capacitHabillage2.setValeur(1000);
    frame(200, 300, false);
    start();
    for (int f = 0; f < 60; f++) frame(200, 300, false);
    for (int i = 0; i <= s.largeMur_pas; i++) {
      assertTrue(s.TableTemperatures[i] >= 20 && s.TableTemperatures[i] <= 500, "node " + i);
    }
  }

  @Test
  void eachLayerIsCountedWithItsOwnCapacity() {
    float[] t = s.TableTemperatures;
    // Copying the current profile makes it the reference, so only the added 30 degrees count.
    System.arraycopy(t, 0, s.TableTempDepart, 0, t.length);
    // 6 mat nodes of 100 kJ/m3/K and 1 mortar node of 1650: 30 degrees give 0.75 kWh.
    for (int i = 13; i < 20; i++) t[i] += 30;
    s.calculerkWhdans();
    // 0.75 kWh is truncated to one decimal, which gives 0.7.
    assertEquals(0.7f, s.kWh, 1e-4);
    s.calculerkWhhors();
    assertEquals(-0.7f, s.kWh, 1e-4);
  }

  @Test
  void releasedKWhIsTruncatedTowardZero() {
    // Both signs are tried: 3.47 gives 3.4 and -3.47 gives -3.4, so truncation goes toward zero.
    for (float sign : new float[] {1, -1}) {
      float[] t = s.TableTemperatures;
      System.arraycopy(t, 0, s.TableTempDepart, 0, t.length);
      // 13 brick nodes of 0.569 * h * 8 kWh per degree: 11.72 degrees give 3.47 kWh.
      for (int i = 0; i < 13; i++) t[i] -= sign * 11.72f;
      s.calculerkWhhors();
      assertEquals(sign * 3.4f, s.kWh, 1e-4);
    }
  }
}
