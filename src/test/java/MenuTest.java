/*
 * Checks the main menu NsMmm against the menu file ../env/.nsmenu, and some controls every task
 * window shares. Each non-comment line of that file starts with a task word and holds a quoted
 * label. TITLE lines must appear as labels, and FILE and TASK buttons open the file and
 * task-manager windows. Every other button opens a window titled with its task word, whose items
 * must agree with the RAW, OUT and SPWIN lists. Further tests run an entry as its own process,
 * open the OPTION frame and use the search menu of the message area.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class MenuTest extends JobTest {
  /**
   * Tasks whose windows take raw data, so their input items are rawname and rawseq instead of
   * spname and class.
   */
  static final List<String> RAW = Arrays.asList("FLAG3", "INTG2", "LING2");
  /**
   * Tasks whose windows also have the output items spname2 and class2; membership is checked both
   * ways, so a task left out of this list must lack them.
   */
  static final List<String> OUT = Arrays.asList("INTG2", "LING2", "BASE", "SMTHG", "SELCT", "CALC1", "BADCH",
      "FOLD2", "BPOS3", "COPYB", "ATSUM", "GBASE", "GCONV", "GCOPY", "GSORT", "GSCAL");
  /**
   * Tasks whose windows have the spwin field set.
   */
  static final List<String> SPWIN = Arrays.asList("SPDSP", "PMAP", "GPMAP", "GAUSF");

  NsMmm menu() {
    NsMmm m = new NsMmm(data.getPath(), USER, null, null, null);
    Gui.edt(() -> m.fitFrame(10, 50));
    return m;
  }

  @Test
  public void theMenuShowsEveryEntryAndEachButtonOpensItsWindowWithItsItems() throws Exception {
    NsMmm m = menu();
    int tasks = 0;
    for (String line : Files.readAllLines(Paths.get("../env/.nsmenu"))) {
      if (line.isEmpty() || line.startsWith("#")) continue;
      // For the line File 1 1 "Own process" used below, the task word is File, the text before the
      // first blank, and the label is Own process, the text between the first and last double
      // quote.
      String task = line.substring(0, line.indexOf(' '));
      String label = line.substring(line.indexOf('"') + 1, line.lastIndexOf('"'));
      if (task.equals("TITLE")) {
        assertFalse(label, Gui.all(m, JLabel.class, l -> label.equals(l.getText())).isEmpty());
        continue;
      }
      Gui.click(Gui.button(m, label));
      if (task.equals("FILE")) {
        Gui.window(NswFile.class, null).dispose();
      } else if (task.equals("TASK")) {
        Gui.window(NswTask.class, null).dispose();
      } else {
        NsWinBaseFrame w = Gui.window(NsWinBaseFrame.class, task + ":");
        List<String> items = Arrays.asList(w.pname);
        for (String item : RAW.contains(task) ? new String[] {"rawname", "rawseq"} : new String[] {"spname", "class"})
          assertTrue(task + " " + item, items.contains(item));
        // assertEquals on two booleans fails both when a listed task lacks the output items and
        // when an unlisted task has them.
        assertEquals(task, OUT.contains(task), items.contains("spname2") && items.contains("class2"));
        assertEquals(task, SPWIN.contains(task), w.spwin != null);
        assertNotNull(Gui.button(w, "File List"));
        w.dispose();
        tasks++;
      }
    }
    // Only the windows of the else branch are counted, not the TITLE, FILE or TASK lines, so
    // adding or removing such an entry changes this number.
    assertEquals(29, tasks);
  }

  @Test
  public void anEntryWithNoWindowClassIsStartedAsItsOwnProcess() throws Exception {
    Path menu = Paths.get("../env/.nsmenu");
    byte[] saved = Files.readAllBytes(menu);
    ProcessHandle p = null;
    try {
      // The file is rewritten before menu() builds the menu, and the finally block puts the saved
      // bytes back whether or not the process is found.
      Files.write(menu, "File 1 1 \"Own process\"\n".getBytes());
      Gui.click(Gui.button(menu(), "Own process"));
      // The wanted process is one whose command line runs NswFile with the data directory and user
      // as its arguments.
      p = Gui.waitFor("java NswFile", () -> ProcessHandle.allProcesses()
          .filter(h -> h.info().commandLine().orElse("").contains("NswFile " + data.getPath() + " " + USER))
          .findFirst().orElse(null));
    } finally {
      Files.write(menu, saved);
      // The started program is a separate process, so disposeAll cannot close it.
      if (p != null) p.destroyForcibly();
    }
  }

  @Test
  public void optionShowsTheOptionItemsAndDoneHidesThem() {
    NswGAUSF w = new NswGAUSF(data.getPath(), USER, null, null, null);
    Gui.edt(() -> w.fitFrame(100, 50));
    // The item's component is found by its index in pname, as Gui.field does; it stays hidden
    // until OPTION is pressed.
    Component fitmin1 = (Component) w.object[Arrays.asList(w.pname).indexOf("fitmin1")];
    assertFalse(fitmin1.isShowing());
    Gui.click(Gui.button(w, "OPTION"));
    NsWinOptionFrame option = Gui.window(NsWinOptionFrame.class, "Option of GAUSF");
    // The option frame holds the item component itself, which is why the hidden component now
    // shows.
    assertTrue(SwingUtilities.isDescendingFrom(fitmin1, option) && fitmin1.isShowing());
    Gui.click(Gui.button(option, "DONE"));
    assertFalse(option.isVisible());
  }

  @Test
  public void theMessageAreaIsSearchedSearchedAgainSelectedAndCleared() {
    NswGAUSF w = new NswGAUSF(data.getPath(), USER, null, null, null);
    Gui.edt(() -> w.fitFrame(100, 50));
    String text = "abc X def X ghi\n";
    w.setMessage(text);
    // clickLater, because Search text asks for the text in a modal dialog, which answer fills and
    // confirms.
    Gui.clickLater(Gui.button(w, "Search text"));
    Gui.answer("X");
    // In abc X def X ghi the first X is at index 4 and the next at index 10, which Search again
    // must reach from the current selection.
    Gui.waitFor("the first X", () -> w.msg.getSelectionStart() == 4);
    Gui.click(Gui.button(w, "Search again"));
    assertEquals(10, w.msg.getSelectionStart());
    assertEquals("X", w.msg.getSelectedText());
    Gui.click(Gui.button(w, "Select all text"));
    assertEquals(text, w.msg.getSelectedText());
    Gui.click(Gui.button(w, "Delete all text"));
    assertEquals("", w.getMessage());
    // In XX the second match starts at index 1, right after the first, so Search again must find a
    // match next to the selected one.
    w.setMessage("XX\n");
    Gui.clickLater(Gui.button(w, "Search text"));
    Gui.answer("X");
    Gui.waitFor("the X at 0", () -> "X".equals(w.msg.getSelectedText()));
    Gui.click(Gui.button(w, "Search again"));
    assertEquals(1, w.msg.getSelectionStart());
  }
}
