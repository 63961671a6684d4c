/*
 * Tests the GAUSF window together with its TTT graphics window and the task reply path, using the
 * inherited test data and USER account. Each GUI test must call startGausf before looking up the
 * TTT window, because that window appears only after Start is clicked. One test checks that the
 * canvas paints and that two clicks fill the fit range fields. Another closes TTT and then GAUSF.
 * The last runs without any window and checks that a stored reply releases a waiting thread.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;

import org.junit.Test;

public class TttTest extends JobTest {
  /** GAUSF on the test spectra, in its default interactive mode, started. */
  static NswGAUSF startGausf(File data) {
    return startGausf(data, USER);
  }

  /** Starts GAUSF in a window of this account (null: as the window started on its own). */
  static NswGAUSF startGausf(File data, String account) {
    NswGAUSF w = Gui.open(new NswGAUSF(data.getPath(), account, null, null, null));
    // Both fields are set on the event thread before Start is clicked, so the task begins with
    // object ORION and class SP.
    Gui.edt(() -> {
      Gui.field(w, "spname").setText("ORION");
      Gui.field(w, "class").setText("SP");
    });
    Gui.click(Gui.button(w, "Start"));
    return w;
  }

  /** A click at fractions of the canvas' width and height (from the top). */
  static void press(NsTttCanvas c, double x, double y) {
    // Fractions are truncated to pixels: on a 400-pixel-wide canvas, x = 0.75 gives 300. The event
    // has no modifiers, a click count of 1 and button 1.
    Gui.edt(() -> c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0,
        (int) (c.getWidth() * x), (int) (c.getHeight() * y), 1, false, MouseEvent.BUTTON1)));
  }

  @Test
  public void theDrawingAppearsAndEachClickReachesTheTask() {
    NswGAUSF w = startGausf(data);
    NsTtt ttt = Gui.window(NsTtt.class, "TTT: Click the start");
    BufferedImage img = new BufferedImage(ttt.canvas.getWidth(), ttt.canvas.getHeight(), BufferedImage.TYPE_INT_RGB);
    Gui.edt(() -> ttt.canvas.paint(img.getGraphics()));
    // Counts pixels that differ from the top-left one, which is taken as background; more than 100
    // counts as a drawing.
    int drawn = 0;
    for (int x = 0; x < img.getWidth(); x++)
      for (int y = 0; y < img.getHeight(); y++) if (img.getRGB(x, y) != img.getRGB(0, 0)) drawn++;
    assertTrue(drawn > 100);
    Gui.sleep(300);
    press(ttt.canvas, 0.75, 0.5);
    // Waiting for the title to change confirms the first click was taken before the second is
    // sent.
    Gui.window(NsTtt.class, "TTT: Click the end");
    Gui.sleep(300);
    press(ttt.canvas, 0.25, 0.5);
    // fitmin1 stays 0 until the task writes back the chosen range, so this wait comes before the
    // value checks.
    Gui.waitFor("fitmin1", () -> !Gui.field(w, "fitmin1").getText().equals("0"));
    assertEquals("4", Gui.field(w, "fitmin1").getText());
    assertEquals("12", Gui.field(w, "fitmax1").getText());
  }

  @Test
  public void closingTheTttWindowEndsTheGraphicsSessionAndTheTask() {
    NswGAUSF w = startGausf(data);
    // Only the title prefix is matched, so any prompt is accepted.
    NsTtt ttt = Gui.window(NsTtt.class, "TTT: ");
    Gui.edt(() -> ttt.dispatchEvent(new WindowEvent(ttt, WindowEvent.WINDOW_CLOSING)));
    // The GAUSF message must arrive before GAUSF itself is closed.
    Gui.message(w, "GAUSF: graphics window closed");
    Gui.edt(() -> w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING)));
    assertTrue(!w.isDisplayable());
    assertEquals("0", Gui.field(w, "fitmin1").getText());
  }

  @Test
  public void aReplyGivenBeforeTheTaskWaitsForItIsNotLost() throws Exception {
    NsTaskBase t = new NsTaskBase(0, null, null, USER, null, null, null);
    // The 12-byte reply is stored before any thread waits, so tttIoWait should return at once and
    // let the thread end within the 2-second join.
    t.setData(12, "1 1 500 500 0\n".getBytes());
    Thread waiting = new Thread(t::tttIoWait);
    waiting.setDaemon(true);
    waiting.start();
    waiting.join(2000);
    assertTrue(!waiting.isAlive());
  }
}
