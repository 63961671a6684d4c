/*
 * Shows a file list fetched from an NsTask in a Swing window, with a message pane above it and
 * menus that search that pane or act on the selected files. getList loads the rows into ftable,
 * and displayList sorts them through the findex map and fills the JList. Every action reads the
 * file a row stands for through findex, so getList and displayList run again after each change.
 * Saving runs on an NswFileSave thread that copies the selected files into a chosen local
 * directory. It shares stopsaveflag with the Stop menu item and with its own error paths.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.ButtonGroup;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class NswFile extends NsWinParameters implements
   ListSelectionListener, ActionListener {

   /**
    * Starting capacity of findex; displayList replaces the array when the list holds more rows
    * than this.
    */
   private int NFILE = 3000;
   private int [] findex = new int [NFILE];
   /**
    * One row per file, as returned by ptask.getFlist. Columns 0 to 3 are passed everywhere as
    * name, class, sequence and type, and column 4 is the key for the time sorts. Columns 0 to 5
    * make up the displayed line.
    */
   private String [][] ftable;
   private JList list;
   private JScrollPane sc;
   private int pixcol,pixrow;
   private JMenu msgm;
   private JMenu delm;
   private JMenu updm;
   private JMenu sortm;
   private JMenu headm;
   private JMenu renm;
   private JMenu savem;
   private JMenu slistm;
   private JMenuItem search;
   private JMenuItem search2;
   private JMenuItem selectall;
   private JMenuItem deltxtall;
   private JMenuItem del;
   private JMenuItem upd;
   private JMenuItem byname;
   private JMenuItem byclass;
   private JMenuItem bytime;
   private JMenuItem bytimerv;
   private JMenuItem bytype;
   private JMenuItem head1;
   private JMenuItem head2;
   private JMenuItem ren;
   private JMenuItem dup;
   private JMenuItem save;
   private JMenuItem stopsave;
   private JMenuItem sl1;
   private JMenuItem sl2;
   private JMenuItem sl3;
   private JMenuItem sl4;
   private String message;
   private String readmsg;
   private String restmsg;
   private String searchtxt;
   private String url;
   private String dir;
   /**
    * Offset in msg of the last match, so that "Search again" can turn a position in restmsg back
    * into a position in the whole text.
    */
   private int matchstart;
   private int nfile;
   private NsTask ptask;
   /**
    * Handle to the outer window, used by NswFileSave to write progress to the message pane.
    */
   private NswFile win = this;
   private NswFileSave savethread;
   private String localdir;
   /**
    * Set to 1 by the Stop menu item on the event thread, or by saveFile on any failure, and polled
    * by the save thread. Volatile so the save thread sees the change.
    */
   private volatile int stopsaveflag;

   public NswFile(String dir,
                  String account,
                  String project,
                  String passwd,
                  String url,
                  int x,int y) {

     super();
     this.url = url;
     dir = this.dir = dir;

     setDefaultCloseOperation(DISPOSE_ON_CLOSE);

     // The directory is passed with a trailing "/" added.
     ptask = new NsTask(0,this,dir+"/",account,project,passwd,url);
     // A zero from check returns before the menu bar and list are built, so the window then has no
     // controls.
     if (ptask.check() == 0) {
        System.out.println("Error to instance Nstask"); return;
     }
     Container contentPane = getContentPane();

     JMenuBar mb = new JMenuBar();
     setJMenuBar( mb ); 
                                                                               
     msgm = new JMenu( "Message", true );
     mb.add( msgm );
                                                                               
     search = new JMenuItem( "Search text" );
     search.addActionListener(this);
     msgm.add( search );
                                                                               
     search2 = new JMenuItem( "Search again" );
     search2.addActionListener(this);
     msgm.add( search2 );
                                                                               
     selectall = new JMenuItem( "Select all text" );
     selectall.addActionListener(this);
     msgm.add( selectall );
                                                                               
     deltxtall = new JMenuItem( "Delete all text" );
     deltxtall.addActionListener(this);
     msgm.add( deltxtall );
                                                                               
     updm = new JMenu( "Update", true );
     mb.add( updm );
                                                                               
     upd = new JMenuItem( "Update the list" );
     updm.add( upd );
     upd.addActionListener(this);
                                                                               
     delm = new JMenu( "Delete", true );
     mb.add( delm );
                                                                               
     del = new JMenuItem( "Delete ..." );
     delm.add( del );
     del.addActionListener(this);
                                                                               
     JMenuItem cancel = new JMenuItem( "Cancel" );
     delm.add( cancel );
                                                                               
     sortm = new JMenu( "Sort", true );
     mb.add( sortm );

     // Makes the five sort items mutually exclusive; displayList reads whichever one is selected
     // to choose its sort key.
     ButtonGroup group = new ButtonGroup();

     byname = new JRadioButtonMenuItem( "by name" );
     byname.setSelected(true);
     byname.addActionListener(this);
     sortm.add( byname );
     group.add(byname);

     byclass = new JRadioButtonMenuItem( "by class" );
     byclass.addActionListener(this);
     sortm.add( byclass );
     group.add(byclass);

     bytime = new JRadioButtonMenuItem( "by time" );
     bytime.addActionListener(this);
     sortm.add( bytime );
     group.add(bytime);

     bytimerv = new JRadioButtonMenuItem( "by time(reverse)" );
     bytimerv.addActionListener(this);
     sortm.add( bytimerv );
     group.add(bytimerv);

     bytype = new JRadioButtonMenuItem( "by type" );
     bytype.addActionListener(this);
     sortm.add( bytype );
     group.add(bytype);

     renm = new JMenu( "Rename", true );
     mb.add( renm );

     ren = new JMenuItem( "Rename ..." );
     renm.add( ren );
     ren.addActionListener(this);

     dup = new JMenuItem( "Duplicate ..." );
     renm.add( dup );
     dup.addActionListener(this);

     headm = new JMenu( "Header", true );
     mb.add( headm );
                                                                               
     head1 = new JMenuItem( "Display header to new window" );
     headm.add( head1 );
     head1.addActionListener(this);
                                                                               
     head2 = new JMenuItem( "Display header to message window" );
     headm.add( head2 );
     head2.addActionListener(this);


     savem = new JMenu( "Save", true );
     mb.add( savem );

     save = new JMenuItem( "Save data to local disk ..." );
     savem.add( save );
     save.addActionListener(this);

     stopsave = new JMenuItem( "Stop saving process" );
     savem.add( stopsave );
     // Enabled only while NswFileSave runs.
     stopsave.addActionListener(this); stopsave.setEnabled(false);

     // Stays disabled unless the selection holds at least one file whose type starts with "nsm";
     // valueChanged and the save thread check this.
     slistm = new JMenu( "SP#", true );
     mb.add( slistm );

     sl1 = new JMenuItem( "Obj/A/D/dA/dD/Date/Time/Ary" );
     slistm.add( sl1 );
     sl1.addActionListener(this);

     sl2 = new JMenuItem( "Obj/dA/dD/Freq/rms/Date/Ary" );
     slistm.add( sl2 );
     sl2.addActionListener(this);

     sl3 = new JMenuItem( "Obj/GL/GB/dGL/dGB/Date/Time/Ary" );
     slistm.add( sl3 );
     sl3.addActionListener(this);

     sl4 = new JMenuItem( "Obj/dGL/dGB/Freq/rms/Date/Ary" );
     slistm.add( sl4 );
     sl4.addActionListener(this);

     makeMessageWindow();

     // msg and scmsg belong to the message window built by makeMessageWindow just above.
     msg.setRows(5);

     list = new JList();
     sc = new JScrollPane(list);                                               
     Font ftxt = new Font("Monospaced",Font.PLAIN,14);
     list.setFont(ftxt);
     list.addListSelectionListener(this);

     contentPane.add(sc, BorderLayout.CENTER);

     // The split pane takes the centre slot, with the message pane on top and the list scroll pane
     // below, so the earlier add of sc is superseded.
     splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT,scmsg,sc);
     splitPane.setDividerSize(1);
     splitPane.setDividerLocation(100);
     contentPane.add(splitPane);

     setBounds(x, y, 530, 384); 

     // getList must run first, because displayList sizes and sorts from nfile and ftable.
     getList(); displayList();
   }

   public void actionPerformed(ActionEvent ae) {

     Object d = ae.getSource();

     if (d == this.search) {
        // Cancelling the dialog returns null, and the failure that follows on the next line is
        // absorbed by the empty catch below, so nothing happens.
        searchtxt = JOptionPane.showInputDialog("Find:");
        try {
           int j,k;
           matchstart = 0;
           k = searchtxt.length();
           message = msg.getText();

           // A brute-force scan that compares each k-length window. For example, "bc" in "abcabc"
           // stops at j=1. With no match, j finishes at length-k+1.
           for (j=0;j<=message.length()-k;j++) {
              readmsg = message.substring(j,k+j);
              if (readmsg.equals(searchtxt)) break;
           }
           try {
              // restmsg keeps the text after the match for "Search again"; when nothing matched the
              // exception empties it.
              restmsg = message.substring(j+k);
           }
           catch (IndexOutOfBoundsException iof) {
              restmsg = "";
           }
           // Also true when the search text is longer than the message, because the loop never
           // runs and j stays 0.
           if (j > message.length()-k) {
              String notfound = "Not found '"+searchtxt+"'.";
              JOptionPane.showMessageDialog(null, notfound);
           }
           else {
              matchstart=j; msg.select(j,k+j);
           }
        }
        catch (Exception e) {}
     }

     else if (d == this.search2) {
        try {
           int j,k;
           k = searchtxt.length();
           // Continues in the text after the previous match rather than in msg, so edits made to
           // msg in between are not seen.
           message = restmsg;
     
           for (j=0;j<=message.length()-k;j++) {
              readmsg = message.substring(j,k+j);
              if (readmsg.equals(searchtxt)) break;
           }
           try {
              restmsg = message.substring(j+k);
           }
           catch (IndexOutOfBoundsException eof) {
              System.out.println("");
              restmsg = "";
           }
           if (j > message.length()-k) {
              JOptionPane.showMessageDialog(null,
                          "Reached the end of message.");
           }
           else {
              // restmsg starts right after the old match, so the absolute offset is the old offset
              // plus k plus j. For "bc" in "abcabc": the first match is at 1, restmsg is "abc"
              // with j=1, and 1+1+2=4 selects the second "bc".
              matchstart += j+k; msg.select(matchstart,k+matchstart);
           }
        }
        catch (Exception e) {}
     }
     else if (d == this.selectall) {
        msg.selectAll();
     }
     else if (d == this.deltxtall) {
        msg.setText("");
     }
     else if (d == this.del) {

        int r,ii;
        // Counts the selected rows only to word the confirmation. The Delete menu is disabled
        // while nothing is selected.
        r=0;
        for (ii=0;ii<nfile;ii++) {
           if (list.isSelectedIndex(ii)) r++;
        }

        // r is reused to hold the dialog's answer.
        if (r == 1) r = JOptionPane.showConfirmDialog
          (this, "Are you delete this file ?","Confirm",
            JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE,null);
        else r = JOptionPane.showConfirmDialog
          (this, "Are you delete these "+r+" files ?","Confirm",
            JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE,null);

        if (r == JOptionPane.YES_OPTION) {

           for (ii=0;ii<nfile;ii++) {
              if (list.isSelectedIndex(ii)) {
                 // Sends the four untrimmed columns, space-separated, for each selected row.
                 ptask.util("DELFIL",ftable[findex[ii]][0]+" "+
                                     ftable[findex[ii]][1]+" "+
                                     ftable[findex[ii]][2]+" "+
                                     ftable[findex[ii]][3]);
              }
           }
           // Reloads from ptask so the deleted rows disappear and findex matches the new table.
           getList(); displayList();
        }
     }
     else if (d == this.upd) {
        getList(); displayList();
     }
     else if (d == this.byname) {
        // Each sort choice only rebuilds the display from the current ftable, without fetching
        // again.
        displayList();
     }
     else if (d == this.byclass) {
        displayList();
     }
     else if (d == this.bytime) {
        displayList();
     }
     else if (d == this.bytimerv) {
        displayList();
     }
     else if (d == this.bytype) {
        displayList();
     }
     else if (d == this.ren) {
        int i;
        for (i=0;i<nfile;i++) {
           if (list.isSelectedIndex(i)) {
              // Opens one prompt per selected file. The list is reloaded once, after all of them.
              rename(ftable[findex[i]][0], ftable[findex[i]][1],
                     ftable[findex[i]][2], ftable[findex[i]][3]);
           }
        }
        getList(); displayList();
     }
     else if (d == this.dup) {
        int i;
        for (i=0;i<nfile;i++) {
           if (list.isSelectedIndex(i)) {
              duplicate(ftable[findex[i]][0], ftable[findex[i]][1],
                        ftable[findex[i]][2], ftable[findex[i]][3]);
           }
        }
        getList(); displayList();
     }
     else if (d == this.head1) {

        int i,ii;
        String message;
        NsLll llwin;

        i=0;
        for (ii=0;ii<nfile;ii++) {
           if (list.isSelectedIndex(ii)) {
              i++;

              message = ptask.util("HEDFIL",ftable[findex[ii]][0]+" "+
                                            ftable[findex[ii]][1]+" "+
                                            ftable[findex[ii]][2]+" "+
                                            ftable[findex[ii]][3]);
              // Each header window is shifted 10 pixels further than the previous one so they
              // don't stack exactly.
              llwin = new NsLll(200+i*10, 200+i*10);
              llwin.setMessage(message);
              llwin.setTitle(ftable[findex[ii]][0].trim()+"."+
                             ftable[findex[ii]][1].trim()+"."+
                             ftable[findex[ii]][2].trim()+"."+
                             ftable[findex[ii]][3].trim());
              llwin.show();
              // Deselecting each processed row leaves selected only the rows not yet shown.
              list.removeSelectionInterval(ii,ii);
           }

        }
     }
     else if (d == this.head2) {

        int i;
        String message;
        for (i=0;i<nfile;i++) {
           if (list.isSelectedIndex(i)) {

              message = ptask.util("HEDFIL",ftable[findex[i]][0]+" "+
                                            ftable[findex[i]][1]+" "+
                                            ftable[findex[i]][2]+" "+
                                            ftable[findex[i]][3]);
              // The header text goes to the message pane above the list instead of a new window.
              setMessage(message);
              list.removeSelectionInterval(i,i);
           }
        }
     }
     else if (d == this.save) {

        JFileChooser fc = new JFileChooser();
        fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        fc.setDialogTitle("Choose directory");
        // Only directories can be chosen, and the thread starts only if one is approved.
        int ii = fc.showOpenDialog(this);
        if (ii == JFileChooser.APPROVE_OPTION) {

           // localdir must be set before the thread starts, because saveFile builds every target
           // path from it.
           localdir = fc.getSelectedFile().getPath();

           savethread = new NswFileSave();
           savethread.start();

        }
     }
     else if (d == this.stopsave) {

        // The save thread checks this between files and saveFile checks it between records, so
        // stopping takes effect at the next record.
        stopsaveflag = 1;
     }
     else if ((d == this.sl1)||
              (d == this.sl2)||
              (d == this.sl3)||
              (d == this.sl4)) {

        int i,ii;
        String message;
        // The number 1 to 4 matches sl1 to sl4 and is appended to the SPLST request.
        int listtype = 0;
        if (d == this.sl1) listtype=1;
        if (d == this.sl2) listtype=2;
        if (d == this.sl3) listtype=3;
        if (d == this.sl4) listtype=4;

        i=0;
        for (ii = 0;ii<nfile;ii++) {
           // Rows whose type does not start with "nsm" are skipped and stay selected.
           if ((list.isSelectedIndex(ii))&&
               (ftable[findex[ii]][3]
                    .substring(0,3).compareTo("nsm")==0)) {
              i++;
              message = ptask.util("SPLST",ftable[findex[ii]][0]+" "+
                                           ftable[findex[ii]][1]+" "+
                                           ftable[findex[ii]][2]+" "+
                                           ftable[findex[ii]][3]+" "+
                                           listtype);
              NsLll llwin = new NsLll(200+i*10, 200+i*10);
              llwin.setMessage(message);
              llwin.show();
              list.removeSelectionInterval(ii,ii);
           }
        }

     }
   }

   public void valueChanged(ListSelectionEvent lse) {

     // Delete, Rename, Header and Save follow whether anything is selected. SP# needs an "nsm"
     // type among the selected rows.
     boolean enabled = !list.isSelectionEmpty();
     delm.setEnabled(enabled); renm.setEnabled(enabled);
     headm.setEnabled(enabled); savem.setEnabled(enabled);
     enabled = false;
     int ii;

     for (ii = 0;ii<nfile;ii++) {
        if ((list.isSelectedIndex(ii))&&
            (ftable[findex[ii]][3]
                 .substring(0,3).compareTo("nsm")==0)) {
           enabled = true; break;
        }
     }
     slistm.setEnabled(enabled);
   }

   public void displayList() {

      String [] listdata = new String [nfile];
      String mes;
      int a,b,j,k,ii,jj;

      // k is the ftable column used as the sort key. A negative value marks the reverse time sort,
      // whose column is -k.
      if (byname.isSelected()) { mes="sort by name"; k=0;}
      else 
      if (byclass.isSelected()) { mes="sort by class"; k=1;}
      else 
      if (bytime.isSelected()) {  mes="sort by time"; k=4;}
      else
      if (bytimerv.isSelected()) {  mes="sort by time(reverse)"; k=-4;}
      else {
         mes="sort by type"; k=3;
      }

      // Longer directory paths show only their last 30 characters, behind "...".
      int len = dir.length();
      if (len > 30) {
         setTitle("..."+dir.substring(len-30)+":"+mes);
      }
      else {
         setTitle(dir+":"+mes);
      }

      // findex maps a displayed row to its ftable row; every menu action reads ftable through it,
      // so it must be rebuilt whenever ftable or the sort changes. It holds NFILE slots, or one a
      // file when more are listed.
      if (nfile > findex.length) findex = new int [nfile];
      // Resets findex to table order before each sort, so the result depends only on ftable and
      // the chosen key.
      for (ii=0;ii<nfile;ii++) {
         findex[ii]=ii;
      }

      // The secondary key is the class column when sorting by name, and the name column otherwise.
      if (k == 0) j=1; else j=0;

      // Selection sort on findex. Each pass finds the row that belongs at position a and swaps its
      // index into place. Keys are the two columns joined and compared as strings.
      for (a=0;a<nfile;a++) {
         ii=a;
         for (b=a;b<nfile;b++) {
             if (k >= 0) {
                String s1 = ftable[findex[ii]][k]+
                                             ftable[findex[ii]][j];
                String s2 = ftable[findex[b]][k]+
                                             ftable[findex[b]][j];
                // Ascending order. Because ties move ii forward, the last of several equal keys is
                // the one picked.
                if (s1.compareTo(s2) >= 0) ii=b;
             }
             else {
                // The comparison is mirrored, so each pass picks the largest key. With times
                // "10","30","20", the first pass picks "30", giving 30,10,20.
                String s1 = ftable[findex[b]][-k]+
                                       ftable[findex[b]][j];
                String s2 = ftable[findex[ii]][-k]+
                                       ftable[findex[ii]][j];
                if (s1.compareTo(s2) >= 0) ii=b;
             }
         }
         if (ii != a) {
            jj = findex[ii]; findex[ii]=findex[a]; findex[a]=jj;
         }
      }
      // The displayed line is columns 0 to 5 joined by single spaces, in sorted order.
      for (ii=0;ii<nfile;ii++) {
         listdata[ii] = ftable[findex[ii]][0]+" "+
                        ftable[findex[ii]][1]+" "+
                        ftable[findex[ii]][2]+" "+
                        ftable[findex[ii]][3]+" "+
                        ftable[findex[ii]][4]+" "+
                        ftable[findex[ii]][5];
      }
      list.setListData(listdata);

      // The new list data comes without a selection, so these menus wait for valueChanged to
      // enable them again.
      delm.setEnabled(false); renm.setEnabled(false);
      headm.setEnabled(false); savem.setEnabled(false);
      slistm.setEnabled(false);
   }
   public void getList() {
      // A null reply from getFlist is treated as an empty list.
      ftable=ptask.getFlist();
      if (ftable == null) nfile=0; else nfile=ftable.length;
   }

   public void rename(String name, String fileclass, String seq, String type) {

      // The first three fields are trimmed for the prompt and the request; type keeps its original
      // form.
      name=name.trim(); fileclass=fileclass.trim(); seq=seq.trim();
      String mes,res;

      // For types starting with "nsm", the prompt and its default leave out the sequence number.
      if (type.substring(0,3).compareTo("nsm")==0) {
         mes=name+"."+fileclass+" to";
         res= (String)JOptionPane.showInputDialog
                 (this,mes,"Rename",
                   JOptionPane.PLAIN_MESSAGE,null,null,name+"."+fileclass);
      }
      else {
         mes=name+"."+fileclass+"."+seq+" to";
         res= (String)JOptionPane.showInputDialog
                 (this,mes,"Rename",
                   JOptionPane.PLAIN_MESSAGE,null,null,name+"."+fileclass+"."+seq);
      }
      // Cancelling the prompt sends nothing.
      if (res == null) return;

      // type is passed untrimmed, as it came from ftable.
      ptask.util("RENFIL",name+" "+fileclass+" "+seq+" "+type+" "+res);

   }
   public void duplicate(String name, String fileclass, String seq, String type) { 

      name=name.trim(); fileclass=fileclass.trim(); seq=seq.trim();
      String mes,res;

      // Same prompt layout as rename; only the title and the request name differ.
      if (type.substring(0,3).compareTo("nsm")==0) {
         mes=name+"."+fileclass+" to";
         res= (String)JOptionPane.showInputDialog
                 (this,mes,"Copy",
                   JOptionPane.PLAIN_MESSAGE,null,null,name+"."+fileclass);
      }
      else {
         mes=name+"."+fileclass+"."+seq+" to";
         res= (String)JOptionPane.showInputDialog
                 (this,mes,"Copy",
                   JOptionPane.PLAIN_MESSAGE,null,null,name+"."+fileclass+"."+seq);
      }
      if (res == null) return;

      // Unlike rename, the type is passed as received, and fileclass and seq are already trimmed.
      ptask.util("DUPFIL",name+" "+fileclass+" "+seq+" "+type+" "+res);

   }

   /**
    * Background saver that lets the window stay responsive during long copies. While it runs,
    * every menu except Save's Stop item is disabled, and the list is disabled too.
    */
   class NswFileSave extends Thread {

      public void run() {
           int i;
           // Clears any earlier stop request before the first file.
           stopsaveflag = 0;
           list.setEnabled(false);
           updm.setEnabled(false);
           sortm.setEnabled(false);
           delm.setEnabled(false); renm.setEnabled(false);
           // The Save menu stays enabled so that its Stop item can be reached, while the Save item
           // itself is turned off.
           headm.setEnabled(false); savem.setEnabled(true);
           save.setEnabled(false); slistm.setEnabled(false);
           stopsave.setEnabled(true);

           for (i=0;i<nfile;i++) {

              if (list.isSelectedIndex(i)) {
                 saveFile(ftable[findex[i]][0],
                          ftable[findex[i]][1],
                          ftable[findex[i]][2],
                          ftable[findex[i]][3]);
                 // Each saved row is deselected, so after a stop only the unsaved rows remain
                 // selected.
                 list.removeSelectionInterval(i,i);
              }

              // Checked after each row, so a stop request or an error in saveFile ends the run
              // after the current file.
              if (stopsaveflag == 1) break;
           }
           stopsaveflag = 0;
           list.setEnabled(true);
           updm.setEnabled(true);
           sortm.setEnabled(true);
           // Restores the same enabled states that valueChanged would compute for the current
           // selection.
           boolean enabled = !list.isSelectionEmpty();
           delm.setEnabled(enabled); renm.setEnabled(enabled);
           headm.setEnabled(enabled); savem.setEnabled(enabled);
           save.setEnabled(true); stopsave.setEnabled(false);
      
           i=0;
           for (int ii = 0;ii<nfile;ii++) {
              if ((list.isSelectedIndex(ii))&&
                  (ftable[findex[ii]][3]
                        .substring(0,3).compareTo("nsm")==0)) {
                 i=1; break;
              }
           }
           slistm.setEnabled((i == 1));
      }

      /**
       * True only when the path's canonical parent is the canonical localdir. For example, a name
       * "../x" makes the parent the directory above localdir, so it is rejected.
       */
      private boolean isInLocalDir(String path) throws IOException {
         File base = new File(localdir.trim()).getCanonicalFile();
         File parent = new File(path).getCanonicalFile().getParentFile();
         return base.equals(parent);
      }

      /** Copies one remote file (plus its flag file for nqm data) into localdir. */
      public void saveFile(String name, String fileclass, String seq, String type) {

         // The local name is the four trimmed fields joined by dots inside localdir.
         String localfile=localdir.trim()
                          +System.getProperty("file.separator")
                          +name.trim()+"."
                          +fileclass.trim()+"."
                          +seq.trim()+"."
                          +type.trim();

         win.setMessage(name.trim()+"."+fileclass.trim()+"."+
                        seq.trim()+"."+type);

         FileOutputStream out = null;
         try {
           // Any failure here sets stopsaveflag, so the remaining selected files are not
           // attempted.
           if (!isInLocalDir(localfile)) {
              win.setMessage(": Invalid file name\n");
              stopsaveflag=1; return;
           }
           // An existing local file is never overwritten; it stops the run.
           if ((new File(localfile)).exists()) {
              win.setMessage(": Already exists on the local disk\n");
              stopsaveflag=1; return;
           }
           String attr;
           int recl;
           int nrec;
           attr = ptask.util("ATTFIL",name+" "+fileclass+" "+seq+" "+type);
           // The ATTFIL reply is read as "recl,nrec"; a reply without a comma or with non-numeric
           // parts counts as 0,0, an unknown file.
           try {
              recl=Integer.parseInt
                   (attr.substring(0,attr.indexOf(",")).trim());
              nrec=Integer.parseInt
                   (attr.substring(attr.indexOf(",") + 1).trim());
           }
           catch (RuntimeException re) {
              recl=0; nrec=0;
           }

           // Also catches the 0,0 fallback from a reply that could not be parsed.
           if ((recl<=0)||(nrec<=0)) {
              win.setMessage(": Unknown file or Permission denied\n");
              stopsaveflag=1; return;
           }
           byte [] tdata = new byte[recl];

           if (ptask.openFile(name,fileclass,seq,type) < 0) {
              win.setMessage(": can't open (Permission denied ?)\n");
              stopsaveflag=1; return;
           }
           // The size shown uses whole-KB integer division; for example, recl 512 and nrec 100
           // shows 50KB.
           win.setMessage("("+recl*nrec/1024+"KB):");
           out = new FileOutputStream(localfile);

           int i,j,k;
           j=0; 
           // The stop flag is polled before every record, so a stop closes both the remote file
           // and the local file.
           for (i=0;i<nrec;i++) {
              if (stopsaveflag == 1) {
                 win.setMessage(": Stopped\n");
                 ptask.closeFile(); out.close(); return;
              }
              tdata=ptask.getFileRecord(recl);
              if (tdata == null) {
                 win.setMessage(": Reading error\n");
                 ptask.closeFile(); out.close(); stopsaveflag=1; return;
              }
              out.write(tdata,0,recl);

              // Draws a ten-star progress bar. With more than 10 records, a star is drawn every
              // (nrec-1)/10+1 records, capped at 10. For example, nrec=25 gives a step of 3 and 8
              // stars, and the loop after the copy adds the last 2.
              if ((nrec-1)/10 > 0) {
                 if ((i+1)%((nrec-1)/10+1) == 0)
                    if (j<10) { j++; win.setMessage("*"); }
              }
              else {
                 // With 1 to 10 records, each record draws 10/nrec stars. For example, nrec=3
                 // gives 3 per record, so 9 stars, and the fill adds one.
                 k = 10/nrec;
                 for (int ii=0;ii<k;ii++) {
                    j++; win.setMessage("*");
                 }
              }
           }
           ptask.closeFile(); out.close();
           // Tops the bar up to exactly ten stars, whichever branch ran.
           if (j<10) {
              for (k=j+1;k<=10;k++) win.setMessage("*");
           }
           win.setMessage(" saved\n");

/* nqf */
           if (type.substring(0,3).compareTo("nqm")==0){

              // The companion file is opened with the padded type "nqf ". If it can't be opened,
              // the function returns quietly, and the main file stays saved without stopping the
              // run.
              if (ptask.openFile(name,fileclass,seq,"nqf ")<0) return;

              // nrec is reused as the byte count of the companion file, derived from the main
              // file's total byte size.
              nrec = (recl*nrec-23040)/10240;
              String localfile2
                 =localdir.trim()+"/"+name.trim()+"."
                 +fileclass.trim()+"."+seq.trim()+".nqf";
              // The companion file gets the same directory check as the main file.
              if (!isInLocalDir(localfile2)) {
                 win.setMessage(": Invalid file name (flag file)\n");
                 ptask.closeFile(); stopsaveflag=1; return;
              }
              out = new FileOutputStream(localfile2);
              tdata=ptask.getFileRecord(nrec);
              if (tdata == null) {
                 win.setMessage(": Reading error (flag file)\n");
                 ptask.closeFile(); out.close(); stopsaveflag=1; return;
              }
              out.write(tdata,0,nrec);
              ptask.closeFile();
              out.close();
           }

         }
         catch (IOException e) {
             // Covers failures in canonical path resolution, file creation and writing. The open
             // local stream is closed before stopping the run.
             win.setMessage(": IO error\n");
             try { if (out != null) out.close(); } catch (IOException e2) {}
             ptask.closeFile(); stopsaveflag=1; return;
         }
      }
   }
   public static void main(String[] argv) {
      String dir;
      if (argv.length == 0) {
         // Without an argument the current directory is listed, with null account, project, password
         // and url.
         dir = "./";
      }
      else {
         dir = argv[0];
      }

      // The window opens at 200,200 with the 530 by 384 size set in the constructor.
      NswFile win = new NswFile(dir,null,null,null,null,200,200);
      win.show();

   }
}
