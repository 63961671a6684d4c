/*
 * Drives the login window NsLogin. START with an existing directory replaces it with the main menu
 * NsMmm and remembers the directory for the next login. START with a missing directory keeps the
 * window and reports it not found. CANCEL ends the program, and an empty remembered-directory file
 * falls back to NSDATADIR. Each test builds its window through login, which shows it on the event
 * thread and may type a directory into its first text field.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import javax.swing.JTextField;

import org.junit.Test;

public class LoginTest extends JobTest {
  private static NsLogin login(String dir) {
    NsLogin login = new NsLogin(200, 200);
    Gui.edt(() -> {
      login.setVisible(true);
      if (dir != null) field(login).setText(dir);
    });
    return login;
  }

  private static JTextField field(NsLogin login) {
    return Gui.all(login, JTextField.class, x -> true).get(0);
  }

  @Test
  public void startWithAnExistingDirectoryOpensTheMenuAndTheDirectoryIsRemembered() {
    // The remembered-directory file .jnlogin.txt lives in the NSDATADIR directory, as the last
    // test shows, so that directory is made first.
    new File(System.getenv("NSDATADIR")).mkdirs();
    NsLogin login = login(data.getPath());
    Gui.click(Gui.button(login, "START"));
    Gui.window(NsMmm.class, null);
    // Dispose makes the login window no longer displayable once the menu has replaced it.
    assertFalse(login.isDisplayable());
    // A second login given no directory must show the one this login started with.
    assertEquals(data.getPath(), field(login(null)).getText());
  }

  @Test
  public void aDirectoryThatNeitherThisMachineNorTheServerHasIsNotFoundAndTheWindowStays() {
    NsLogin login = login("/nonexistent/nsdata");
    // clickLater, because the not-found message is a modal dialog, and a click made through
    // invokeAndWait would wait for it to close.
    Gui.clickLater(Gui.button(login, "START"));
    assertEquals("/nonexistent/nsdata isn't found.", Gui.answer(null));
    assertTrue(login.isShowing());
    assertFalse(Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof NsMmm && w.isShowing()));
  }

  /** The program as the user starts it, pressing CANCEL. */
  public static void main(String[] args) {
    Gui.click(Gui.button(login(null), "CANCEL"));
  }

  @Test
  public void cancelQuits() throws Exception {
    String java = System.getProperty("java.home") + "/bin/java";
    // Runs main in a new JVM, which presses CANCEL; that JVM must exit with status 0 within 60
    // seconds, and destroyForcibly ends it if it is still running.
    Process p = new ProcessBuilder(java, "-cp", ".:../test-classes", "LoginTest").inheritIO().start();
    try {
      assertTrue(p.waitFor(60, TimeUnit.SECONDS));
      assertEquals(0, p.exitValue());
    } finally {
      p.destroyForcibly();
    }
  }

  @Test
  public void anEmptyRememberedDirectoryFileGivesTheDefault() throws Exception {
    File saved = new File(System.getenv("NSDATADIR"), ".jnlogin.txt");
    saved.getParentFile().mkdirs();
    java.nio.file.Files.write(saved.toPath(), new byte[0]);
    assertEquals(System.getenv("NSDATADIR"), field(login(null)).getText());
    saved.delete();
  }
}
