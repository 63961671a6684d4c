import java.awt.Font;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

// NsWinAccessToTask --- the message area of a window and the tasks that run from it
class NsWinAccessToTask extends JFrame {

  // Message area, placed by the callers (NsWinParameters.initParameters, NswFile)
  public JTextArea msg;
  public JScrollPane scmsg;

  // The task that runs in each slot: 0 is Start's task, 2 the position maps
  private NsTaskBase[] task = new NsTaskBase[4];

  // create the message area
  public void makeMessageWindow() {
    msg = new JTextArea(6, 80);
    msg.setFont(new Font("Monospaced", Font.PLAIN, 12));
    msg.setLineWrap(true);
    scmsg = new JScrollPane(msg);
  }

  // append a message and scroll to its end; tasks call this from their own threads
  public void setMessage(String message) {
    msg.append(message);
    msg.setCaretPosition(msg.getDocument().getLength());
  }

  public String getMessage() {
    return msg.getText();
  }

  // keep the task that runs in a slot
  public void initAccessToTask(int slot, NsTaskBase task) {
    this.task[slot] = task;
  }

  // hand the user's answer from the graphics window of a slot to its task
  public int setDataToTask(int slot, int nbytes, byte[] data) {
    if (task[slot] == null) return -1;
    return task[slot].setData(nbytes, data);
  }
}
