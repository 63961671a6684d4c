/*
 * Opens a small start window that asks for the data directory and, on START, checks it and hands
 * over to the NsMmm main menu. The constructor prefills the field with the directory saved in
 * .jnlogin.txt, or with a default when nothing is saved. That file lives in NSDATADIR, or else in
 * the user's home. START writes the field back to the file before checking, so it is prefilled
 * next time even if the check fails; CANCEL exits.
 */
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class NsLogin extends JFrame implements ActionListener {

    private String nshome;
    private String home;
    private String envfile;
    private JPanel panel;
    private JTextField dir;
    private JButton login;
    private JButton cancel;

    public NsLogin(int x, int y){
    //Default data directory
    String pathseparator = System.getProperty("file.separator");
    nshome = System.getProperty("user.dir", ".");
    String datadir = System.getenv("NSDATADIR");
    // Without NSDATADIR the default is a data directory beside the working directory, so
    // /opt/ns/bin gives /opt/ns/data; with no separator after the first character it stays null.
    if(datadir == null) {
        int i = nshome.lastIndexOf(pathseparator);
        if(i>0) {
        datadir = new StringBuffer().append(nshome.substring(0,i)).append(pathseparator).append("data").toString();
        }
    }
    home = System.getenv("NSDATADIR");
    if(home == null) {
        home = System.getProperty("user.home",".");
    }
    envfile = new StringBuffer().append(home).append(pathseparator).append(".jnlogin.txt").toString();
    //Last used data directory, falling back to the default
    String lastdir;
    try {
        FileReader frd = new FileReader(envfile);
        String line = new BufferedReader(frd).readLine();
        // A missing or empty file falls back to the default, but a blank first line gives an empty
        // string and so an empty field.
        lastdir = line == null ? null : line.trim();
        frd.close();
    }catch(IOException ioe) {
        lastdir = null;
    }
    if(lastdir == null) lastdir = datadir;

    setTitle("Welcome to Newstar");
    setDefaultCloseOperation(javax.swing.JFrame.EXIT_ON_CLOSE);
    java.awt.Container contentPane = getContentPane();

    panel = new JPanel();
    panel.setLayout(new GridLayout(2,1));
    contentPane.add(panel);

    JPanel p1 = new JPanel();
    JLabel l1 = new JLabel("Data directory :");
    p1.add(l1);
    dir = new JTextField(40);
    dir.setText(lastdir);
    p1.add(dir);
    panel.add(p1);

    JPanel p2 = new JPanel();
    login = new JButton("START");
    p2.add(login);
    login.addActionListener(this);
    cancel = new JButton("CANCEL");
    p2.add(cancel);
    cancel.addActionListener(this);
    panel.add(p2);

    setBounds(x,y,640,100);

    } //NsLogin


    public void actionPerformed(ActionEvent e) {
    Object src = e.getSource();

    String password = null;
    if(src == login) {
        try {
            FileOutputStream fos = new FileOutputStream(envfile);
            // The untrimmed field text replaces the file's contents, and write errors are ignored.
            String line = new StringBuffer().append(dir.getText()).append("\n").toString();
            fos.write(line.getBytes());
            fos.close();
        }catch(IOException ioe) { }

        String datadir = dir.getText().trim();
	String account = System.getProperty("user.name");
	String project = null;
        String url = null;

        NsLoginSv loginsv = new NsLoginSv();
	String msg = loginsv.check(account,datadir);
        // The status is a two-character code followed by the directory; a leading minus means
        // failure, and then this window stays open.
        datadir = msg.substring(2);

	if((msg.substring(0,1)).compareTo("-") == 0) {
            String mesg = new StringBuffer().append(datadir).append(" isn't found.").toString();
	    JOptionPane.showMessageDialog(this,mesg,"No directory",javax.swing.JOptionPane.ERROR_MESSAGE);
	    return;
	}

        // NsMmm's fitFrame already shows the frame; project, password and url stay null, so NsMmm
        // disables its PASSWD and FILE2 buttons.
        dispose();
        NsMmm mmm = new NsMmm(datadir,account,project,password,url);
	mmm.fitFrame(10,50);
        mmm.show();
    }
    else {
        System.exit(0);
    }

    } //actionPerformed


    public static void main(String args[]){
    NsLogin login = new NsLogin(200,200);
    login.show();
    }

}
