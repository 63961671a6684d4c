import javax.swing.JFrame;
import javax.swing.JScrollPane;

// NsWinOptionFrame --- the OPTION window of a task window; its items are placed by coordinates
class NsWinOptionFrame extends JFrame {

  public NsWinOptionPanel optionpanel;

  public NsWinOptionFrame(NsWinParameters mother) {
    optionpanel = new NsWinOptionPanel(mother, this);
    optionpanel.setLayout(null);
    getContentPane().add(new JScrollPane(optionpanel));
  }
}
