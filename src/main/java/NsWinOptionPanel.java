import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Holds the DONE button of an option frame; pressing it only hides that frame, so it can be shown
 * again.
 */
class NsWinOptionPanel extends JPanel{
  NsWinParameters mother;
  NsWinOptionFrame frame;

  public NsWinOptionPanel(NsWinParameters Mother, NsWinOptionFrame Frame){

    mother = Mother;
    frame = Frame;

    //************* done button
    JButton done = new JButton("DONE");
    this.add(done);
    done.setSize(done.getPreferredSize());
    // Placed at pixcol across and half of pixrow down, both read from the owning parameters
    // object.
    done.setLocation(mother.pixcol, mother.pixrow/2);
    done.addActionListener(new NsWinOptionDone());
  }
  // ******* Event Handler **************************************
  class NsWinOptionDone implements ActionListener {
    public void actionPerformed(ActionEvent temp) {
      frame.setVisible(false);
    }
  }
}
