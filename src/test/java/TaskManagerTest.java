/*
 * Tests the task manager NswTask, which lists running tasks in a JList and kills them from its
 * Kill menu. GAUSF tasks are started through TttTest.startGausf, one for each account. row finds a
 * task by a list entry that holds both GAUSF and the account name between blanks. The tests cover
 * selecting and killing only one's own tasks, a manager and a window both started without an
 * account, refreshing at a chosen interval, and a timer whose server cannot be reached.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Arrays;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.ListModel;

import org.junit.Test;

public class TaskManagerTest extends JobTest {
  /** The row of a GAUSF task of this user, or -1. */
  static int row(JList<?> list) {
    return row(list, USER);
  }

  /** The row of a GAUSF task of this account, or -1. */
  static int row(JList<?> list, String account) {
    ListModel<?> m = list.getModel();
    for (int i = 0; i < m.getSize(); i++) {
      // The blanks on both sides stop an account or task word from matching inside a longer word.
      String r = m.getElementAt(i).toString();
      if (r.contains(" GAUSF ") && r.contains(" " + account + " ")) return i;
    }
    return -1;
  }

  /** Starts GAUSF in a window of each account and waits for all their graphics windows. */
  static void startGausf(File data, String... accounts) {
    for (String a : accounts) TttTest.startGausf(data, a);
    // Each started task shows one graphics window, so the count of showing NsTtt windows reaches
    // the number of accounts once all have started.
    Gui.waitFor("the graphics windows", () -> Arrays.stream(Window.getWindows())
        .filter(w -> w instanceof NsTtt && w.isShowing()).count() == accounts.length);
  }

  /** Selects the row of the account's task, sees Kill enabled, kills the task and sees it gone. */
  static void kill(NswTask t, String account) {
    JList<?> list = Gui.all(t, JList.class, x -> true).get(0);
    int i = row(list, account);
    assertTrue(i >= 0);
    Gui.edt(() -> list.setSelectedIndex(i));
    // Kill is a menu; Gui.button skips menus, so the next line clicks its item of the same name.
    assertTrue(Gui.all(t, JMenu.class, m -> m.getText().equals("Kill")).get(0).isEnabled());
    Gui.click(Gui.button(t, "Kill"));
    assertTrue(row(list, account) < 0);
  }

  @Test
  public void theListShowsARunningTaskWhichIsKilledAndOnlyOwnTasksStaySelected() {
    startGausf(data, "alice", "bob", USER);
    NsMmm m = new NsMmm(data.getPath(), USER, null, null, null);
    Gui.edt(() -> m.fitFrame(10, 50));
    Gui.click(Gui.button(m, "Tasks"));
    NswTask t = Gui.window(NswTask.class, null);
    JList<?> list = Gui.all(t, JList.class, x -> true).get(0);
    int other = row(list, "alice");
    Gui.edt(() -> list.setSelectedIndex(other));
    // Selecting another account's row is refused, so the list keeps no selection.
    assertTrue(list.isSelectionEmpty());
    kill(t, USER);
    // Killing this user's task must leave the other accounts' tasks listed.
    assertTrue(row(list, "alice") >= 0 && row(list, "bob") >= 0);
  }

  @Test
  public void theTaskManagerStartedOnItsOwnKillsTheTasksOfWindowsStartedOnTheirOwn() {
    // A null account shows as null in the task's row, which is the account kill looks for.
    NswGAUSF w = TttTest.startGausf(data, null);
    Gui.window(NsTtt.class, "TTT: ");
    NswTask t = new NswTask(null, null, null, null, 200, 200);
    Gui.edt(() -> t.setVisible(true));
    kill(t, "null");
    // the task has ended, so its window can be closed
    Gui.edt(() -> w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING)));
    assertFalse(w.isDisplayable());
  }

  @Test
  public void theListIsRefreshedAtTheChosenInterval() {
    NswTask t = new NswTask(USER, null, null, null, 200, 200);
    Gui.edt(() -> t.setVisible(true));
    JList<?> list = Gui.all(t, JList.class, x -> true).get(0);
    JComboBox<?> interval = Gui.all(t, JComboBox.class, x -> true).get(0);
    // With a refresh interval of 30, a task started after the window appeared is not listed at
    // once, and must appear within 40 seconds of polling.
    Gui.edt(() -> interval.setSelectedItem("30"));
    TttTest.startGausf(data);
    Gui.window(NsTtt.class, "TTT: ");
    assertFalse(row(list) >= 0);
    long end = System.currentTimeMillis() + 40000;
    while (row(list) < 0 && System.currentTimeMillis() < end) Gui.sleep(500);
    assertTrue(row(list) >= 0);
  }

  @Test
  public void theTaskManagerOfAServerThatCannotBeReachedThrowsNothingOnItsTimer() {
    java.util.List<Throwable> thrown = new java.util.ArrayList<>();
    Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
    // Exceptions on threads without their own handler, such as the timer's, are collected here;
    // finally puts the old handler back.
    Thread.setDefaultUncaughtExceptionHandler((th, e) -> thrown.add(e));
    try {
      NswTask t = new NswTask(USER, null, null, "server", 200, 200);
      Gui.edt(() -> t.setVisible(true));
      Gui.sleep(2500);
      // An empty list prints as [], and a failure message then shows every collected exception.
      assertEquals("[]", thrown.toString());
    } finally {
      Thread.setDefaultUncaughtExceptionHandler(old);
    }
  }
}
