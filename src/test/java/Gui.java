import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/** What the Swing tests share: finding windows and components, answering dialogs, a data directory. */
class Gui {

  /** Waits up to ten seconds for a non-null, non-false value. */
  static <T> T waitFor(String what, Supplier<T> value) {
    long end = System.currentTimeMillis() + 10000;
    while (System.currentTimeMillis() < end) {
      T v = value.get();
      if (v != null && !Boolean.FALSE.equals(v)) return v;
      sleep(50);
    }
    throw new AssertionError("timed out waiting for " + what);
  }

  static void sleep(long ms) {
    try { Thread.sleep(ms); } catch (InterruptedException e) { throw new RuntimeException(e); }
  }

  /** Runs r on the event thread and waits for it. */
  static void edt(Runnable r) {
    try { SwingUtilities.invokeAndWait(r); } catch (Exception e) { throw new RuntimeException(e); }
  }

  /** Clicks without waiting, for buttons that open a modal dialog or wait for a task. */
  static void clickLater(AbstractButton b) {
    SwingUtilities.invokeLater(b::doClick);
  }

  static void click(AbstractButton b) {
    edt(b::doClick);
  }

  /** The showing window whose class is c (and whose title starts with title, when given). */
  static <T extends Window> T window(Class<T> c, String title) {
    return waitFor(c.getSimpleName() + " " + title, () -> {
      for (Window w : Window.getWindows()) {
        if (c.isInstance(w) && w.isShowing()
            && (title == null || (w instanceof Frame && ((Frame) w).getTitle().startsWith(title))
                || (w instanceof JDialog && ((JDialog) w).getTitle().startsWith(title)))) return c.cast(w);
      }
      return null;
    });
  }

  static <T extends Component> List<T> all(Container root, Class<T> c, Predicate<T> p) {
    List<T> found = new ArrayList<>();
    List<Component> todo = new ArrayList<>(Arrays.asList(root));
    while (!todo.isEmpty()) {
      Component k = todo.remove(0);
      if (c.isInstance(k) && p.test(c.cast(k))) found.add(c.cast(k));
      if (k instanceof javax.swing.JMenu) todo.addAll(Arrays.asList(((javax.swing.JMenu) k).getMenuComponents()));
      if (k instanceof Container) todo.addAll(Arrays.asList(((Container) k).getComponents()));
    }
    return found;
  }

  /** The button or menu item with this text. */
  static AbstractButton button(Container root, String text) {
    List<AbstractButton> b = all(root, AbstractButton.class,
        x -> text.equals(x.getText()) && !(x instanceof javax.swing.JMenu));
    if (b.isEmpty()) throw new AssertionError("no button " + text);
    return b.get(0);
  }

  /** Waits for a showing dialog that holds a component of class c, and returns that component. */
  static <T extends Component> T inDialog(Class<T> c) {
    return waitFor("a dialog with " + c.getSimpleName(), () -> {
      for (Window w : Window.getWindows()) {
        if (w instanceof JDialog && w.isShowing() && !all(w, c, x -> true).isEmpty()) return all(w, c, x -> true).get(0);
      }
      return null;
    });
  }

  /** Waits for a JOptionPane, returns its message, types input into its text field if any, then presses OK/Yes. */
  static String answer(String input) {
    JOptionPane pane = inDialog(JOptionPane.class);
    String message = String.valueOf(pane.getMessage());
    edt(() -> {
      if (input != null) all(pane, JTextField.class, x -> true).forEach(t -> t.setText(input));
      all(pane, javax.swing.JButton.class, b -> b.getText().equals("OK") || b.getText().equals("Yes"))
          .get(0).doClick();
    });
    return message;
  }

  /** Waits for a file chooser and approves file f. */
  static void choose(File f) {
    JFileChooser fc = inDialog(JFileChooser.class);
    edt(() -> {
      fc.setSelectedFile(f);
      fc.approveSelection();
    });
  }

  /** The text field of a task window's item. */
  static javax.swing.JTextField field(NsWinParameters w, String item) {
    return (javax.swing.JTextField) w.object[Arrays.asList(w.pname).indexOf(item)];
  }

  /** Shows a window as the main menu does. */
  static <T extends NsWinParameters> T open(T w) {
    edt(() -> w.fitFrame(100, 50));
    return w;
  }

  /** Waits until the window's messages contain text. */
  static String message(NsWinAccessToTask w, String text) {
    return waitFor("message " + text, () -> w.getMessage().contains(text) ? w.getMessage() : null);
  }

  /** Closes the task windows as the user does, which ends their tasks, then disposes every window. */
  static void disposeAll() {
    edt(() -> {
      for (Window w : Window.getWindows()) {
        if (w instanceof NsWinBaseFrame && w.isShowing())
          w.dispatchEvent(new java.awt.event.WindowEvent(w, java.awt.event.WindowEvent.WINDOW_CLOSING));
      }
      for (Window w : Window.getWindows()) w.dispose();
    });
  }

  /**
   * A data directory beside the working directory holding spectra ORION.SP.1.nsm (nine positions
   * on a 30" grid) and raw data RAW1.SCHED.1.nqm and RAW2.SCHED.1.nqm with their flag files.
   */
  static File dataDir() throws IOException {
    Path d = Files.createTempDirectory(Paths.get("..").toAbsolutePath().normalize(), "data");
    StringBuilder sp = new StringBuilder("# OBJECT = ORION\n# TELESCOPE = test\n");
    int n = 0;
    for (int j = -1; j <= 1; j++) {
      for (int i = -1; i <= 1; i++) {
        n++;
        sp.append(String.format("ORION %.4f %.4f %d %d %.4f %.4f %d %d 26/12/01 10:0%d:00 A01 115.2712",
            83.8221 + i * 30 / 3600.0, -5.3911 + j * 30 / 3600.0, i * 30, j * 30,
            209.0107 + i * 30 / 3600.0, -19.3833 + j * 30 / 3600.0, i * 30, j * 30, n));
        for (int c = 0; c < 16; c++) sp.append(' ').append(c == 7 + n % 3 ? 3.0 + n : 0.1 * (c % 3));
        sp.append('\n');
      }
    }
    Files.write(d.resolve("ORION.SP.1.nsm"), sp.toString().getBytes());
    raw(d.resolve("RAW1.SCHED.1.nqm").toFile(), 3);
    raw(d.resolve("RAW2.SCHED.1.nqm").toFile(), 2);
    return d.toFile();
  }

  /** Raw data: a 23040-byte text header and nrec records of 10240 bytes; the flag file flags record 2. */
  static void raw(File f, int nrec) throws IOException {
    byte[] data = new byte[23040 + nrec * 10240];
    Arrays.fill(data, 0, 23040, (byte) ' ');
    byte[] head = ("OBJECT = ORION\nNREC = " + nrec + "\n").getBytes();
    System.arraycopy(head, 0, data, 0, head.length);
    for (int i = 23040; i < data.length; i++) data[i] = (byte) (i * 7);
    try (FileOutputStream o = new FileOutputStream(f)) { o.write(data); }
    byte[] flags = new byte[nrec];
    Arrays.fill(flags, (byte) '0');
    flags[1] = '1';
    Files.write(Paths.get(f.getPath().replace(".nqm", ".nqf")), flags);
  }
}
