import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.ListModel;

import org.junit.Test;

public class TaskManagerTest extends JobTest {
  /** The row of a GAUSF task of this user, or -1. */
  static int row(JList<?> list) {
    ListModel<?> m = list.getModel();
    for (int i = 0; i < m.getSize(); i++) {
      String r = m.getElementAt(i).toString();
      if (r.contains(" GAUSF ") && r.contains(" " + USER + " ")) return i;
    }
    return -1;
  }

  @Test
  public void theListShowsARunningTaskWhichIsKilled() {
    NswGAUSF w = TttTest.startGausf(data);
    Gui.window(NsTtt.class, "TTT: ");
    NswTask t = new NswTask(USER, null, null, null, 200, 200);
    Gui.edt(() -> t.setVisible(true));
    JList<?> list = Gui.all(t, JList.class, x -> true).get(0);
    int i = row(list);
    assertTrue(i >= 0);
    Gui.edt(() -> list.setSelectedIndex(i));
    Gui.click(Gui.button(t, "Kill"));
    assertTrue(row(list) < 0);
    // the task has ended, so its window can be closed
    Gui.edt(() -> w.dispatchEvent(new java.awt.event.WindowEvent(w, java.awt.event.WindowEvent.WINDOW_CLOSING)));
    assertFalse(w.isDisplayable());
  }

  @Test
  public void theListIsRefreshedAtTheChosenInterval() {
    NswTask t = new NswTask(USER, null, null, null, 200, 200);
    Gui.edt(() -> t.setVisible(true));
    JList<?> list = Gui.all(t, JList.class, x -> true).get(0);
    JComboBox<?> interval = Gui.all(t, JComboBox.class, x -> true).get(0);
    Gui.edt(() -> interval.setSelectedItem("30"));
    TttTest.startGausf(data);
    Gui.window(NsTtt.class, "TTT: ");
    assertFalse(row(list) >= 0);
    long end = System.currentTimeMillis() + 40000;
    while (row(list) < 0 && System.currentTimeMillis() < end) Gui.sleep(500);
    assertTrue(row(list) >= 0);
  }
}
