import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JPanel;

/**
 * The drawing area of the graphics window (TTT).
 *
 * Protocol: each block is one line of plain text, in a fixed plotting space of 0..1000 on both
 * axes, x to the right and y upwards, scaled to the window.
 *   CLEAR                  erase the drawing
 *   LINE x1 y1 x2 y2       draw a line
 *   TEXT x y words...      write the words with their baseline starting at (x,y)
 *   CURSOR words...        ask for the cursor; the words become the window's title
 * The reply to CURSOR is one line of five numbers, "n key x y code": a click gives
 * "1 button x y 0" in the protocol's coordinates, and closing the window gives "1 9 0 0 999",
 * the end of the graphics session.
 */
public class NsTttCanvas extends JPanel {
  private int taskid;
  private NsWinAccessToTtt top;
  private NsTtt frame;
  private ArrayList<String> drawing = new ArrayList<String>();
  // the cursor is asked for; a session is running; the window was closed during the session
  private boolean asked, active, ended;

  public NsTttCanvas(int taskid, NsWinAccessToTtt top, NsTtt frame, JPanel p) {
    this.taskid = taskid;
    this.top = top;
    this.frame = frame;
    addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent e) {
        if (!asked) return;
        setCursorvalue(1, e.getButton(), e.getX() * 1000 / getWidth(),
                       (getHeight() - e.getY()) * 1000 / getHeight(), 0);
      }
    });
  }

  // Draws a block: 0 to read the next block at once, 1 when it asks for the cursor, -1 when the
  // answer is ready at once. null ends the session.
  public int setProtocol(byte[] prot) {
    if (prot == null) {
      active = false;
      ended = false;
      asked = false;
      return 0;
    }
    active = true;
    String block = new String(prot).trim();
    if (block.startsWith("CURSOR")) {
      if (ended) {
        setCursorvalue(1, 9, 0, 0, 999);
        return -1;
      }
      frame.setTitle("TTT: " + block.substring(6).trim());
      asked = true;
      return 1;
    }
    synchronized (drawing) {
      if (block.equals("CLEAR")) drawing.clear();
      else drawing.add(block);
    }
    repaint();
    return 0;
  }

  // Packs the five values into the reply and hands it through the window to the task.
  public void setCursorvalue(int n, int key, int x, int y, int code) {
    if (asked) frame.setTitle("WAIT");
    asked = false;
    if (code == 999 && active) ended = true;
    byte[] reply = (n + " " + key + " " + x + " " + y + " " + code + "\n").getBytes();
    if (top != null) top.setDataToTask(taskid, reply.length, reply);
  }

  protected void paintComponent(Graphics g) {
    super.paintComponent(g);
    int w = getWidth(), h = getHeight();
    synchronized (drawing) {
      for (String block : drawing) {
        String[] f = block.split(" +", 4);
        try {
          if (f[0].equals("LINE")) {
            String[] e = f[3].split(" +");
            g.drawLine(Integer.parseInt(f[1]) * w / 1000, h - Integer.parseInt(f[2]) * h / 1000,
                       Integer.parseInt(e[0]) * w / 1000, h - Integer.parseInt(e[1]) * h / 1000);
          } else if (f[0].equals("TEXT")) {
            g.drawString(f.length > 3 ? f[3] : "", Integer.parseInt(f[1]) * w / 1000,
                         h - Integer.parseInt(f[2]) * h / 1000);
          }
        } catch (RuntimeException e) {
          // a malformed block is not drawn
        }
      }
    }
  }
}
