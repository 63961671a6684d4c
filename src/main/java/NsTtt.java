/*
 * Window holding an NsTttCanvas for one task id under a thin empty panel at the top, with protocol
 * bytes passed straight to the canvas. Closing the window and setExit send the same setCursorvalue
 * call. main opens one with task id 0 and no owner.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class NsTtt extends JFrame {
  NsTttCanvas canvas;
  public NsTtt (int taskid, NsWinAccessToTtt top,
                int x, int y, int width, int height) {
    setTitle("TTT");
    setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    setBounds(x, y, width, height);
    setVisible(true);

    Container c = getContentPane();

    JPanel p = new JPanel();
    c.add(p, BorderLayout.NORTH);
    // Zero height leaves the panel as an empty strip; it is also passed to the canvas.
    p.setPreferredSize(new Dimension(width,0));

    // The canvas is given the task id, the owner and this frame.
    canvas = new NsTttCanvas(taskid, top, this, p);
    c.add(canvas, BorderLayout.CENTER);
    show();
    setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    addWindowListener(new WindowAdapter() {
        public void windowClosing(WindowEvent e) {
          canvas.setCursorvalue(1, 9, 0, 0, 999);
        }
    });
  }
  public static void main (String argv[]) {
    NsTtt nsttt = new NsTtt(0,null,200,200,512,400);
    nsttt.show();
  }
  // プロトコルをセットする
  public int setProtocol(byte[] prot) {
    return canvas.setProtocol(prot);
  }
  // 終了時の処理
  public void setExit() {
    canvas.setCursorvalue(1, 9, 0, 0, 999);
  }
}
