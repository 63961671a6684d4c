import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Shows a task's help text in its own window: the text passed in is appended to a line-wrapping,
 * scrollable area in the center, and the Done button above it disposes the window.
 */
public class NsWinHLPFrame extends JFrame implements ActionListener{

  private String taskname;
  private String hlpfile;
  private JButton done;
  private JTextArea msg;

  private int nfile;

  public NsWinHLPFrame(String tname, String hfile){
    taskname = tname;
    hlpfile  = hfile;
    setSize(500, 360);
    setTitle("Help of " + taskname);
    Container contentPane = getContentPane();

    JPanel cmdp=new JPanel();

    done = new JButton("Done");
    done.addActionListener(this);
    cmdp.add(done);
    contentPane.add(cmdp,BorderLayout.NORTH);

    // Line wrapping keeps long help lines within the fixed 500 by 360 window width.
    msg = new JTextArea(6,40);
    msg.setLineWrap(true);
    JScrollPane msgSCP= new JScrollPane(msg);
    contentPane.add(msgSCP,BorderLayout.CENTER);

    msg.append(hlpfile);

  }

  public void actionPerformed(ActionEvent ae){

    dispose();

  }

}
