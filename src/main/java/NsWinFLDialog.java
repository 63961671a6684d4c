/*
 * Builds a dialog that lists data files from a table of rows (name, class, sequence number, type,
 * last access, size) and writes the user's pick back into the parameter list held by an
 * NsWinParameters object. The data type string names the input type and, after an optional '|',
 * the output type; a combo box then switches the list between input and output files. displayFList
 * sorts and filters the table into the two display lists and parses each row back into name, class
 * and sequence arrays. getParamValue reads the current parameter values, and setSelectedFList
 * highlights the rows that match them. Selecting rows rewrites the parameters at once, except
 * while the nofunc flag is set because the code itself is changing the list. An optional
 * temporary-file mode lets up to FMAX rows be picked as a numbered File list, and for Raw2Data
 * input four buttons set an R4kto2k mode.
 */
import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class NsWinFLDialog extends JDialog {
  /**
   * Capacity of findex, so the table is expected to hold at most 3000 rows.
   */
  private int NFILE=3000;
  /**
   * Most rows that may be picked at once in many-to-one mode; also the size of the arrays that
   * hold File entries parsed from the parameters.
   */
  private int FMAX=10;

  //*** For display file list
    JList  flist;
    private  JTextField flisttf;
    JButton done;
    /**
     * rawb, raw0, rawe and rawm exist only for Raw2Data input and stand for R4kto2k modes 3, 0, 1
     * and 2.
     */
    JRadioButton temp, sortname, sortclass, rawb, raw0, rawe, rawm;
    JPanel rawbchoice;
    /**
     * Holds two entries, input then output, only when the data type names both; otherwise it stays
     * empty and getSelectedIndex returns -1, which the handlers treat like the input side.
     */
    JComboBox target;
    int israw2;               //   1:V3 Raw data, 0:other
    /**
     * Display rows for the input and output types; index 0 of each is a banner containing '**',
     * which selection handling ignores.
     */
    private String[] listdatain, listdataout;
    /**
     * lastindexin and lastindexout count rows including the banner, so real rows run from 1 to
     * lastindex-1; iq, is and im count the nqm, nsm and nmm rows.
     */
    private int lastindexin, lastindexout, iq,is,im;
    private int[] findex=new int[NFILE];
    /**
     * multinfile is the Nfile parameter value, 0 when there is none; rbmode is the R4kto2k value,
     * 3 when there is none.
     */
    private int tempflag, ndatai, multinfile, rbmode;
    private String filen, datatype, dtype1, dtype2; 
    private String[] param;
    private String[][]  fltable;
    /**
     * name.class.seq strings taken from the File parameters, split into the three arrays below by
     * setSelectedFList.
     */
    private String[] multifiles=new String[FMAX];
    private String[] multinames=new String[FMAX];
    private String[] multiclasses=new String[FMAX];
    private int[] multiseqs=new int[FMAX];
    /**
     * Row indices matched in multi-file mode; mindices2 is the same list cut to the number of
     * matches.
     */
    private int[] mindices=new int[FMAX];
    private int[] mindices2;
    /**
     * Name, class and sequence number parsed back from each display row, filled from index 1 so
     * they line up with the list rows.
     */
    private String[]  listinname, listinclass;
    private int[] listinseq;
    private String[]  listoutname, listoutclass;
    private int[] listoutseq;

    /**
     * Working copy of the parameter list; handlers edit it in place and hand it back through
     * setParameters.
     */
    private String[] getparam;
    /**
     * itemname holds the text before '(' for entries written as key(...)=value, and item holds
     * each entry's text up to and including '=', so a new value is written as item plus the value.
     */
    private String[] itemname=new String[NsWinParameters.MAXPARAM];
    private String[] item=new String[NsWinParameters.MAXPARAM];
    /**
     * Index of the Dir entry; the Nfile entry is expected right after it, and File1 onward after
     * that.
     */
    private int nparam=0;
    /**
     * Parameter names given by the caller and compared with itemname; a null name turns that field
     * off.
     */
    private String infile, inclass, inseq;
    private String outfile, outclass, outseq;
    /**
     * Current values of those parameters, read by getParamValue.
     */
    private String inputname, inputclass, outputname, outputclass;
    private int inputseq, outputseq;
    /**
     * Selected rows in many-to-one mode, as returned by getSelectedValues.
     */
    public Object[] files=new Object[FMAX];

    private  NsWinParameters winp;
    /**
     * Set to 1 while the code itself replaces or selects list rows, so that NsWinFListSelected
     * returns without rewriting the parameters.
     */
    private int nofunc=0;
    public int sfileindex=0;

    /**
     * Builds the panels and the list, then runs displayFList, getParamValue and setSelectedFList
     * in that order, because the selection needs both the parsed rows and the current parameter
     * values.
     */
    public NsWinFLDialog(NsWinParameters winp0,Frame parent,String title,boolean modal,
			 String[][] listtable0,String dtype,int tflag0,
			 String infile0, String inclass0, String inseq0, 
			 String outfile0, String outclass0, String outseq0){
	      super(parent,title,modal);
	      winp =winp0;

	      datatype=dtype;
   	      // Split at '|': for example 'SpData|MapData' gives input type SpData and output type
   	      // MapData; without '|' only dtype1 is set and the list has no output side.
   	      ndatai = dtype.indexOf("|");
              if (ndatai != -1) {
		  dtype1 = dtype.substring(0,ndatai);
		  dtype2 = dtype.substring(ndatai+1);
	      } else {
		  dtype1 = dtype;
                  dtype2 = null;
	      }
	      israw2=0;
	      if (dtype1.equals("Raw2Data")) israw2=1;
	      tempflag = tflag0;
	      infile=infile0;
	      inclass=inclass0;
	      inseq=inseq0;
	      outfile=outfile0;
	      outclass=outclass0;
	      outseq=outseq0;

	      Container contentPane =  getContentPane();
	      JPanel p = new JPanel();
	      GridBagLayout gridbag = new GridBagLayout();
	      GridBagConstraints c = new GridBagConstraints();

	      p.setLayout(gridbag);
	      c.weightx = 1.0;
	      NsWinFListAction fa = new NsWinFListAction();
 
              JPanel p0 = new JPanel();
              done = new JButton("Done");
              done.addActionListener(fa);
              p0.add(done);
	  
              target = new JComboBox();
              if (ndatai != -1) {
		  if (dtype1.equals("Raw2Data")) {
                                        target.addItem("Schedule:");
  	              } else {
 		      if (dtype1.equals("SpData")) {
                                        target.addItem("Spectral file(in)");
  		      } else {
                                        target.addItem("Input file");
  		      }
 		  }
 		  // dtype2 is non-null here, because this block runs only when '|' was found.
 		  if (dtype2.equals("SpData")) {
                                         target.addItem("Spectral file(out)");
 		  } else {
 		      if (dtype2.equals("MapData")) {
                                         target.addItem("Map file(out)");
  		      } else {
                                         target.addItem("Output file");
  		      }
  		  }
                  NsWinFListTarget ft = new NsWinFListTarget();
                  target.addItemListener(ft);
    
                  p0.add(target);
              } else {
                  // Placeholder that keeps the sort buttons in place when there is no target
                  // combo.
                  p0.add(new JLabel("                 "));
              }
              p0.add(new JLabel("      Sort:"));
              ButtonGroup g =new ButtonGroup();
              sortname = new JRadioButton("Name",true);
              sortclass = new JRadioButton("Class",false);
              sortname.addActionListener(fa);
              sortclass.addActionListener(fa);
              g.add(sortname);
              g.add(sortclass);
              p0.add(sortname);
              p0.add(sortclass);

              c.gridwidth=GridBagConstraints.REMAINDER;
              gridbag.setConstraints(p0,c);
              p.add(p0);

              // temp exists only when tflag0 is 1. Other code reads temp only after checking
              // tempflag.
              if (tempflag == 1) {
                  temp = new JRadioButton("Use temporary file to concatenating files");
                  temp.addActionListener(fa);
                  gridbag.setConstraints(temp,c);
                  p.add(temp);
              }
              // The raw mode buttons start on 2ch bind; setSelectedFList later selects the one
              // matching the stored R4kto2k value.
              if (israw2 ==1) {
  	                 rawbchoice = new JPanel();
  	                 JLabel  label= new JLabel("4096=>2048:");
  	                 rawbchoice.add(label);
  		         ButtonGroup gg =new ButtonGroup();
  		         rawb = new JRadioButton("2ch bind",true);
  		         raw0 = new JRadioButton("1-2048",false);
  		         rawe = new JRadioButton("2049-4096",false);
  		         rawm = new JRadioButton("1025-3072",false);
                         rawb.addActionListener(fa);
                         raw0.addActionListener(fa);
                         rawe.addActionListener(fa);
                         rawm.addActionListener(fa);
                         gg.add(rawb);
                         gg.add(raw0);
                         gg.add(rawe);
                         gg.add(rawm);
  	                  
  	                 rawbchoice.add(rawb);
  	                 rawbchoice.add(raw0);
  	                 rawbchoice.add(rawe);
  	                 rawbchoice.add(rawm);
  	                  
                          c.gridwidth=GridBagConstraints.REMAINDER;
                          gridbag.setConstraints(rawbchoice,c);
                          p.add(rawbchoice);
              }
	      c.fill=GridBagConstraints.BOTH;
              // The header columns follow the row text built in displayFList: name, class,
              // sequence, type, last access, size.
              JLabel    l1= new JLabel("File name   Class               #  type   Last access       Size                ",JLabel.CENTER);
              gridbag.setConstraints(l1,c);
              p.add(l1);
              contentPane.add(p,"North");

              fltable=listtable0;
              flist=new JList();
	      flist.setFont (new Font("Monospaced",Font.PLAIN,12));
	      flist.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

	      JScrollPane scrollPane = new JScrollPane(flist);
              NsWinFListSelected fs=new NsWinFListSelected();
              flist.addListSelectionListener(fs);
              contentPane.add(scrollPane,"Center");
              displayFList();

	      pack();
	      getParamValue();
	      setSelectedFList();
              // Closing the window only disposes; unlike Done, it does not store the raw mode.
              addWindowListener(new WindowAdapter(){
                  public void windowClosing(WindowEvent e){
                    dispose();
                  }
              });
          }

          /**
           * Rebuilds both lists from fltable and refreshes the displayed one. A null fltable gives
           * no rows, only the banners.
           */
          public void displayFList(){
	      // Reset so that a data type matching none of the branches below leaves both parsed
	      // arrays empty.
	      lastindexin=0;
	      lastindexout=0;
	      int fcount=0;
              int mode = 0;
	      int i,j,k;

	      if (fltable == null) fcount=0; else fcount = fltable.length;
	      // A name sort compares column 0 then column 1, and a class sort compares column 1 then
	      // column 0, by comparing the two joined strings; rows (B, c1) and (A, c2) compare 'Bc1'
	      // with 'Ac2', which puts A first.
	      if (sortname.isSelected()) {
		  mode=0;
	      } else { if (sortclass.isSelected()) {
		  mode=1;
	      }}
              // findex is permuted instead of fltable, so the caller's table keeps its order.
              for(k=0;k<fcount;k++){ findex[k]=k; }
		  if (mode==0) j=1; else j=0;
                  String a,b;
		  int min;
		  // selection sort of the index table, ascending by the chosen column, then the other
		  for(i= 0; i < fcount ; i++){
		      min = i;
		      for(k = i; k < fcount; k++){
			  a=new StringBuffer().append(fltable[findex[min]][mode]).append(fltable[findex[min]][j]).toString();
			  b=new StringBuffer().append(fltable[findex[k]][mode]).append(fltable[findex[k]][j]).toString();
			  // With >=, a later equal key replaces min, so among equal keys the last one is moved
			  // forward.
			  if(a.compareTo(b) >= 0) min = k;
		      }
		      if (min != i){
			  k = findex[min];
			  findex[min] = findex[i];
			  findex[i] = k;
		      }  
		  }

	      // Each array can hold every row; only the first iq, is or im entries are filled, each in
	      // sorted order.
	      String[] namesNqm = new String[fcount];
	      String[] namesNsm = new String[fcount];
	      String[] namesNmm = new String[fcount];
	      iq=0;
	      is=0;
	      im=0;
              for(i=0;i<fcount;i++){
		  // Column 3 is the type; rows of any other type appear in neither list.
		  if (fltable[findex[i]][3].equals("nqm")) {
		      // The columns are joined by single spaces; the parsing below and in
		      // NsWinFListSelected relies on column 0 being 8 characters, column 1 twelve and
		      // column 2 two, which puts the class at 9-21, the sequence at 22-23 and the type at
		      // 25-27.
		      namesNqm[iq] = new StringBuffer().append(fltable[findex[i]][0]).append(" ").
			                            append(fltable[findex[i]][1]).append(" ").
			                            append(fltable[findex[i]][2]).append(" ").
			                            append(fltable[findex[i]][3]).append(" ").
			                            append(fltable[findex[i]][4]).append(" ").
			                            append(fltable[findex[i]][5]).
			  toString();
		      iq=iq+1;
		  }
		  if (fltable[findex[i]][3].equals("nsm")) {
		      namesNsm[is] = new StringBuffer().append(fltable[findex[i]][0]).append(" ").
			                            append(fltable[findex[i]][1]).append(" ").
			                            append(fltable[findex[i]][2]).append(" ").
			                            append(fltable[findex[i]][3]).append(" ").
			                            append(fltable[findex[i]][4]).append(" ").
			                            append(fltable[findex[i]][5]).
			  toString();

		      is=is+1;
		  }
		  if (fltable[findex[i]][3].equals("nmm")) {
		      namesNmm[im] = new StringBuffer().append(fltable[findex[i]][0]).append(" ").
			                            append(fltable[findex[i]][1]).append(" ").
			                            append(fltable[findex[i]][2]).append(" ").
			                            append(fltable[findex[i]][3]).append(" ").
			                            append(fltable[findex[i]][4]).append(" ").
			                            append(fltable[findex[i]][5]).
			  toString();

		      im=im+1;
		  }
              }

	      // The input list holds only rows whose type matches dtype1: nqm for Raw2Data, nsm for
	      // SpData, nmm for MapData.
	      if (dtype1.equals("Raw2Data")){
		  listdatain =new String[iq+1];
		  listdatain[0]= "** Single dish raw data(V3) **";
		  for(i=1;i<iq+1;i++){
		      if(namesNqm[i-1]!= null) listdatain[i] = namesNqm[i-1];
		  }
		  lastindexin=iq+1;
              }
	      if (dtype1.equals("SpData")){
		  listdatain =new String[is+1];
		  listdatain[0]= "******** Spectrum data ********";
		  for(i=1;i<is+1;i++){
		      if(namesNsm[i-1]!= null) listdatain[i] = namesNsm[i-1];
		  }
		  lastindexin=is+1;
              }
	      if (dtype1.equals("MapData")){
		  listdatain =new String[im+1];
		  listdatain[0]= "********** Map data **********";
		  for(i=1;i<im+1;i++){
		      if(namesNmm[i-1]!= null) listdatain[i] = namesNmm[i-1];
		  }
		  lastindexin=im+1;
              }
              // The output list is built from the same rows when an output type exists.
              if (ndatai != -1) {
		  if (dtype2.equals("Raw2Data")){
		      listdataout =new String[iq+1];
		      listdataout[0]= "** Single dish raw data(V3) **";
		      for(i=1;i<iq+1;i++){
			  if(namesNqm[i-1]!= null) listdataout[i] = namesNqm[i-1];
		      }
		      lastindexout=iq+1;
		  }
		  if (dtype2.equals("SpData")) { 
		      listdataout =new String[is+1];
		      listdataout[0]= "******** Spectrum data ********";
		      for(i=1;i<is+1;i++){
			  if(namesNsm[i-1]!= null) listdataout[i] = namesNsm[i-1];
		      }
		      lastindexout=is+1;
		  }
		  if (dtype2.equals("MapData")) {
		      listdataout =new String[im+1];
		      listdataout[0]= "********** Map data **********";
		      for(i=1;i<im+1;i++){
			  if(namesNmm[i-1]!= null) listdataout[i] = namesNmm[i-1];
		      }
		      lastindexout=im+1;
		  }
              }

	      // nofunc stops any selection event raised while the data is replaced from writing
	      // parameters; the list shown follows the combo, with index 1 meaning output.
	      nofunc=1;
              if (target.getSelectedIndex() == 1) {
	          flist.setListData(listdataout);
              } else {
	          flist.setListData(listdatain);
              }
	      nofunc=0;

              // Sized like the display lists; index 0 stays empty for the banner row.
              listinname =  new String[lastindexin];
              listinclass  =  new String[lastindexin];
              listinseq =  new int[lastindexin];
              listoutname =  new String[lastindexout];
              listoutclass  =  new String[lastindexout];
              listoutseq =  new int[lastindexout];
              if (lastindexin >= 1) {
                 for (i=1; i<lastindexin; i++) {
                      // The name keeps its padding to 8 characters while the class is trimmed; for
                      // Raw2Data matching the two are later joined as they are, so name 'OBS' and
                      // class 'A1' give 'OBS     A1'.
                      listinname[i] = listdatain[i].substring(0,8);
                      listinclass[i]= listdatain[i].substring(9,22).trim();
                      // The two-character sequence field must be numeric, or parseInt throws.
                      listinseq[i]  =  Integer.parseInt(listdatain[i].substring(22,24));
                  }
              }
              if (lastindexout >= 1) {
                  for (i=1; i<lastindexout; i++) {
                      listoutname[i] = listdataout[i].substring(0,8);
                      listoutclass[i]= listdataout[i].substring(9,22).trim();
                      listoutseq[i]  =  Integer.parseInt(listdataout[i].substring(22,24));
                 }
              }

          }
          /**
           * Rereads the whole parameter list from winp on each call, so handlers call it first to
           * work on fresh values; multinfile and rbmode are reset before the scan.
           */
          public void  getParamValue(){
	      int i;

              getparam=winp.getParameters();
	      multinfile=0;
              rbmode=3;
              for (i=0;i<getparam.length;i++) {
                 if (getparam[i] != null) { 
                     // Entries with ')' are the named fields matched against infile and the other
                     // names; entries without it are fixed keys such as Dir, Nfile, File and
                     // R4kto2k.
                     if (getparam[i].indexOf(')') != -1) {
                         itemname[i]= getparam[i].substring(0,getparam[i].indexOf('('));
                         item[i]= getparam[i].substring(0,getparam[i].indexOf('=')+1);
                     } else {
                         item[i]= getparam[i].substring(0,getparam[i].indexOf('=')+1);
		         if (getparam[i].substring(0,3).equals("Dir")) nparam=i;
		         if (getparam[i].substring(0,5).equals("Nfile")) {
			     multinfile=Integer.parseInt(getparam[i].substring(getparam[i].indexOf('=')+1));
                         }
		         if (getparam[i].substring(0,4).equals("File")) {
                             // File entries are placed by their distance from Dir: with Dir at
                             // index 4, Nfile at 5 and File1 at 6, File1 goes to multifiles[0].
                             multifiles[i-2-nparam]=getparam[i].substring(getparam[i].indexOf('=')+1);
                         }
		         if (getparam[i].startsWith("R4kto2k"))  {
                             rbmode=Integer.parseInt(getparam[i].substring(getparam[i].indexOf('=')+1));
                         }
                     }
                     if (infile != null) {
                       if (infile.equals(itemname[i])) {
	                   inputname=getparam[i].substring(getparam[i].indexOf('=')+1);
                       }
                     }
                     if (inclass != null) {
                       if (inclass.equals(itemname[i])) {
	                   inputclass=getparam[i].substring(getparam[i].indexOf('=')+1);
                       }
                     }
                     // Sequence values are parsed as integers, so their entries must hold a number
                     // after '='.
                     if (inseq != null) {
                       if (inseq.equals(itemname[i])) {
	                   inputseq=Integer.parseInt(getparam[i].substring(getparam[i].indexOf('=')+1));
                       }
                     }
                     if (outfile != null) {
                       if (outfile.equals(itemname[i])) {
	                   outputname=getparam[i].substring(getparam[i].indexOf('=')+1);
                       }
                     }
                     if (outclass != null) {
                       if (outclass.equals(itemname[i])) {
	                   outputclass=getparam[i].substring(getparam[i].indexOf('=')+1);
                       }
                     }
                     if (outseq != null) {
                       if (outseq.equals(itemname[i])) {
	                   outputseq=Integer.parseInt(getparam[i].substring(getparam[i].indexOf('=')+1));
                       }
                     }
                 }
              }
         }

         /**
          * Highlights the rows named by the current parameters: several rows when the input name
          * carries the MULTIFIL marker written by NsWinFListSelected, otherwise a single row.
          */
         public void setSelectedFList(){
           int j=0;
           // The length check keeps substring(0,7) in range.
           if ((inputname != null)&&(inputname.length()>=8)&&(inputname.substring(0,7).equals("MULTIFI"))) {
               j=0;
               mindices = new int[multinfile];
	       temp.setSelected(true);
	       flist.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
	       for (int i=0; i<multinfile; i++) {
	           // Each File value is split at its first and last dot, so 'OBS.A1.3' gives name OBS,
	           // class A1 and sequence 3.
	           multinames[i]=multifiles[i].substring(0,multifiles[i].indexOf("."));
	           multiclasses[i]=multifiles[i].substring(multifiles[i].indexOf(".")+1,
							    multifiles[i].lastIndexOf("."));
	           multiseqs[i]=Integer.parseInt(multifiles[i].substring(multifiles[i].lastIndexOf(".")+1));
	           int k;
		   // Names are compared after trimming, while class and sequence must match exactly.
		   if ((multiclasses != null)&&(lastindexin >= 1)) {
		       for (k=1; k<lastindexin; k++) {
			   if ((listinname[k].trim().equals(multinames[i]))&&
			       (listinclass[k].equals(multiclasses[i]))&&
			       (listinseq[k] == multiseqs[i])) {
			       mindices[j]=k;
			       j=j+1;
	                   }
	               }
		   }
		   if ((multiclasses == null)&&(lastindexin >= 1)) {
		       for (k=1; k<lastindexin; k++) {
			   if ((new StringBuffer().append(listinname[k]).append(listinclass[k]).toString().equals(multinames[i]))&&
			       (listinseq[k] == multiseqs[i])) {
			       mindices[j]=k;
			       j=j+1;
	                   }
	               }
		   }
	       }
               // Only the filled matches are copied, so unused slots, which hold 0, do not also
               // select the banner row.
               mindices2 = new int[j];
               for (int i=0; i<j;i++) mindices2[i]= mindices[i];

               // Suppressed so that restoring the selection does not rewrite the File list it was
               // read from.
               nofunc=1;
	       flist.setSelectedIndices(mindices2);
               nofunc=0;
           } else {
               // Suppressed as well, or the pick would rewrite the parameters before the raw mode
               // buttons below are restored.
               nofunc=1;
               if (inputname != null) {
                   j=0;
		   // With a class parameter, rows match on trimmed name and class; without one, the stored
		   // name is the padded name joined to the class and the sequence must also match. When
		   // several rows match, the last one stays selected.
		   if ((inputclass != null)&&(lastindexin >= 1)) {
		       for (int k=1; k<lastindexin; k++) {
			   if ((listinname[k].trim().equals(inputname))&&
			       (listinclass[k].equals(inputclass))) {
			       flist.setSelectedIndex(k);
	                   }
	               }
		   }
		   if ((inputclass == null)&&(lastindexin >= 1)) {
		       for (int k=1; k<lastindexin; k++) {
			   if ((new StringBuffer().append(listinname[k]).append(listinclass[k]).toString().equals(inputname))&&
			       (listinseq[k] == inputseq)) {
			       flist.setSelectedIndex(k);
	                   }
	               }
		   }
               }
               nofunc=0;
           }

           // Reflects rbmode in the buttons: 3 is 2ch bind, 0 is 1-2048, 1 is 2049-4096 and 2 is
           // 1025-3072; any other value leaves all four unselected.
           if (israw2 ==1) {
	             rawb.setSelected(false);
	             raw0.setSelected(false);
	             rawe.setSelected(false);
	             rawm.setSelected(false);
	             if (rbmode==3) rawb.setSelected(true);
	             if (rbmode==0) raw0.setSelected(true);
	             if (rbmode==1)  rawe.setSelected(true);
	             if (rbmode==2) rawm.setSelected(true);
           }
	   
         }


         /**
          * Only replaces the table; displayFList must run afterwards for the lists and parsed
          * arrays to change.
          */
         public void setFtable(String[][] ftable){  
             this.fltable=ftable;
         }

    /**
     * One listener shared by Done, the sort buttons, the temporary-file option and the raw mode
     * buttons, told apart by event source.
     */
    class  NsWinFListAction implements ActionListener {
        public void actionPerformed(ActionEvent ev){
	    int i;
            Object source=ev.getSource();
            // dispose runs first, but the handler still finishes and stores the raw mode.
            if (source == done){
                dispose();
		if (israw2 ==1) {
		         int mode=3;
	                if (rawb.isSelected()) mode=3;
	                if (raw0.isSelected()) mode=0;
	                if (rawe.isSelected())  mode=1;
	                if (rawm.isSelected()) mode=2;
			 // R4kto2k is written over its entry, or else into the first null slot, which is the end
			 // of the used part of the list.
			 for (i=0;i<getparam.length;i++){
			      if (getparam[i] != null && !getparam[i].startsWith("R4kto2k")) {
 		               } else break;
		         }
			 getparam[i]=new StringBuffer().append("R4kto2k=").append(mode).toString();
			 winp.setParameters(getparam);
                }
	    }
	    // A new sort rebuilds the lists, which drops the selection, so the matching row is
	    // selected again; nofunc is not set here, so the reselection passes through
	    // NsWinFListSelected, which writes the parameters from that row.
	    if ((source == sortname)||(source == sortclass)) {
              getParamValue();
	      displayFList();
              if ((target.getSelectedIndex() == -1)
		  ||((target.getSelectedIndex() == 0))) {
                  // Input matching depends on the type: SpData matches by name and class, Raw2Data
                  // by the padded name joined to the class plus the sequence. In many-to-one mode,
                  // setSelectedFList restores the whole set instead.
                  if ((tempflag == 0)||(! temp.isSelected())){
	              for (int k=1; k<lastindexin; k++) {
			  if ((dtype1.equals("SpData"))&&(listinname[k].trim().equals(inputname))&&
			      (listinclass[k].equals(inputclass))) {
			      flist.setSelectedIndex(k);
	                  }
			  if ((dtype1.equals("Raw2Data"))&&(new StringBuffer().append(listinname[k]).
                                      append(listinclass[k]).toString().equals(inputname))&&
			      (listinseq[k] == inputseq)) {
	                       flist.setSelectedIndex(k);
                          }
	              }
		  }
		  if ((tempflag == 1)&&(temp.isSelected())) setSelectedFList();
              }

	      // Output matching: SpData matches by name and class, MapData by name, class and
	      // sequence.
	      if ((target.getSelectedIndex() == 1)) { 
		        for (int k=1; k<lastindexout; k++) {
			    if ((dtype2.equals("SpData"))&&(listoutname[k].trim().equals(outputname))&&
			        (listoutclass[k].equals(outputclass))) {
		                flist.setSelectedIndex(k);
			    }
			    if ((dtype2.equals("MapData"))&&(listoutname[k].trim().equals(outputname))&&
			        (listoutclass[k].equals(outputclass))&&
			        (listoutseq[k] == outputseq)) {
			        flist.setSelectedIndex(k);
			    }
		        }
	      }
	    } 

            // Turning the option off clears the selection before going back to single selection,
            // so no multi-row pick is left over.
            if (source == temp){
         	if (temp.isSelected()) {     
		         flist.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
                }
                else {
		    flist.clearSelection();
		    flist.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
                }
            } else {
		// Every other button, including Done and the sort buttons, stores the current raw mode, so
		// choosing a raw mode reaches the parameters at once.
		if (israw2 ==1) {
		         int mode=3;
	                if (rawb.isSelected()) mode=3;
	                if (raw0.isSelected()) mode=0;
	                if (rawe.isSelected())  mode=1;
	                if (rawm.isSelected()) mode=2;
		         for (i=0;i<getparam.length;i++){
		             if (getparam[i] != null && !getparam[i].startsWith("R4kto2k")) {
 		             } else break;
		         }
		         getparam[i]=new StringBuffer().append("R4kto2k=").append(mode).toString();
       			 winp.setParameters(getparam);
                }
            } 

          }
    }

        /**
         * Switches the list between input and output when the combo changes, rereading the
         * parameters first so the restored selection follows the stored values.
         */
        class NsWinFListTarget implements ItemListener {
            public void itemStateChanged(ItemEvent ev){
	        int i,k;

                getParamValue();

                if (target.getSelectedIndex() == 0)   {
                    for (i=0;i<getparam.length;i++) {
                       if (getparam[i] != null) {
 		       } else break;
                    }

		    // The input side allows many-to-one, so the option is enabled again.
		    if (tempflag == 1) temp.setEnabled(true);
                    nofunc=1;
                    flist.setListData(listdatain);
                    nofunc=0;

		    // Without an Nfile count, the single stored input row is selected; otherwise the
		    // option is turned on and the stored File list is selected.
		    if (multinfile==0) {
                        for (k=1; k<lastindexin; k++) {
                            if ((dtype1.equals("SpData"))&&(listinname[k].trim().equals(inputname))&&
                                (listinclass[k].equals(inputclass))) {
	                        flist.setSelectedIndex(k);
                            }
                            if ((dtype1.equals("Raw2Data"))&&(new StringBuffer().append(listinname[k]).
                                                              append(listinclass[k]).toString().equals(inputname))&&
                                (listinseq[k] == inputseq)) {
	                        flist.setSelectedIndex(k);
                            }
		        }
		    }

		    if (multinfile>0) {
			temp.setSelected(true);
                        flist.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			setSelectedFList();	
		    } 
		}
                // The output side takes one file, so the temporary-file option is cleared and
                // disabled.
                if (target.getSelectedIndex() == 1) {
	            if (tempflag == 1) {
	                temp.setSelected(false);
		        temp.setEnabled(false);
	            }
	            nofunc=1;
	            flist.setListData(listdataout);
	            nofunc=0;
                    // These selections are made with nofunc at 0, so each one also writes the
                    // output parameters through NsWinFListSelected.
                    for (k=1; k<lastindexout; k++) {
			if ((dtype2.equals("SpData"))&&(listoutname[k].trim().equals(outputname))&&
			    (listoutclass[k].equals(outputclass))) {
		               flist.setSelectedIndex(k);
			}
			if ((dtype2.equals("MapData"))&&(listoutname[k].trim().equals(outputname))&&
			    (listoutclass[k].equals(outputclass))&&
			    (listoutseq[k] == outputseq)) {
			    flist.setSelectedIndex(k);
			}
		    }
		}
	    }
       }

	/**
	 * Writes the user's pick into the parameter list: many-to-one mode writes a numbered File
	 * list, and single mode writes the name, class and sequence fields for the input or output
	 * side.
	 */
	class  NsWinFListSelected implements ListSelectionListener {
	    public void valueChanged(ListSelectionEvent lv) {
		int  k;
                String row;
                // Returns at once while the code itself is changing the list.
                if (nofunc == 1) return;                
                getParamValue();
     
                try {
                  // Only the input side uses the File list; on the output side this mode changes
                  // nothing.
                  if ((tempflag == 1 )&&(temp.isSelected())) {  //  Many to one
                      if ((target.getSelectedIndex() == -1)
                            ||(target.getSelectedIndex() == 0)) {
                          // Keeps at most FMAX selected rows by deselecting, in row order, each
                          // one past the tenth.
                          int ncoll = 0;
                          for( k=0; k<fltable.length;k++){
                              if (flist.isSelectedIndex(k)) {
                                  ncoll=ncoll+1;
                                  if (ncoll > FMAX) flist.removeSelectionInterval(k,k);
                              }
                          }

		          // The input file field gets the MULTIFIL marker that setSelectedFList
		          // recognises, and the sequence field (Raw2Data) or the class field is blanked.
		          // The loop stops at that second field, so the file field is only rewritten when
		          // it comes before it in the list.
		          files=flist.getSelectedValues();
                          for (int ii=0;ii<getparam.length;ii++){
                               if (infile != null) {
                                   if (infile.equals(itemname[ii])) {
                                       if (dtype1.equals("Raw2Data")) {
	                                       getparam[ii]=new StringBuffer().append(item[ii]).
  			                              append("MULTIFIL000000000000").toString();
                                       } else {
	                                       getparam[ii]=new StringBuffer().append(item[ii]).
  			                              append("MULTIFIL").toString();
                                       }
                                   }
                               }
                               if (dtype1.equals("Raw2Data")) {
	                           if (inseq != null) {
                                       if ((inseq.equals(itemname[ii]))) {
                                           getparam[ii]=new StringBuffer().append(item[ii]).append("0").toString();
                                           break;
                                       }
	                           }
                               } else {
	                           if (inclass != null) {
                                       if ((inclass.equals(itemname[ii]))) {
                                           getparam[ii]=new StringBuffer().append(item[ii]).append("      ").toString();
                                           break;
                                       }
	                           }
                               }
                          }
                          // Nfile sits right after Dir and counts every selected row.
                          getparam[nparam+1] =new StringBuffer().append("Nfile=").append(String.valueOf(files.length)).toString();
                          int kk=0;
                          // File entries are numbered from 1 after Nfile; a row with name 'OBS',
                          // class 'A1' and sequence '03' becomes 'File1=OBS.A1.3', since parseInt
                          // drops the leading zero. Banner rows are skipped.
                          for (int ii=nparam+2; ii< nparam+2+files.length; ii++) {
                               if (files[ii-nparam-2] != null) {
                                   row=(String)files[ii-nparam-2];
                                   if (row.indexOf("**") == -1) {
                                       getparam[ii]=new StringBuffer().append("File").append(ii-nparam-1).append("=").
                                                                      append((row.substring(0,9)).trim()).append(".").
                                                                      append((row.substring(9,21)).trim()).append(".").
                                                                      append(Integer.parseInt(row.substring(22,24))).toString();
                                   }
                               } else  break;
                          }
                          // Clears the entries that follow, up to the first null, removing File
                          // entries left from a larger earlier pick and the old R4kto2k entry,
                          // which is then written again at the first free slot.
                          for (int ii=nparam+2+files.length; ii< getparam.length; ii++) {
                               if (getparam[ii] != null) {
                                  getparam[ii]=null;
                               } else  break;

                          }
                          if (israw2 ==1) {
                              int mode=3;
                              if (rawb.isSelected()) mode=3;
                              if (raw0.isSelected()) mode=0;
                              if (rawe.isSelected())  mode=1;
                              if (rawm.isSelected()) mode=2;
                              int ii;
                              for (ii=0;ii<getparam.length;ii++){
                                   if (getparam[ii] != null) {
 		                   } else break;
                              }
                              getparam[ii]=new StringBuffer().append("R4kto2k=").append(mode).toString();
                          }
		          winp.setParameters(getparam);
                          return;
                      }
                      return;
                  } 
                  // Single mode: only a real row, never a banner, is written.
                  String  str = (String) flist.getSelectedValue();
                  if (str == null) return;

                if (str.indexOf("**") <0 ) {  // So that user can not select on upper dow rows
                    // Fields are cut at the fixed columns of the row text; sname keeps its
                    // 8-character padding.
                    String sname=str.substring(0,8);
                    String sclass = str.substring(9,22).trim();
                    int seqn  =  Integer.parseInt(str.substring(22,24));
                    String type= str.substring(25,28).trim();
                    flist.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	            if ((target.getSelectedIndex() == -1)
				||((target.getSelectedIndex() == 0))) {
		        // An nqm input writes the padded name joined to the class into the file field,
		        // which is the form setSelectedFList matches, and the sequence into its own field;
		        // an nsm input writes the trimmed name and the class. Each loop stops at its last
		        // field, so entries after it are not checked.
		        if (type.equals("nqm")) {
                            for (int ii=0;ii<itemname.length;ii++) {
		                if (infile != null) {
                                    if (infile.equals(itemname[ii])) {
	                                getparam[ii]=new StringBuffer().append(item[ii]).append(sname).append(sclass).toString();
                                    }
                                }
	                        if (inseq != null) {
                                    if ((inseq.equals(itemname[ii])) ){
                                        getparam[ii]=new StringBuffer().append(item[ii]).append(String.valueOf(seqn)).toString();
                                        break;
                                    }
                                }
                            }
		} else if (type.equals("nsm")) {
                            for (int ii=0;ii<itemname.length;ii++)  {
		                if (infile != null) {
                                    if (infile.equals(itemname[ii]))  {
	                                getparam[ii]=new StringBuffer().append(item[ii]).append(sname.trim()).toString();
                                    }
                                }
	                        if (inclass != null) {
                                    if ((inclass.equals(itemname[ii])) )  {
                                        getparam[ii]=new StringBuffer().append(item[ii]).append(sclass).toString();
                                        break;
                                    }
                                }
                            }
			}
                        // Dropping every entry from Nfile on removes any File list from an earlier
                        // many-to-one pick, and R4kto2k with it, which is appended again below for
                        // Raw2Data.
                        for (int ii=nparam+1; ii<getparam.length; ii++)  {
                            if (getparam[ii] != null)  {
                                getparam[ii]=null;                                
                            } else  break;
                        }				
			if (israw2 ==1) {
			         int mode=3;
		                if (rawb.isSelected()) mode=3;
		                if (raw0.isSelected()) mode=0;
		                if (rawe.isSelected())  mode=1;
		                if (rawm.isSelected()) mode=2;
			         int ii;
			         for (ii=0;ii<getparam.length;ii++){
			             if (getparam[ii] != null) {
		 		     } else break;
			         }
			        getparam[ii]=new StringBuffer().append("R4kto2k=").append(mode).toString();
                        }
			winp.setParameters(getparam);
		} else {
		    // Output writes never clear the File list, so an input many-to-one pick survives an
		    // output choice.
		    if ((target.getSelectedIndex() == 1)){
		        if (type.equals("nsm")) {
                            for (int ii=0;ii<itemname.length; ii++){
                                if (outfile != null) {
                                    if (outfile.equals(itemname[ii]))  {
	                                getparam[ii]=new StringBuffer().append(item[ii]).append(sname.trim()).toString();
                                    }
                                }
                                if (outclass != null) {
                                    if ((outclass.equals(itemname[ii])) )  {
                                        getparam[ii]=new StringBuffer().append(item[ii]).append(sclass).toString();
                                        break;
                                    }
                                }
                            }
		        } else if ((type.equals("nmm"))) {
                            // The else-if chain lets each entry take only one field; the loop ends
                            // at the sequence field.
                            for (int ii=0;ii<itemname.length; ii++) {
                                if ((outfile != null)&&(outfile.equals(itemname[ii])))  {
	                                getparam[ii]=new StringBuffer().append(item[ii]).append(sname.trim()).toString();
                                } else if ((outclass != null)&&(outclass.equals(itemname[ii]))) {
                                        getparam[ii]=new StringBuffer().append(item[ii]).append(sclass).toString();
                                } else if ((outseq != null)&&(outseq.equals(itemname[ii])))  {
                                        getparam[ii]=new StringBuffer().append(item[ii]).append(String.valueOf(seqn)).toString();
                                        break;
                                }
                            }
			}
			// Here R4kto2k is replaced where it stands, since nothing was cleared before.
			if (israw2 ==1) {
			         int mode=3;
		                if (rawb.isSelected()) mode=3;
		                if (raw0.isSelected()) mode=0;
		                if (rawe.isSelected())  mode=1;
		                if (rawm.isSelected()) mode=2;
			         int ii;
			         for(ii=0;ii<getparam.length;ii++){
			             if (getparam[ii] != null && !getparam[ii].startsWith("R4kto2k")) {
		 		     } else break;
			         }
				getparam[ii]=new StringBuffer().append("R4kto2k=").append(mode).toString();
			}
			 winp.setParameters(getparam);
		    }
		}
            }
	    } catch(Exception e){
		// Any failure, such as a row whose sequence field is not a number, is printed to standard
		// output and ends the handler.
		System.out.println(e);
	    }
          }

	}
    }
