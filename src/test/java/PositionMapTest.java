import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import org.junit.Test;

public class PositionMapTest extends JobTest {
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
    TttTest.press(ttt.canvas, 0.25, 0.75);
    Gui.waitFor("the second cursor", () -> ttt.getTitle().startsWith("TTT: "));
    Gui.sleep(300);
    TttTest.press(ttt.canvas, 0.75, 0.25);
  }

  @Test
  public void theSpectrumWindowTakesEverySpectrumOrTheOneNearestTheClick() {
    NswSPDSP w = withSpectra(new NswSPDSP(data.getPath(), USER, null, null, null));
    Gui.click(Gui.button(w, "SP. ALL"));
    assertEquals("1-9", w.spwin.getText().trim());
    Gui.click(Gui.button(w, "POSITION MAP"));
    NsTtt ttt = Gui.window(NsTtt.class, "TTT: ");
    Gui.sleep(300);
    TttTest.press(ttt.canvas, 0.5, 0.5);
    Gui.waitFor("spectrum 5", () -> w.spwin.getText().trim().equals("5"));
  }

  @Test
  public void theMapAreaComesFromTwoClicksAndStartRecomputesTheGrid() {
    NswMAP1 w = withSpectra(new NswMAP1(data.getPath(), USER, null, null, null));
    Gui.click(Gui.button(w, "POSITION MAP"));
    twoClicks();
    Gui.waitFor("the top right", () -> Gui.field(w, "trcx").getText().trim().matches("\\+05h35m.*s"));
    assertTrue(Gui.field(w, "blcy").getText(), Gui.field(w, "blcy").getText().matches("-05d2\\dm.*s"));
    Gui.click(Gui.button(w, "Start"));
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
}
