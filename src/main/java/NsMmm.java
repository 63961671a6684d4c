/*
 * Builds the main menu window from the file ../env/.nsmenu, relative to the working directory, and
 * opens a task for each button clicked. Each entry becomes a bold label (task TITLE) or a button
 * in a grid cell, and setMaxXY records the furthest edges so fitFrame can size the frame around
 * them. A click maps the button's label back to its task name. FILE and TASK reuse one window
 * each, a fixed list of names opens a new window of its own class, and any other name runs as a
 * separate Java process. The session values given to the constructor are passed on to each task.
 */
import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class NsMmm extends JFrame implements ActionListener {

    private JPanel panel;
    /**
     * Parallel arrays indexed by menu entry: taskname and name share an index, and only one of bt
     * or tlabel is set for it. A 125th entry throws ArrayIndexOutOfBoundsException.
     */
    private JButton bt[] = new JButton[124];
    private JLabel tlabel[] = new JLabel[124];
    private String taskname[] = new String[124];
    private String name[] = new String[124];
    /**
     * Right and bottom edges of the furthest component placed so far, starting at 0.
     */
    private int xmax,ymax;
    private String defaultdir;
    private String account;
    private String project;
    private String passwd;
    private String url;
    private NswFile filemgr = null;
    private NswTask taskmgr = null;


    public NsMmm(String dir, String account, String project, String passwd, String url) {

        defaultdir = dir;
        this.account = account;
        this.project = project;
        this.passwd = passwd;
        this.url = url;

    if(this.url != null) {
        this.setTitle(this.url);
    }
    else {
        this.setTitle("NEWSTAR");
    }

    setDefaultCloseOperation(javax.swing.JFrame.EXIT_ON_CLOSE);
    java.awt.Container contentPane = this.getContentPane();

    panel = new JPanel();
    // No layout manager, so the bounds set on each label and button are their exact positions.
    panel.setLayout(null);
    contentPane.add(panel, BorderLayout.CENTER);

    try {

        String pathseparator = System.getProperty("file.separator");
        FileReader mmmfile = new FileReader(new StringBuffer().append("..").append(pathseparator).append("env").append(pathseparator).append(".nsmenu").toString());
        BufferedReader br = new BufferedReader(mmmfile);
        String str;
	int i = 0;
        int x,y;
        while((str = br.readLine()) != null) {
	// Blank lines and lines starting with # are skipped. An entry reads as task, column, row and
	// quoted label; BASE 2 3 "Baselines" gives task BASE at column 2, row 3, labelled Baselines.
	if((str.length()) != 0 && !((str.substring(0,1)).equals("#"))) {
            taskname[i] = str.substring(0,str.indexOf(" "));
            str = str.substring(str.indexOf(" ") + 1).trim();
            x = Integer.parseInt(str.substring(0,str.indexOf(" ")));
            str = str.substring(str.indexOf(" ") + 1).trim();
            y = Integer.parseInt(str.substring(0,str.indexOf(" ")));
            str = str.substring(str.indexOf(" ") + 1).trim();
            // Drops the first and last characters whatever they are, so the label needs one quote
            // on each side; it may contain spaces since it comes last.
            name[i] = str.substring(1,str.length() - 1);
            if(taskname[i].equals("TITLE")) {
		tlabel[i] = new JLabel(name[i]);
                // Cells are 126 by 28 pixels, offset 6 and 3: column 1 starts at x=6, column 2 at
                // 132, row 1 at y=3, row 2 at 31. Labels are 8 pixels wider than buttons.
                tlabel[i].setBounds(120 * (x-1) + 6 * x,25 * (y-1) + 3 * y,128,25);
                tlabel[i].setFont(new java.awt.Font(java.awt.Font.DIALOG,java.awt.Font.BOLD,11));
                panel.add(tlabel[i]);
                setMaxXY(tlabel[i].getX(),tlabel[i].getY(),tlabel[i].getHeight(),tlabel[i].getWidth());
            }
            else {
		bt[i] = new JButton(name[i]);
                bt[i].setBounds(120 * (x-1) + 6 * x,25 * (y-1) + 3 * y,120,25);
                bt[i].setFont(new java.awt.Font(java.awt.Font.DIALOG,java.awt.Font.BOLD,11));
                panel.add(bt[i]);
                setMaxXY(bt[i].getX(),bt[i].getY(),bt[i].getHeight(),bt[i].getWidth());
                bt[i].addActionListener(this);
                // Without a url the PASSWD and FILE2 buttons are shown but disabled.
                if(taskname[i].equals("PASSWD") && this.url == null) {
                    bt[i].setEnabled(false);
                }
                if(taskname[i].equals("FILE2") && this.url == null) {
                    bt[i].setEnabled(false);
                }
            }
            i++;
	} //if(str)
	} //while

	mmmfile.close();

	}catch(IOException e) {
	// A missing file leaves the menu empty and only prints the error. A bad number throws
	// NumberFormatException and a line missing a space throws StringIndexOutOfBoundsException, and
	// this handler catches neither.
	System.out.println(e);
	}

} //NsMmm

/**
 * Only ever grows the extents, so components may be added in any order; the parameters take height
 * before width.
 */
public void setMaxXY(int x, int y, int height, int width) {
    if(x + width > xmax) xmax = x + width;
    if(y + height > ymax) ymax = y + height;
}

public void fitFrame(int x, int y) {
    // Pads the extents by 15 and 35 pixels, so an empty menu gives a 15 by 35 frame; it also shows
    // the frame.
    setBounds(x,y,xmax + 15,ymax + 35);
    show();
}

public void actionPerformed(ActionEvent e) {
    Object src = e.getSource();
    int i = 0;
    // Takes the first entry whose label equals the clicked button's text, so labels must be unique
    // across all entries, TITLE ones included. The cast holds because only buttons get this
    // listener.
    for(i = 0; i < taskname.length; i++) {
        JButton b = (JButton)src;
        String str = b.getText();
        if(str.equals(name[i])) break;
    }

    if(taskname[i].equals("FILE")) {
        // Created on the first click; later clicks reload and redisplay its list and restore it
        // from minimized before showing it again.
        if(filemgr == null) {
            filemgr = new NswFile(defaultdir,account,project,passwd,url,200,200);
            filemgr.show();
        }
        else {
            filemgr.getList();
            filemgr.displayList();
            filemgr.setState(javax.swing.JFrame.NORMAL);
            filemgr.show();
        }
        return;
    }

    else if(taskname[i].equals("TASK")) {
        if(taskmgr == null) {
            // Unlike the file window, this one gets no data directory.
            taskmgr = new NswTask(account,project,passwd,url,200,200);
            taskmgr.show();
        }
        else {
            taskmgr.getList();
            taskmgr.displayList();
            taskmgr.setState(javax.swing.JFrame.NORMAL);
            taskmgr.show();
        }
        return;
    }

    if(taskname[i].equals("FLAG3")) {
        // Each listed task opens a new window on every click and calls its fitFrame with 100,50;
        // no reference to it is kept here.
        NswFLAG3 flag3 = new NswFLAG3(defaultdir,account,project,passwd,url);
	flag3.fitFrame(100,50);
    }

    else if(taskname[i].equals("INTG2")) {
        NswINTG2 intg2 = new NswINTG2(defaultdir,account,project,passwd,url);
        intg2.fitFrame(100,50);
    }

    else if(taskname[i].equals("LING2")) {
        NswLING2 ling2 = new NswLING2(defaultdir,account,project,passwd,url);
        ling2.fitFrame(100,50);
    }

    else if(taskname[i].equals("SPDSP")) {
        NswSPDSP spdsp = new NswSPDSP(defaultdir,account,project,passwd,url);
        spdsp.fitFrame(100,50);
    }

    else if(taskname[i].equals("BASE")) {
        NswBASE base = new NswBASE(defaultdir,account,project,passwd,url);
        base.fitFrame(100,50);
    }

    else if(taskname[i].equals("SMTHG")) {
        NswSMTHG smthg = new NswSMTHG(defaultdir,account,project,passwd,url);
        smthg.fitFrame(100,50);
    }

    else if(taskname[i].equals("GAUSF")) {
        NswGAUSF gausf = new NswGAUSF(defaultdir,account,project,passwd,url);
        gausf.fitFrame(100,50);
    }

    else if(taskname[i].equals("PMAP")) {
        NswPMAP pmap = new NswPMAP(defaultdir,account,project,passwd,url);
        pmap.fitFrame(100,50);
    }

    else if(taskname[i].equals("MAP1")) {
        NswMAP1 map1 = new NswMAP1(defaultdir,account,project,passwd,url);
        map1.fitFrame(100,50);
    }

    else if(taskname[i].equals("PVMAP")) {
        NswPVMAP pvmap = new NswPVMAP(defaultdir,account,project,passwd,url);
        pvmap.fitFrame(100,50);
    }

    else if(taskname[i].equals("ATSUM")) {
        NswATSUM atsum = new NswATSUM(defaultdir,account,project,passwd,url);
        atsum.fitFrame(100,50);
    }

    else if(taskname[i].equals("COPYB")) {
        NswCOPYB copyb = new NswCOPYB(defaultdir,account,project,passwd,url);
        copyb.fitFrame(100,50);
    }

    else if(taskname[i].equals("FITSP")) {
        NswFITSP fitsp = new NswFITSP(defaultdir,account,project,passwd,url);
        fitsp.fitFrame(100,50);
    }

    else if(taskname[i].equals("SELCT")) {
        NswSELCT selct = new NswSELCT(defaultdir,account,project,passwd,url);
        selct.fitFrame(100,50);
    }

    else if(taskname[i].equals("CALC1")) {
        NswCALC1 calc1 = new NswCALC1(defaultdir,account,project,passwd,url);
        calc1.fitFrame(100,50);
    }

    else if(taskname[i].equals("GBASE")) {
        NswGBASE gbase = new NswGBASE(defaultdir,account,project,passwd,url);
        gbase.fitFrame(100,50);
    }

    else if(taskname[i].equals("GCONV")) {
        NswGCONV gconv = new NswGCONV(defaultdir,account,project,passwd,url);
        gconv.fitFrame(100,50);
    }

    else if(taskname[i].equals("GCOPY")) {
        NswGCOPY gcopy = new NswGCOPY(defaultdir,account,project,passwd,url);
        gcopy.fitFrame(100,50);
    }

    else if(taskname[i].equals("GSORT")) {
        NswGSORT gsort = new NswGSORT(defaultdir,account,project,passwd,url);
        gsort.fitFrame(100,50);
    }

    else if(taskname[i].equals("GSCAL")) {
        NswGSCAL gscal = new NswGSCAL(defaultdir,account,project,passwd,url);
        gscal.fitFrame(100,50);
    }

    else if(taskname[i].equals("GPMAP")) {
        NswGPMAP gpmap = new NswGPMAP(defaultdir,account,project,passwd,url);
        gpmap.fitFrame(100,50);
    }

    else if(taskname[i].equals("HEADR")) {
        NswHEADR headr = new NswHEADR(defaultdir,account,project,passwd,url);
        headr.fitFrame(100,50);
    }

    else if(taskname[i].equals("BADCH")) {
        NswBADCH badch = new NswBADCH(defaultdir,account,project,passwd,url);
        badch.fitFrame(100,50);
    }

    else if(taskname[i].equals("CHOUT")) {
        NswCHOUT chout = new NswCHOUT(defaultdir,account,project,passwd,url);
        chout.fitFrame(100,50);
    }

    else if(taskname[i].equals("FOLD2")) {
        NswFOLD2 fold2 = new NswFOLD2(defaultdir,account,project,passwd,url);
        fold2.fitFrame(100,50);
    }

    else if(taskname[i].equals("AT")) {
        NswAT at = new NswAT(defaultdir,account,project,passwd,url);
        at.fitFrame(100,50);
    }

    else if(taskname[i].equals("BPOS3")) {
        NswBPOS3 bpos3 = new NswBPOS3(defaultdir,account,project,passwd,url);
        bpos3.fitFrame(100,50);
    }

    else if(taskname[i].equals("GCHK")) {
        NswGCHK gchk = new NswGCHK(defaultdir,account,project,passwd,url);
        gchk.fitFrame(100,50);
    }

    else if(taskname[i].equals("SPFIT")) {
        NswSPFIT spfit = new NswSPFIT(defaultdir,account,project,passwd,url);
        spfit.fitFrame(100,50);
    }

    else {
    // Unlisted tasks run as a separate JVM process writing to this one's output, and a null
    // project, passwd or url is passed as the text "null".
    try { new ProcessBuilder("java", "Nsw" + taskname[i], String.valueOf(defaultdir), String.valueOf(account), String.valueOf(project), String.valueOf(passwd), String.valueOf(url)).inheritIO().start();
    } catch(Exception ve) {
       // Reached when the process cannot start, for example when java is not found; once started,
       // the child (NswABC for a task named ABC) runs on its own and is not waited for.
       System.out.println("Task cannot start.");
    }
    }

} //actionPerformed

    public static void main(String args[]) {
        String defaultdir;
        String url;
        // Two or more arguments give the data directory and url, and any further ones are ignored.
        // With fewer, a single argument is ignored too, and the default is a data directory beside
        // the working directory, or the relative name data when there is no separator after the
        // first character.
        if(args.length > 1) {
            defaultdir = args[0];
            url = args[1];
        }
        else {
            defaultdir = "data";
            String pathseparator = System.getProperty("file.separator");
            String datadir = System.getProperty("user.dir", ".");
            int i = datadir.lastIndexOf(pathseparator);
            if(i>0) {
            defaultdir = new StringBuffer().append(datadir.substring(0,i)).append(pathseparator).append("data").toString();
            }
            url = null;
        }
        String account = System.getProperty("user.name");
	// No project or password, and the null url keeps the title NEWSTAR and disables PASSWD and
	// FILE2.
	String project = null;
	String passwd = null;
        NsMmm mmm = new NsMmm(defaultdir,account,project,passwd,url);
	mmm.fitFrame(10,50);
        mmm.show();

    }

} //NsMmm.java
