/*
 * Tests task windows from Start to the output file, together with the controls they share: the
 * file-list dialog NsWinFLDialog, saving and loading parameters, help, and choice-text items.
 * getParameters gives entries of the form name(type,position)=value, as spname(c8,1)=ORION.
 * Several tests check the Start messages and the LLL list window NsLll that Start opens. One
 * drives the parameter server NsTaskSv without a window, and one runs a spectrum window on a
 * directory with a space. The rest cover a remembered raw mode, a reopened file list, a one-letter
 * data directory and repeated Start clicks.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class TaskWindowTest extends JobTest {
  @Test
  public void startRunsASpectraInSpectraOutTaskAndShowsItsMessagesAndList() throws Exception {
    NswBASE w = Gui.open(new NswBASE(data.getPath(), USER, null, null, null));
    Gui.edt(() -> {
      Gui.field(w, "spname").setText("ORION");
      Gui.field(w, "class").setText("SP");
      Gui.field(w, "spname2").setText("BASED");
      Gui.field(w, "class2").setText("SP");
    });
    Gui.click(Gui.button(w, "Start"));
    // BASE's list window is titled with the task word and its description.
    NsLll lll = Gui.window(NsLll.class, "LLL of \"BASE:Baseline fitting\"");
    String messages = Gui.message(w, "9 spectra written");
    assertTrue(messages, messages.contains("TASK: BASE") && messages.contains("spname2(c8,3)=BASED"));
    Gui.waitFor("nine spectra listed", () -> lll.getMessage().split("\n").length == 9);
    List<String> out = Files.readAllLines(new File(data, "BASED.SP.1.nsm").toPath());
    // dataDir's input has two header lines starting with #, so nine other lines mean each of the
    // nine spectra was written once.
    assertEquals(9, out.stream().filter(l -> !l.startsWith("#")).count());
  }

  @Test
  public void fileListPicksSeveralRawInputsWithTheirHalvingMode() {
    NswINTG2 w = Gui.open(new NswINTG2(data.getPath(), USER, null, null, null));
    Gui.click(Gui.button(w, "File List"));
    NsWinFLDialog d = Gui.window(NsWinFLDialog.class, "Set file name to INTG2");
    Gui.click(d.temp);
    // After temp, picking rows 1 and 2 picks both raw files: rawname becomes MULTIFIL000000000000
    // with Nfile=2, and File1 and File2 name them.
    Gui.edt(() -> d.flist.setSelectedIndices(new int[] {1, 2}));
    // raw0 sets the halving mode that shows as R4kto2k=0.
    Gui.click(d.raw0);
    Gui.click(d.done);
    List<String> p = Arrays.asList(w.getParameters());
    for (String s : new String[] {"rawname(c20,1)=MULTIFIL000000000000", "rawseq(int,2)=0", "Nfile=2",
        "File1=RAW1.SCHED.1", "File2=RAW2.SCHED.1", "R4kto2k=0"}) assertTrue(p + "", p.contains(s));
  }

  @Test
  public void severalPickedInputsStayWhenTheTargetIsSwitchedToTheOutputListAndBack() throws Exception {
    // A copied spectra file gives a second input of nine spectra.
    Files.copy(new File(data, "ORION.SP.1.nsm").toPath(), new File(data, "OMC.SP.1.nsm").toPath());
    NswCOPYB w = Gui.open(new NswCOPYB(data.getPath(), USER, null, null, null));
    Gui.click(Gui.button(w, "File List"));
    NsWinFLDialog d = Gui.window(NsWinFLDialog.class, "Set file name to COPYB");
    Gui.click(d.temp);
    Gui.edt(() -> d.flist.setSelectedIndices(new int[] {1, 2}));
    // target switches between the input list (0) and the output list (1); the pick made on the
    // output side must leave the two input picks, so the run reads 9 + 9 = 18 spectra.
    Gui.edt(() -> d.target.setSelectedIndex(1));
    Gui.edt(() -> d.flist.setSelectedIndex(1));
    Gui.edt(() -> d.target.setSelectedIndex(0));
    Gui.click(d.done);
    Gui.edt(() -> Gui.field(w, "spname2").setText("BOTH"));
    Gui.click(Gui.button(w, "Start"));
    String messages = Gui.message(w, "18 spectra written");
    assertTrue(messages, messages.contains("Nfile=2") && messages.contains("OMC.SP.1.nsm: 9 spectra")
        && messages.contains("ORION.SP.1.nsm: 9 spectra"));
  }

  @Test
  public void fileListFillsTheInputAndOutputItemsOfAWindowWithoutConcatenation() {
    NswBASE w = Gui.open(new NswBASE(data.getPath(), USER, null, null, null));
    Gui.click(Gui.button(w, "File List"));
    NsWinFLDialog d = Gui.window(NsWinFLDialog.class, "Set file name to BASE");
    // Without temp a pick fills one item pair: row 1 gives ORION of class SP, first as input, then
    // with target 1 as output.
    Gui.edt(() -> d.flist.setSelectedIndex(1));
    Gui.edt(() -> d.target.setSelectedIndex(1));
    Gui.edt(() -> d.flist.setSelectedIndex(1));
    for (String item : new String[] {"spname", "class", "spname2", "class2"})
      assertEquals(item.startsWith("spname") ? "ORION" : "SP", Gui.field(w, item).getText());
  }

  @Test
  public void parametersAreSavedGotLastAndInit() throws Exception {
    NswBASE w = Gui.open(new NswBASE(data.getPath(), USER, null, null, null));
    // Named as the task word plus Last.txt in the data directory, the file Last reads, as the
    // CHTXT test also shows.
    File last = new File(data, "BASELast.txt");
    Gui.edt(() -> Gui.field(w, "spname").setText("ORION"));
    // clickLater, because the file chooser is modal; choose approves the file in it.
    Gui.clickLater(Gui.button(w, "Save to file ..."));
    Gui.choose(last);
    Gui.waitFor("the saved file", () -> last.exists());
    assertTrue(Files.readAllLines(last.toPath()).containsAll(Arrays.asList("TASK=BASE", "spname(c8,1)=ORION")));
    // Init empties the item, and Last and then Get from file must each bring ORION back.
    Gui.click(Gui.button(w, "Init"));
    assertEquals("", Gui.field(w, "spname").getText());
    Gui.click(Gui.button(w, "Last"));
    assertEquals("ORION", Gui.field(w, "spname").getText());
    Gui.click(Gui.button(w, "Init"));
    Gui.clickLater(Gui.button(w, "Get from file ..."));
    Gui.choose(last);
    Gui.waitFor("the got parameters", () -> Gui.field(w, "spname").getText().equals("ORION"));
  }

  @Test
  public void helpShowsTheHelpText() {
    for (NsWinBaseFrame w : new NsWinBaseFrame[] {new NswGAUSF(data.getPath(), USER, null, null, null),
        new NswMAP1(data.getPath(), USER, null, null, null), new NswPVMAP(data.getPath(), USER, null, null, null),
        new NswBASE(data.getPath(), USER, null, null, null)}) {
      Gui.open(w);
      Gui.click(Gui.button(w, "This procedure"));
      // The help frame is titled Help of followed by the window title up to its colon, which is
      // the task word.
      NsWinHLPFrame h = Gui.window(NsWinHLPFrame.class, "Help of " + w.getTitle().substring(0, w.getTitle().indexOf(':')));
      String text = Gui.all(h, javax.swing.JTextArea.class, x -> true).get(0).getText();
      // The text must be more than 20 characters and hold no VER= or ------ lines.
      assertTrue(text, text.length() > 20 && !text.contains("VER=") && !text.contains("------"));
      h.dispose();
    }
  }

  @Test
  public void theParameterFileKeepsALongOrNonAsciiValueWhole() throws Exception {
    NsTaskSv sv = new NsTaskSv();
    // check gives the server the data directory and user; go then runs BASE on the parameter text
    // and returns a positive value once started.
    sv.check(data.getPath(), USER, null, null);
    String[] sent = {"spname(c8,1)=ORIÖN", "title(c20000,2)=" + "x".repeat(12000)};
    assertTrue(sv.go("BASE", sent[0] + "\n" + sent[1] + "\n", "v001", "spname", "class", "here") > 0);
    while (sv.getMessage() != null) ;
    // The non-ASCII Ö and the 12000-character title must come back unchanged as the first two
    // parameters.
    assertEquals(Arrays.asList(sent), Arrays.asList(sv.getParameters()).subList(0, 2));
  }

  @Test
  public void aDataDirectoryWithASpaceReachesTheScriptsWhole() throws Exception {
    File dir = new File(data, "my data");
    dir.mkdir();
    Files.copy(new File(data, "ORION.SP.1.nsm").toPath(), new File(dir, "ORION.SP.1.nsm").toPath());
    NswSPDSP w = PositionMapTest.allThenTheMiddleOne(dir.getPath());
    Gui.click(Gui.button(w, "Start"));
    // The message must show the directory path whole, blank included, before the input file's
    // name.
    Gui.message(w, "input " + dir.getPath() + "/ORION.SP.1.nsm: 9 spectra");
  }

  @Test
  public void gaussianFittingNumbersItsItemsOneByOne() {
    String[] p = new NswGAUSF(data.getPath(), USER, null, null, null).getParameters();
    // Item i of GAUSF's parameters must carry position i + 1, for each of the first 39 items.
    for (int i = 0; i < 39; i++) assertTrue(p[i], p[i].contains("," + (i + 1) + ")="));
  }

  @Test
  public void choiceTextItemsTakeTheirOwnTypedAndLoadedValues() throws Exception {
    // An anonymous window built in an instance initializer, with two choice-text items: a offers
    // A, B and manual, and b offers only manual.
    NsWinBaseFrame w = Gui.open(new NsWinBaseFrame() {{
      initFrame("CHTXT", "choice-text items", data.getPath(), "v001", USER, null, null, null);
      ChTextItem(PANEL, 0, 0, 1, "a", "a", STRING, "A,B,manual", 6, 0, 6);
      ChTextItem(PANEL, 1, 0, 2, "b", "b", STRING, "manual", 6, 0, 6);
      fitPanel();
    }});
    javax.swing.JTextField a = Gui.field(w, "a");
    Gui.edt(() -> {
      // After a typed key and then setText, the value read must be XY, the field's own text.
      a.dispatchEvent(new java.awt.event.KeyEvent(a, java.awt.event.KeyEvent.KEY_TYPED, 0, 0, 0, 'X'));
      a.setText("XY");
    });
    assertTrue(Arrays.asList(w.getParameters()).contains("a(c6,1)=XY"));
    // Last reads CHTXTLast.txt, so both items must take the loaded values.
    Files.write(new File(data, "CHTXTLast.txt").toPath(), Arrays.asList("TASK=CHTXT", "a(c6,1)=CD", "b(c6,2)=EF"));
    Gui.click(Gui.button(w, "Last"));
    List<String> p = Arrays.asList(w.getParameters());
    assertTrue(p + "", p.contains("a(c6,1)=CD") && p.contains("b(c6,2)=EF"));
  }

  @Test
  public void aNewFileListKeepsTheSavedRawModeOfASinglePick() throws Exception {
    // A single raw pick with its halving mode, saved as the Last file of FLAG3.
    Files.write(new File(data, "FLAG3Last.txt").toPath(),
        Arrays.asList("TASK=FLAG3", "rawname(c20,1)=RAW1    SCHED", "rawseq(int,2)=1", "R4kto2k=0"));
    NswFLAG3 w = Gui.open(new NswFLAG3(data.getPath(), USER, null, null, null));
    Gui.click(Gui.button(w, "File List"));
    NsWinFLDialog d = Gui.window(NsWinFLDialog.class, "Set file name to FLAG3");
    // Opening the list must show that pick: raw mode 0 and row 1.
    assertTrue(d.raw0.isSelected() && d.flist.getSelectedIndex() == 1);
    assertTrue(Arrays.asList(w.getParameters()).contains("R4kto2k=0"));
  }

  @Test
  public void aReopenedFileListSelectsTheConcatenatedFileOfItsSequence() throws Exception {
    Files.copy(new File(data, "ORION.SP.1.nsm").toPath(), new File(data, "ORION.SP.2.nsm").toPath());
    NswCOPYB w = Gui.open(new NswCOPYB(data.getPath(), USER, null, null, null));
    Gui.click(Gui.button(w, "File List"));
    NsWinFLDialog d = Gui.window(NsWinFLDialog.class, "Set file name to COPYB");
    Gui.click(d.temp);
    // Takes row 1 if its entry has 02 at offset 22 and row 2 otherwise, so the test does not rest
    // on which of those rows lists the second sequence.
    int two = String.valueOf(d.flist.getModel().getElementAt(1)).startsWith("02", 22) ? 1 : 2;
    Gui.edt(() -> d.flist.setSelectedIndex(two));
    Gui.click(d.done);
    Gui.click(Gui.button(w, "File List"));
    // The same dialog object is shown again.
    assertTrue(d.isShowing());
    // It must select exactly the file picked before, and nothing more.
    assertEquals(Arrays.asList(two), Arrays.asList(d.flist.getSelectedIndex()));
    assertEquals(1, d.flist.getSelectedIndices().length);
  }

  @Test
  public void aWindowAndItsFileListOpenOnAOneLetterDataDirectory() throws Exception {
    // The data directory . is one character long.
    NswBASE w = Gui.open(new NswBASE(".", USER, null, null, null));
    Gui.click(Gui.button(w, "Init"));
    Gui.click(Gui.button(w, "File List"));
    Gui.window(NsWinFLDialog.class, "Set file name to BASE");
  }

  @Test
  public void startClickedTwiceWhileItsListIsShownRunsAgainWithoutFreezing() {
    NswBASE w = Gui.open(new NswBASE(data.getPath(), USER, null, null, null));
    Gui.edt(() -> {
      Gui.field(w, "spname").setText("ORION");
      Gui.field(w, "class").setText("SP");
    });
    javax.swing.AbstractButton start = Gui.button(w, "Start");
    Gui.click(start);
    NsLll first = Gui.window(NsLll.class, "LLL of");
    // Two more Starts in one event while the first list is open: the first list must be disposed,
    // and a new one must list nine spectra.
    Gui.edt(() -> { start.doClick(); start.doClick(); });
    Gui.waitFor("the first list closed", () -> !first.isDisplayable());
    NsLll last = Gui.window(NsLll.class, "LLL of");
    Gui.waitFor("nine spectra listed", () -> last.getMessage().split("\n").length == 9);
  }
}
