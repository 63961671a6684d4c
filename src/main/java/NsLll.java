/*
 * Shows text in a scrolling, line-wrapping monospaced area, with a Message menu to search it,
 * search again, select all or clear it. Other code adds text with setMessage, which also scrolls
 * to the bottom, and reads it back with getMessage. A search looks for the first exact,
 * case-sensitive match and selects it. It keeps the match offset and the text after the match in
 * fields, so Search again works only after a Search and looks in that saved remainder.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

public class NsLll extends JFrame implements ActionListener {

    private javax.swing.JTextArea msg;
    private javax.swing.JScrollPane scmsg;
    private javax.swing.JScrollBar scbar;
    private javax.swing.JMenuItem search;
    private javax.swing.JMenuItem search2;
    private javax.swing.JMenuItem selectall;
    private JMenuItem deleteall;

    private String message;
    private String readmsg;
    private String restmsg;
    /**
     * Null until Search runs, and null again when the Find dialog is cancelled; either way
     * searchtxt.length() throws inside the catch-all and the menu item does nothing.
     */
    private String searchtxt;
    private int matchstart;


    public NsLll(int x, int y) {
    // Closing disposes only this window; the rest of the program keeps running.
    setDefaultCloseOperation(javax.swing.JFrame.DISPOSE_ON_CLOSE);
    java.awt.Container contentPane = getContentPane();

    javax.swing.JMenuBar mbar = new javax.swing.JMenuBar();
    setJMenuBar(mbar);
    javax.swing.JMenu mesg = new javax.swing.JMenu("Message",true);
    search = new javax.swing.JMenuItem("Search text");
    search.addActionListener(this);
    mesg.add(search);
    search2 = new javax.swing.JMenuItem("Search again");
    search2.addActionListener(this);
    mesg.add(search2);
    selectall = new javax.swing.JMenuItem("Select all text");
    selectall.addActionListener(this);
    mesg.add(selectall);
    deleteall = new JMenuItem("Delete all text");
    deleteall.addActionListener(this);
    mesg.add(deleteall);

    mbar.add(mesg);

    msg = new javax.swing.JTextArea(10, 80);
    java.awt.Font font = new java.awt.Font("Monospaced", java.awt.Font.PLAIN, 12);
    msg.setFont(font);
    msg.setLineWrap(true);
    scmsg = new javax.swing.JScrollPane(msg);
    scbar = scmsg.getVerticalScrollBar();
    contentPane.add(scmsg);

    setBounds(x,y,550,300);
    }


    public void actionPerformed(ActionEvent e) {
        Object src = e.getSource();

    if(src == search) {
        searchtxt = JOptionPane.showInputDialog("Find:");
        try {
        matchstart = 0;
        int txtlength = searchtxt.length();
        message = msg.getText();
        int i;
        // On a match the loop breaks with i at the match's start; otherwise it ends with i one
        // past the last possible start. For "xyz" and "ab" it ends at i=2, which fails the check
        // below. Empty search text matches at once at i=0.
        for(i = 0 ; i <= message.length() - txtlength ; i++) {
            readmsg = message.substring(i,i + txtlength);
            if(readmsg.equals(searchtxt)) break;
        }
        try {
        // restmsg holds the text from matchstart + txtlength on, where "Search again" continues.
        // Substring throws when nothing matched, and restmsg is then emptied.
        restmsg = message.substring(i + txtlength);
        } catch(IndexOutOfBoundsException ioobe) { restmsg = ""; }
        if(i <= message.length() - txtlength) {
            matchstart = i;
            msg.select(i,i + txtlength);
        }
        else {
            String str = new StringBuffer().append("Not found '").append(searchtxt).append("'.").toString();
            JOptionPane.showMessageDialog(null,str);
        }
        }catch(Exception ev) { }
    }
    else if(src == search2) {
        try {
        int txtlength = searchtxt.length();
        // Searches the remainder saved by the previous search rather than the current text, so
        // edits made since then are not seen.
        message = restmsg;
        int i;
        for(i = 0 ; i <= message.length() - txtlength ; i++) {
            readmsg = message.substring(i,i + txtlength);
            if(readmsg.equals(searchtxt)) break;
        }
        try {
        restmsg = message.substring(i + txtlength);
        } catch(IndexOutOfBoundsException ioobe) { System.out.println(""); restmsg = ""; }
        if(i <= message.length() - txtlength) {
            // Converts back to an absolute offset. For "abXcdXef" and "X", the first search gives
            // matchstart=2 and restmsg "cdXef"; here i=2, so matchstart = 2+2+1 = 5.
            matchstart =  matchstart + i + txtlength;
            msg.select(matchstart,matchstart + txtlength);
        }
        else {
            // restmsg is now empty and matchstart is unchanged, so later Search again clicks
            // report the end until a new Search is made.
            JOptionPane.showMessageDialog(null,"Reached the end of message.");
        }
        }catch(Exception ev) { }
    }
    else if(src == selectall) {
        msg.selectAll();
    }
    else if(src == deleteall) {
        msg.setText("");
    }

    } //actionPerformed


    public void setMessage(String addmessage) {
    msg.append(addmessage);
    // A value past the scroll bar's maximum is clamped to it, which scrolls to the bottom of the
    // text.
    scbar.setValue(999999);
    }

    public String getMessage() {
    message = msg.getText();
    return message;
    }


    public static void main(String args[]) {
    NsLll nslll = new NsLll(200,200);
    nslll.show();
    }

}
