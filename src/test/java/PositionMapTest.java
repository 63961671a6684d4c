/*
 * Tests the position-map graphics window NsTtt that POSITION MAP opens over the ORION spectra of
 * the data directory. TttTest.press clicks its canvas at fractions of its width and height. Those
 * clicks pick a spectrum for the spectrum window, the corners of a MAP1 area or the ends of a
 * PVMAP line. start types the positions instead, and its tests check how Start recomputes the
 * grid. The last test presses POSITION MAP twice in one event and expects the event thread to stay
 * responsive.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class PositionMapTest extends JobTest {
  /**
   * Shows w at 100, 50 and names the spectra ORION of class SP, matching the file ORION.SP.1.nsm
   * that dataDir writes.
   */
  static <T extends NsWinParameters> T withSpectra(T w) {
    Gui.open(w);
    Gui.edt(() -> {
      Gui.field(w, "spname").setText("ORION");
      Gui.field(w, "class").setText("SP");
    });
    return w;
  }

  /** Answers the two clicks of an area or a line at a quarter and three quarters of the canvas. */
  static void twoClicks() {
    NsTtt ttt = Gui.window(NsTtt.class, "TTT: ");
    Gui.sleep(300);
    // The two presses lie at opposite corners of the canvas's middle square, and the waitFor
    // between them holds the second press until the title again starts with TTT: .
    TttTest.press(ttt.canvas, 0.25, 0.75);
    Gui.waitFor("the second cursor", () -> ttt.getTitle().startsWith("TTT: "));
    Gui.sleep(300);
    TttTest.press(ttt.canvas, 0.75, 0.25);
  }

  @Test
  public void theSpectrumWindowTakesEverySpectrumOrTheOneNearestTheClick() {
    allThenTheMiddleOne(data.getPath());
  }

  /** A spectrum window on dir: SP. ALL takes all nine spectra, a click in the map's middle the fifth. */
  static NswSPDSP allThenTheMiddleOne(String dir) {
    NswSPDSP w = withSpectra(new NswSPDSP(dir, USER, null, null, null));
    Gui.click(Gui.button(w, "SP. ALL"));
    // dataDir writes nine positions, numbered 1 to 9, so ALL gives the range 1-9.
    assertEquals("1-9", w.spwin.getText().trim());
    Gui.click(Gui.button(w, "POSITION MAP"));
    NsTtt ttt = Gui.window(NsTtt.class, "TTT: ");
    Gui.sleep(300);
    // dataDir numbers its 3 by 3 grid row by row from offset -30, so the centre offset (0, 0) is
    // spectrum 5, the one nearest a click in the middle.
    TttTest.press(ttt.canvas, 0.5, 0.5);
    Gui.waitFor("spectrum 5", () -> w.spwin.getText().trim().equals("5"));
    return w;
  }

  @Test
  public void theMapAreaComesFromTwoClicksAndStartRecomputesTheGrid() {
    NswMAP1 w = withSpectra(new NswMAP1(data.getPath(), USER, null, null, null));
    Gui.click(Gui.button(w, "POSITION MAP"));
    twoClicks();
    // The data centre is 83.8221 degrees, about +05h35m17s, and -5.3911 degrees, about -05d23m28s,
    // and the grid reaches only 30 arcseconds each way, so clicked corners keep those hours and
    // minutes.
    Gui.waitFor("the top right", () -> Gui.field(w, "trcx").getText().trim().matches("\\+05h35m.*s"));
    assertTrue(Gui.field(w, "blcy").getText(), Gui.field(w, "blcy").getText().matches("-05d2\\dm.*s"));
    Gui.click(Gui.button(w, "Start"));
    // Start reports the grid count before the task line.
    Gui.message(w, "Number of grids => (");
    Gui.message(w, "TASK: MAP1");
  }

  @Test
  public void theLineOfThePvMapComesFromTwoClicksAndStartRecomputesTheGrid() {
    NswPVMAP w = withSpectra(new NswPVMAP(data.getPath(), USER, null, null, null));
    Gui.click(Gui.button(w, "POSITION MAP"));
    twoClicks();
    Gui.waitFor("the end point", () -> Gui.field(w, "trcy").getText().matches("-05d2\\dm.*s"));
    Gui.click(Gui.button(w, "Start"));
    Gui.message(w, "Number of grids => ");
    Gui.message(w, "TASK: PVMAP");
  }

  /** Types the corners or end points, and the grid count in Number mode (null: Spacing mode), and starts. */
  static <T extends NsWinParameters> T start(T w, String bx, String by, String tx, String ty, String count) {
    withSpectra(w);
    Gui.edt(() -> {
      Gui.field(w, "blcx").setText(bx);
      Gui.field(w, "blcy").setText(by);
      Gui.field(w, "trcx").setText(tx);
      Gui.field(w, "trcy").setText(ty);
      ((JRadioButton) w.object2[Arrays.asList(w.pname).indexOf("grid")][count == null ? 0 : 1]).setSelected(true);
      // MAP1 takes its count in numx, its x count; PVMAP has the single item number.
      if (count != null) Gui.field(w, w instanceof NswMAP1 ? "numx" : "number").setText(count);
    });
    Gui.click(Gui.button(w, "Start"));
    return w;
  }

  @Test
  public void aMapAcrossTwelveHoursTypedWithBlanksGetsItsGridFromTheSpacingWhenNoNumberIsGiven() {
    // Counts 0 and 1 must give the same 13 by 13 grid as Spacing mode, and the blanks typed in the
    // corners are gone from the rewritten fields, as +12h 0m 4s becomes +12h0m4.
    for (String count : new String[] {null, "0", "1"}) {
      NswMAP1 w = start(new NswMAP1(data.getPath(), USER, null, null, null),
          "+12h 0m 4s", "+9d 59m 0s", "+11h 59m 56s", "+10d 1m 0s", count);
      assertEquals("13", Gui.field(w, "numx").getText());
      assertEquals("13", Gui.field(w, "numy").getText());
      assertTrue(Gui.field(w, "blcx").getText(), Gui.field(w, "blcx").getText().startsWith("+12h0m4"));
      // The right edge comes back as +11h59m55 instead of the typed 56 seconds, so only that
      // prefix is checked.
      assertTrue(Gui.field(w, "trcx").getText(), Gui.field(w, "trcx").getText().startsWith("+11h59m55"));
    }
  }

  @Test
  public void aPvLineAcrossTwelveHoursGetsItsGridFromTheSpacingWhenNoNumberIsGiven() {
    for (String count : new String[] {null, "0", "1"}) {
      NswPVMAP w = start(new NswPVMAP(data.getPath(), USER, null, null, null),
          "+11h59m56s", "+10d0m0s", "+12h0m4s", "+10d0m0s", count);
      // The line runs from +11h59m56s to +12h0m4s, and its start point comes back as +11h59m55.
      assertEquals("13", Gui.field(w, "number").getText());
      assertTrue(Gui.field(w, "blcx").getText(), Gui.field(w, "blcx").getText().startsWith("+11h59m55"));
      assertTrue(Gui.field(w, "trcx").getText(), Gui.field(w, "trcx").getText().startsWith("+12h0m4"));
    }
  }

  @Test
  public void aSecondPositionMapEndsTheFirstWithoutFreezingTheWindow() {
    NswSPDSP w = withSpectra(new NswSPDSP(data.getPath(), USER, null, null, null));
    AbstractButton map = Gui.button(w, "POSITION MAP");
    // Both clicks run in one event, so the second map starts while the first is still open.
    SwingUtilities.invokeLater(() -> { map.doClick(0); map.doClick(0); });
    boolean[] live = {false};
    // This runnable can only run after the event thread has finished the two clicks, so live
    // turning true shows the thread is not blocked.
    SwingUtilities.invokeLater(() -> live[0] = true);
    Gui.waitFor("the event thread", () -> live[0]);
    // split with limit -1 keeps trailing empty pieces, so three pieces mean the text spectra of
    // appears exactly twice, once for each map.
    Gui.waitFor("the second map", () -> w.getMessage().split("spectra of", -1).length == 3);
    NsTtt ttt = Gui.window(NsTtt.class, "TTT: ");
    Gui.sleep(300);
    TttTest.press(ttt.canvas, 0.5, 0.5);
    Gui.waitFor("spectrum 5", () -> w.spwin.getText().trim().equals("5"));
  }
}
