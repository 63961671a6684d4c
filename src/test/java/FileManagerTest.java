/*
 * Drives the file manager window through its buttons and checks what its list, dialogs, header
 * windows and saved copies show. setUp fixes the modification times of the sample files and opens
 * a fresh window, so that every test starts from the same list. Each test selects a row with
 * select, which waits until the row exists, and then clicks; rows and names read the list's model
 * back for the assertions.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JList;
import javax.swing.JTextArea;
import javax.swing.ListModel;

import org.junit.Before;
import org.junit.Test;

public class FileManagerTest extends JobTest {
  NswFile f;
  JList<?> list;

  @Before
  public void setUp() throws Exception {
    // The three times are set so that ORION is the oldest and RAW1 the newest, which fixes the
    // expected orders of the two time sorts.
    data = Gui.dataDir();
    new File(data, "ORION.SP.1.nsm").setLastModified(1767225600000L);     // 2026-01-01
    new File(data, "RAW1.SCHED.1.nqm").setLastModified(1780272000000L);   // 2026-06-01
    new File(data, "RAW2.SCHED.1.nqm").setLastModified(1772323200000L);   // 2026-03-01
    f = new NswFile(data.getPath(), System.getProperty("user.name"), null, null, null, 200, 200);
    Gui.edt(() -> f.setVisible(true));
    list = Gui.all(f, JList.class, x -> true).get(0);
  }

  /**
   * The rows as the list shows them, one formatted string each.
   */
  List<String> rows() {
    List<String> rows = new ArrayList<>();
    ListModel<?> m = list.getModel();
    for (int i = 0; i < m.getSize(); i++) rows.add(m.getElementAt(i).toString());
    return rows;
  }

  /** The names of the rows, in order. */
  String names() {
    StringBuilder s = new StringBuilder();
    // The name takes the first eight characters of a row, e.g. "ORION    SP ..." gives "ORION".
    for (String r : rows()) s.append(r.substring(0, 8).trim()).append(' ');
    return s.toString().trim();
  }

  /**
   * Waits for the row because the list may still be filling after a click; matching the name plus
   * a space keeps "BIG" from taking a row such as "BIGX".
   */
  void select(String name) {
    int i = Gui.waitFor(name, () -> {
      for (int k = 0; k < rows().size(); k++) if (rows().get(k).startsWith(name + " ")) return k;
      return null;
    });
    Gui.edt(() -> list.setSelectedIndex(i));
  }

  @Test
  public void theListShowsEachFileWithSizeAndTimeInFiveSortsAndIsUpdated() throws Exception {
    // The sequence number is shown with two digits, followed by the type, date, time and size.
    assertTrue(rows().get(0), rows().get(0).matches("ORION    SP           01 nsm 26/01/01 \\d\\d:\\d\\d +\\d+"));
    assertEquals("ORION RAW1 RAW2", names());
    Gui.click(Gui.button(f, "by class"));
    assertEquals("RAW1 RAW2 ORION", names());
    Gui.click(Gui.button(f, "by time"));
    // By time the order runs oldest first: ORION, then RAW2, then RAW1.
    assertEquals("ORION RAW2 RAW1", names());
    Gui.click(Gui.button(f, "by time(reverse)"));
    assertEquals("RAW1 RAW2 ORION", names());
    Gui.click(Gui.button(f, "by type"));
    assertEquals("RAW1 RAW2 ORION", names());
    Gui.click(Gui.button(f, "by name"));
    // A copied file shows up only after the list is updated.
    Files.copy(new File(data, "ORION.SP.1.nsm").toPath(), new File(data, "NEW.SP.1.nsm").toPath());
    Gui.click(Gui.button(f, "Update the list"));
    assertEquals("NEW ORION RAW1 RAW2", names());
  }

  @Test
  public void selectedFilesAreDuplicatedRenamedAndDeleted() {
    select("ORION");
    Gui.clickLater(Gui.button(f, "Duplicate ..."));
    Gui.answer("COPY.SP");
    Gui.waitFor("the copy", () -> names().equals("COPY ORION RAW1 RAW2"));
    select("RAW2");
    Gui.clickLater(Gui.button(f, "Rename ..."));
    Gui.answer("RAW3.SCHED.2");
    Gui.waitFor("the renamed raw data", () -> names().equals("COPY ORION RAW1 RAW3"));
    // Renaming raw data also renames its flag file.
    assertTrue(new File(data, "RAW3.SCHED.2.nqf").exists());
    select("COPY");
    Gui.clickLater(Gui.button(f, "Delete ..."));
    // The confirmation's text is returned by the answer and checked before the file goes.
    assertEquals("Are you delete this file ?", Gui.answer(null));
    Gui.waitFor("the deletion", () -> names().equals("ORION RAW1 RAW3"));
    assertTrue(!new File(data, "COPY.SP.1.nsm").exists());
  }

  @Test
  public void theHeaderGoesToANewWindowAndToTheMessageWindow() {
    select("ORION");
    Gui.click(Gui.button(f, "Display header to new window"));
    // The header window's title carries the two-digit sequence.
    NsLll header = Gui.window(NsLll.class, "ORION.SP.01.nsm");
    assertTrue(header.getMessage(), header.getMessage().contains("OBJECT = ORION"));
    select("RAW1");
    Gui.click(Gui.button(f, "Display header to message window"));
    assertTrue(f.getMessage(), f.getMessage().contains("NREC = 3"));
  }

  @Test
  public void theFourSpectrumListsHaveALinePerSpectrum() {
    String[] items = {"Obj/A/D/dA/dD/Date/Time/Ary", "Obj/dA/dD/Freq/rms/Date/Ary",
        "Obj/GL/GB/dGL/dGB/Date/Time/Ary", "Obj/dGL/dGB/Freq/rms/Date/Ary"};
    String[] expect = {"05h35m", "115.27", "209", "115.27"};
    for (int i = 0; i < 4; i++) {
      select("ORION");
      Gui.click(Gui.button(f, items[i]));
      String text = Gui.window(NsLll.class, null).getMessage();
      // Each list has ten lines once trimmed.
      assertEquals(text, 10, text.trim().split("\n").length);
      assertTrue(text, text.contains(expect[i]));
      // The windows are closed after each list and the file window shown again, so the next pass
      // starts from the same state.
      Gui.disposeAll();
      Gui.edt(() -> f.setVisible(true));
    }
  }

  @Test
  public void rawDataIsSavedWithItsFlagFileAndAFileAlreadyThereIsRefused() throws Exception {
    File local = Files.createTempDirectory(data.toPath(), "local").toFile();
    for (int i = 0; i < 2; i++) {
      select("RAW1");
      Gui.clickLater(Gui.button(f, "Save data to local disk ..."));
      Gui.choose(local);
      // The second save of the same file into the same directory is refused.
      Gui.message(f, i == 0 ? " saved\n" : ": Already exists on the local disk\n");
      Gui.waitFor("the end of saving", () -> !Gui.button(f, "Stop saving process").isEnabled());
    }
    // The local copies use the two-digit sequence in their names and match the originals byte for
    // byte.
    for (String ext : new String[] {".nqm", ".nqf"})
      assertArrayEquals(Files.readAllBytes(new File(data, "RAW1.SCHED.1" + ext).toPath()),
          Files.readAllBytes(new File(local, "RAW1.SCHED.01" + ext).toPath()));
  }

  @Test
  public void savingIsStopped() throws Exception {
    Gui.raw(new File(data, "BIG.SCHED.1.nqm"), 300);
    Gui.click(Gui.button(f, "Update the list"));
    select("BIG");
    Gui.clickLater(Gui.button(f, "Save data to local disk ..."));
    Gui.choose(Files.createTempDirectory(data.toPath(), "local").toFile());
    // The stop button is enabled only while a save runs, so this waits until saving has begun
    // before stopping it.
    Gui.waitFor("saving", () -> Gui.button(f, "Stop saving process").isEnabled());
    Gui.click(Gui.button(f, "Stop saving process"));
    Gui.message(f, ": Stopped\n");
  }

  @Test
  public void theHeaderWindowFindsTextAtItsStartAndBackToBack() {
    select("ORION");
    Gui.click(Gui.button(f, "Display header to new window"));
    NsLll header = Gui.window(NsLll.class, "ORION.SP.01.nsm");
    JTextArea area = Gui.all(header, JTextArea.class, x -> true).get(0);
    // The text is appended after the header, so the two ORIONs sit back to back at its end.
    Gui.edt(() -> header.setMessage("ORIONORION\n"));
    Gui.clickLater(Gui.button(header, "Search text"));
    Gui.answer("OBJECT");
    Gui.waitFor("OBJECT at 0", () -> "OBJECT".equals(area.getSelectedText()));
    Gui.clickLater(Gui.button(header, "Search text"));
    Gui.answer("ORION");
    // In "OBJECT = ORION" the name starts at 9.
    Gui.waitFor("ORION at 9", () -> area.getSelectionStart() == 9);
    // The matches at 32 and 37 are five apart, the length of ORION, so a search again finds a
    // match that starts right where the last one ended.
    for (int at : new int[] {32, 37}) {
      Gui.click(Gui.button(header, "Search again"));
      assertEquals(at, area.getSelectionStart());
    }
  }

  @Test
  public void aFileWhoseSizeTheSaveCannotReadLeavesTheListUsable() throws Exception {
    File big = new File(data, "BIG.SP.1.nsm");
    // The length is two bytes more than Integer.MAX_VALUE, too large for an int.
    try (RandomAccessFile r = new RandomAccessFile(big, "rw")) { r.setLength(2147483649L); }
    try {
      Gui.click(Gui.button(f, "Update the list"));
      select("BIG");
      Gui.clickLater(Gui.button(f, "Save data to local disk ..."));
      Gui.choose(Files.createTempDirectory(data.toPath(), "local").toFile());
      Gui.message(f, "BIG.SP.01.nsm");
      // The save must end with the list enabled again and the stop button disabled.
      Gui.waitFor("the end of saving", () -> list.isEnabled() && !Gui.button(f, "Stop saving process").isEnabled());
    } finally {
      big.delete();
    }
  }
}
