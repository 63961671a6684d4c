/*
 * Builds a parameter-entry window for one named task and turns what the user sets in it into
 * "name(type,item)=value" strings. initParameters must run first: it resets the item counter and
 * creates the absolutely positioned PANEL. The item methods then place widgets on a grid and
 * record each one in the parallel arrays at slot nparam, and setMaxXY tracks how far the widgets
 * reach. fitPanel and fitFrame size the panel and window from those extents. getParameters and
 * setParameters copy between widgets and string arrays, which the file methods read and write. The
 * button handlers read the current strings and pass them to NsTaskBase work: file lists, spectra
 * and position maps.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.Timer;

class NsWinParameters extends NsWinAccessToTtt {
  private NsWinOptionFrame	optionframe;
  private NsWinFLDialog fldlg = null;
  private NsWinParameters win;
  private Thread taskp = null;
  private String account, project, passwd, url;
  private String defaultdir,datatype,infile,inclass,inseq,outfile,outclass,outseq;
  private int tempflag,tfn,tfi;
  private JTextField chtext;
	/**
	 * The main item panel, kept as an Object. setMaxXY compares its parent argument to it by
	 * reference to decide whether to grow xmax/ymax or the option-panel extents opxmax/opymax.
	 */
	public Object	PANEL = null;
  public Object OPTION = null;
  public JSplitPane splitPane;
  public JScrollPane spwinPane;
  /**
   * Slot 0 holds the file count as a string and slots 1 onward hold file names. getParameters
   * emits them as Nfile and FileN entries, and setParameters fills them back from those entries.
   */
  public String[]	slctdfiles = new String[20];
  public String rawbmode;
  /**
   * pixcol and pixrow are the grid cell in pixels. Item row n is placed at y = n*pixrow*3/2 +
   * pixrow/2, so with pixrow 22, row 2 lands at 66+11 = 77, and column c sits at x = c*18.
   */
  public  int		pixcol,pixrow,xmax,ymax,opxmax,opymax;
  public String fname,fclass,blcx,blcy,trcx,trcy,coord,pjmode;
  /**
   * nparam is the slot of the last registered item. It starts at -1, so loops over items run from
   * 0 through nparam inclusive.
   */
  public int pmaptype,nparam;
  public int nfile = 0;

  static final int MAXPARAM = 512;
  /**
   * Upper bound on options per choice, check or menu item. It sizes the second index of object2,
   * pvalue and pmenuitem.
   */
  static final int MAXITEM = 64;
  static final int BUFFLEN   = 10240;
  public String sfiles[] = new String[MAXPARAM];
  public String value[] = new String[MAXPARAM];
  public Object object[] = new Object[MAXPARAM];
  /**
   * Per-slot buttons of choice, check and choice-text items, in option order. getParameters and
   * setParameters rely on unused entries staying null.
   */
  public Object object2[][] = new Object[MAXPARAM][MAXITEM];
  /**
   * Item kind per slot: 1 text, 2 choice, 3 check, 4 choice-text, 5 pull-down menu, 6 fixed (not
   * shown). getParameters and setParameters branch on this code.
   */
  public int[] itemtype = new int[MAXPARAM];
  public int[] nitem = new int[MAXPARAM];
  public String[] pname = new String[MAXPARAM];
  public String[] ptype = new String[MAXPARAM];
  /**
   * Per-slot option values, in the same order as the buttons in object2 or the entries of the
   * pull-down menu. A fixed item keeps its single value in column 0.
   */
  public String[][] pvalue = new String[MAXPARAM][MAXITEM];
  public String[][] pmenuitem = new String[MAXPARAM][MAXITEM];
  public int[] plen = new int[MAXPARAM];
  public double[] pmin = new double[MAXPARAM];
  public double[] pmax = new double[MAXPARAM];
  public String taskname;
  public	String[] paraminit = new String[MAXPARAM];

  public String FLOAT = "float";
  public String INTEGER = "int";
  public String STRING = "c";
  public String DOUBLE = "double";
  public JTextArea	spwin;

  public void initParameters(String comname,String defdir,String acc,String prj,String psd,String ur) {
	win = this;	// parent window
	taskname = comname;
	// -1 so that the first item registered takes slot 0.
	nparam = -1;
	defaultdir = defdir;
	account = acc;
	project = prj;
	passwd = psd;
	url = ur;

	pixcol = 18;
	pixrow = 22;

	// The panel uses a null layout, so every widget must be given an explicit size and location.
	// The scroll pane only scrolls once fitPanel sets a preferred size from xmax/ymax.
	PANEL = new JPanel();
	((JPanel)PANEL).setLayout(null);

	JScrollPane p = new JScrollPane((JPanel)PANEL);
	Container cp = getContentPane();

	splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT,scmsg,p);
	splitPane.setDividerSize(1);
	splitPane.setDividerLocation(100);
	cp.add(splitPane);
  }

  //setting file list button
  public void	fileList(int nloc,int ncol,String datatype,int tempflag,String infile,String inclass,String inseq,String outfile,String outclass,String outseq) {
    // Reserves room for the file-list button before it is placed, using the same row formula as
    // the items. For nloc 3 with pixrow 22, ymax rises to at least 4*22*3/2+11 = 143. If ncol*18
    // exceeds xmax, xmax becomes ncol*18 plus seven columns (126 pixels).
    if (( (nloc+1)*pixrow*3/2+pixrow/2)>ymax) ymax=(nloc+1)*pixrow*3/2+pixrow/2;
    if ( (     ncol)*pixcol   >xmax) xmax=(    ncol)*pixcol+7*pixcol;
	  fileListButton(nloc,ncol,datatype,tempflag,infile,inclass,inseq,outfile,outclass,outseq);
  }

  //setting spectrum window
  public void spWindow(String fname,String fclass) {
    Container cp = getContentPane();
	// The spectrum text area must exist before any of the handlers that read spwin run.
	// getParameters and fitFrame treat a null spwin as "no spectrum window".
	spwin = new JTextArea("*",6,40);
	spwin.setLineWrap(true);
	spwinPane = new JScrollPane(spwin);

	cp.add(spwinPane,BorderLayout.SOUTH);
	spButtons(fname,fclass);
	// spButtons has just placed its row at the old ymax, so two rows are added to make the panel
	// extend below it.
	ymax += pixrow*2;
  }

  //Setting text item
  public JPanel TextItem(Object parent,int nloc,int ncol,int nc,String msg,String pn,String pt,int len,String value,double min,double max) {
    if (nc>MAXPARAM) {
      return null;
    }
    // The slot is claimed before the duplicate check, so the check below compares nc against the
    // item numbers of every earlier slot.
    nparam++;

    for (int i=0;i<nparam;i++) {
      if (nc==nitem[i]) {
        setMessage("The item number, "+nc+" overlaps.");
        return null;
      }
    }

	JPanel pntmp = new JPanel();
	pntmp.setLayout(new FlowLayout(FlowLayout.LEFT));
	JLabel label = new JLabel(msg,SwingConstants.LEFT);
	JTextField	tfd = new JTextField(value,len);
	pntmp.add(label);
	pntmp.add(tfd);
	((JPanel)parent).add(pntmp);
	pntmp.setSize(pntmp.getPreferredSize());
	// The panel is sized to its preferred size first, because under a null layout getWidth and
	// getHeight would otherwise be zero when setMaxXY reads them.
	pntmp.setLocation(ncol*pixcol,nloc*pixrow*3/2+pixrow/2);
	setMaxXY(parent,pntmp.getX(),pntmp.getY(),pntmp.getHeight(),pntmp.getWidth());

	// The text field itself is stored so that getParameters can read it and setParameters can
	// write it. pmin and pmax are the numeric range, and for character types pmax is the maximum
	// length.
	object[nparam] = tfd;
	itemtype[nparam] = 1;
	nitem[nparam] = nc;
	pname[nparam] = pn;
	ptype[nparam] = pt;
	plen[nparam] = len;
	pmin[nparam] = min;
	pmax[nparam] = max;
	return	pntmp;
  }

  //Setting choice item
  public JPanel ChoiceItem(Object parent,int nloc,int ncol,int nc,String label,String varn,String type,String vals,String mnvl,int avli) {
    if (nc>MAXPARAM) {
      return null;
    }
    nparam++;

    for (int i=0;i<nparam;i++) {
      if (nc==nitem[i]) {
        setMessage("The item number, "+nc+" overlaps.");
        return null;
      }
    }

	JPanel pntmp = new JPanel();
	pntmp.setLayout(new FlowLayout(FlowLayout.LEFT));
	pntmp.add(new JLabel(label,SwingConstants.LEFT));
	ButtonGroup group = new ButtonGroup();

	int ch = 0;
	int ne = 0;

	// At most ten options fit in this array.
	JRadioButton rb[] = new JRadioButton[10];
	int lvs = vals.length();
	// Splits vals (labels) and mnvl (values) in step at each comma. For vals "A,B" and mnvl "0,1"
	// with avli 1, button A is unselected and B is selected. The loop stops once no comma is left
	// (t is 0). Each value in mnvl must parse as an integer.
	for (int i=0;i<=lvs;i++) {
	  int t = vals.indexOf(",")+1;
	  int v = mnvl.indexOf(",")+1;
      String vtmp;
	  if (t!=0) {
	    vtmp = vals.substring(ch,t-1);
	    vals = vals.substring(t,vals.length());
	    pvalue[nparam][i] = mnvl.substring(ch,v-1);
	    mnvl = mnvl.substring(v,mnvl.length());
	  } else {
	    vtmp = vals;
	    pvalue[nparam][i] = mnvl;
	  }
	  boolean as = false;
      if (Integer.parseInt(pvalue[nparam][i])== avli) {
        as = true;
      }

	  rb[i] = new JRadioButton(vtmp,as);
	  group.add(rb[i]);
	  pntmp.add(rb[i]);
	  object2[nparam][i] = rb[i];
      // Stops after the last token, or when a comma is the first character of what remains.
      if ( t <=1) {
        break;
      }
	}

	((JPanel)parent).add(pntmp);
	pntmp.setSize(pntmp.getPreferredSize());
	pntmp.setLocation(ncol*pixcol,nloc*pixrow*3/2+pixrow/2);

	setMaxXY(parent,pntmp.getX(),pntmp.getY(),pntmp.getHeight(),pntmp.getWidth());

	itemtype[nparam] = 2;
	nitem[nparam] = nc;
	pname[nparam] = varn;
	ptype[nparam] = type;
	return	pntmp;
  }

  //Setting check item
  public JPanel CheckItem(Object parent,int nloc,int ncol,int nc,String label,String varn,String vals,int avli) {
    if (nc>MAXPARAM) {
      return null;
    }
    nparam++;

    for (int i=0;i<nparam;i++) {
      if (nc==nitem[i]) {
        setMessage("The item number, "+nc+" overlaps.");
        return null;
      }
    }

	JPanel pntmp = new JPanel();
	pntmp.setLayout(new FlowLayout(FlowLayout.LEFT));
	pntmp.add(new JLabel(label,SwingConstants.LEFT));

	int ch = 0;

	// Labels are split as in ChoiceItem, but the buttons join no ButtonGroup, so each one toggles
	// on its own. avli -1 starts every button selected, and any other value starts all of them
	// cleared.
	JRadioButton rb[] = new JRadioButton[10];
	int lvs = vals.length();
	for (int i=0;i<=lvs;i++) {
	  int t = vals.indexOf(",")+1;
      String vtmp;
	  if (t!=0) {
	    vtmp = vals.substring(ch,t-1);
	    vals = vals.substring(t,vals.length());
	  } else {
	    vtmp = vals;
	  }
      if (avli==-1) {
	    rb[i] = new JRadioButton(vtmp,true);
      }
      else {
	    rb[i] = new JRadioButton(vtmp,false);
      }
	  pntmp.add(rb[i]);
	  object2[nparam][i] = rb[i];
      if ( t <=1) {
        break;
      }
	}

	((JPanel)parent).add(pntmp);
	pntmp.setSize(pntmp.getPreferredSize());
	pntmp.setLocation(ncol*pixcol,nloc*pixrow*3/2+pixrow/2);

	setMaxXY(parent,pntmp.getX(),pntmp.getY(),pntmp.getHeight(),pntmp.getWidth());

	itemtype[nparam] = 3;
	nitem[nparam] = nc;
	pname[nparam] = varn;
	// The type is fixed to "int". getParameters later rewrites it to "int"+count, for example
	// "int3" for three buttons.
	ptype[nparam] = "int";
	return	pntmp;
  }

  // Runs r once on the event thread in 100 ms. A handler that must wait for a task thread to end
  // comes back this way instead of sleeping on the event thread, which the task thread may need.
  void runAgainLater(Runnable r) {
	Timer again = new Timer(100, ev -> r.run());
	again.setRepeats(false);
	again.start();
  }

  // Typing in the text field selects the last radio button of its own choice-text item, whose
  // slot and button are kept when the listener is made, right after the buttons are built
  class NsWinChTextChanged extends KeyAdapter {
	/**
	 * The slot and button index are copied when the listener is constructed, so later ChTextItem
	 * calls, which overwrite tfn and tfi, do not retarget it.
	 */
	private int n = tfn, i = tfi;
	public void keyTyped(KeyEvent e){
	  ((JRadioButton)object2[n][i]).setSelected(true);
	}
  }

  //Setting Choice-Text Item
  public JPanel ChTextItem(Object parent,int nloc,int ncol,int nc,String msg,String pn,String pt,String pv,int len,float min,float max) {
    if (nc>MAXPARAM) {
      return null;
    }
    nparam++;

    for (int i=0;i<nparam;i++) {
      if (nc==nitem[i]) {
        setMessage("The item number, "+nc+" overlaps.");
        return null;
      }
    }
	JPanel pntmp = new JPanel();
	pntmp.setLayout(new FlowLayout(FlowLayout.LEFT));
	pntmp.add(new JLabel(msg,SwingConstants.LEFT));

	ButtonGroup group = new ButtonGroup();

	int cnt = 1;
	int nchr = pv.length();

	// Finds the comma positions in pv, with cm[0] = -1 standing for a comma just before the start.
	// For "auto,manual", cm becomes {-1,4,11} and cnt 2, so the substrings are (0,4) "auto" and
	// (5,11) "manual".
	int cm[] = new int[MAXITEM];
	cm[0] = -1;
    for (int i=1;i<cm.length;i++) {
      cm[i] = pv.indexOf(',',cm[i-1]+1);
      if (cm[i] == -1) {
        break;
      }
      cnt++;
    }
	cm[cnt] = nchr;

	// The first option starts selected. In getParameters a selected option whose value is "manual"
	// takes its value from the text field instead.
	for (int i=0;i<=cnt-1;i++) {
	  boolean sel = false;
      if (i==0) {
        sel = true;
      } else {
        sel = false;
      }
	  String vtmp = pv.substring(cm[i]+1,cm[i+1]);
      pvalue[nparam][i] = vtmp;

	  // A fresh ten-slot array is made on each pass, so the option index must stay below ten.
	  JRadioButton rbc[] = new JRadioButton[10];
	  rbc[i] = new JRadioButton(vtmp,sel);
	  group.add(rbc[i]);
	  pntmp.add(rbc[i]);
	  object2[nparam][i] = rbc[i];

	  // After the loop these hold the slot and the last button, which is the button the typing
	  // listener selects.
	  tfn = nparam;
	  tfi = i;
	}

	// The text field goes after the buttons, and it is also the widget stored in object for this
	// slot.
	chtext = new JTextField( len);
	chtext.addKeyListener(new NsWinChTextChanged());
	pntmp.add(chtext);

	((JPanel)parent).add(pntmp);
	pntmp.setSize(pntmp.getPreferredSize());
	pntmp.setLocation(ncol*pixcol,nloc*pixrow*3/2+pixrow/2);

	setMaxXY(parent,pntmp.getX(),pntmp.getY(),pntmp.getHeight(),pntmp.getWidth());

	object[nparam] = chtext;
	itemtype[nparam] = 4;
	nitem[nparam] = nc;
	pname[nparam] = pn;
	ptype[nparam] = pt;
	plen[nparam] = len;
	pmin[nparam] = min;
	pmax[nparam] = max;
	return	pntmp;
  }

  //Setting PullDown Menu Item
  public JPanel PDMenuItem(Object parent,int nloc,int ncol,int nc,String msg,String pn,String pt,String mi,String vl) {
    if (nc>MAXPARAM) {
      return null;
    }
    nparam++;

    for (int i=0;i<nparam;i++) {
      if (nc==nitem[i]) {
        setMessage("The item number, "+nc+" overlaps.");
        return null;
      }
    }

	JPanel pntmp = new JPanel();
	pntmp.setLayout(new FlowLayout(FlowLayout.LEFT));
	pntmp.add(new JLabel(msg,SwingConstants.LEFT));

    int nchri = 1;
    int nchrv = 1;
	int cm[] = new int[MAXITEM];
	int b[] = new int[MAXITEM];
	int bv[] = new int[MAXITEM];
	// Two forms of menu text are accepted. If mi contains "),(" the entries are parenthesised
	// groups split at each "),". For "(1,2),(3,4)", cm becomes {-2,4,10} and the entries are
	// substrings (0,5) "(1,2)" and (6,11) "(3,4)", with the parentheses kept. Otherwise mi is a
	// plain comma list.
	cm[0] = -2;
	b[0] = -1;
	bv[0] = -1;
     if (mi.indexOf("),(") != -1) {
      for (int i=1;i<cm.length;i++) {
        cm[i] = mi.indexOf("),",cm[i-1]+1);
        if (cm[i] == -1) {
          break;
        }
        nchri++;
      }
    } else {
      for (int i=1;i<b.length;i++) {
        b[i] = mi.indexOf(',',b[i-1]+1);
        if (b[i] == -1) {
          break;
        }
        nchri++;
      }
	}
    // The values in vl are split at commas into pvalue. Their order must match the menu entries,
    // because setParameters selects by the index of the matching value.
    for (int i=1;i<bv.length;i++) {
      bv[i] = vl.indexOf(',',bv[i-1]+1);
      if (bv[i] == -1) {
        break;
      }
      nchrv++;
    }
	cm[nchri] = mi.length()-1;
	b[nchri] = mi.length();
	bv[nchrv] = vl.length();

	JComboBox pullmenu = new JComboBox();

	for (int i=0;i<=nchri-1;i++) {
	  if (mi.indexOf("),(") != -1) {
		pmenuitem[nparam][i] = mi.substring(cm[i]+2,cm[i+1]+1);
	  }
      if (mi.indexOf("),(") == -1) {
        pmenuitem[nparam][i] = mi.substring(b[i]+1,b[i+1]);
      }
	  // The same String object is stored in pmenuitem and added to the combo box. getParameters
	  // matches the selected item against it with == on the object reference.
	  pullmenu.addItem(pmenuitem[nparam][i]);
	}
	object[nparam] = pullmenu;

	for (int i=0;i<=nchrv-1;i++) {
	  pvalue[nparam][i] = vl.substring(bv[i]+1,bv[i+1]);
	}

	pntmp.add(pullmenu);

	((JPanel)parent).add(pntmp);
	pntmp.setSize(pntmp.getPreferredSize());
	pntmp.setLocation(ncol*pixcol,nloc*pixrow*3/2+pixrow/2);

	setMaxXY(parent,pntmp.getX(),pntmp.getY(),pntmp.getHeight(),pntmp.getWidth());

	itemtype[nparam] = 5;
	nitem[nparam] = nc;
	pname[nparam] = pn;
	ptype[nparam] = pt;
	return	pntmp;
  }

  //Setting parameters which are not to be displayed on panels
  public void FixedItem(int nc,String pn,String pt,int len,String value) {
    // Unlike the visible items, this one only posts a message on a too-large or duplicate number
    // and still registers the slot.
    if (nc>MAXPARAM) {
      setMessage("Too large item number !");
    }
    nparam++;

    for (int i=0;i<nparam;i++) {
      if (nc==nitem[i]) {
        setMessage("The item number, "+nc+" overlaps.");
      }
    }
	itemtype[nparam] = 6;
	nitem[nparam] = nc;
	pname[nparam] = pn;
	ptype[nparam] = pt;
	pvalue[nparam][0] = value;
  }

  //Setting Labels
  public JPanel LabelItem(Object parent,int nloc,int ncol,String msg) {
	// Labels take no slot and no item number. They only widen the panel extents.
	JPanel pntmp = new JPanel();
	pntmp.setLayout(new FlowLayout(FlowLayout.LEFT));
	pntmp.add(new JLabel(msg,SwingConstants.LEFT));

	((JPanel)parent).add(pntmp);
	pntmp.setSize(pntmp.getPreferredSize());
	pntmp.setLocation(ncol*pixcol,nloc*pixrow*3/2+pixrow/2);

	setMaxXY(parent,pntmp.getX(),pntmp.getY(),pntmp.getHeight(),pntmp.getWidth());
	return pntmp;
  }

  /**
   * Grows the extents of whichever panel the widget was added to: PANEL feeds xmax/ymax for
   * fitPanel and fitFrame, and any other parent feeds opxmax/opymax for the option frame. With x
   * 36, width 200 and xmax 180, xmax becomes 236.
   */
  public void setMaxXY(Object pnt,int x,int y,int ht,int wd) {
    if (pnt == PANEL) {
      if (x+wd > xmax) {
        xmax=x+wd;
      }
      if (y+ht > ymax) {
        ymax=y+ht;
      }
    } else {
      if (x+wd > opxmax) {
        opxmax=x+wd;
      }
      if (y+ht > opymax) {
        opymax=y+ht;
      }
    }
  }

  /**
   * Must run after every item is placed. paraminit records the starting parameter strings, and it
   * is null if a value is invalid at that point.
   */
  public void fitPanel() {
	((JPanel)PANEL).setPreferredSize(new Dimension(xmax,ymax));

    paraminit	= getParameters();
  }

  public void fitFrame(int lx,int ly) {
    int pnlx = xmax;
    int pnly = ymax+pixrow;

    // The panel height counted toward the window is capped at 500, so larger panels rely on the
    // scroll pane. The width adds four columns (72 pixels) of margin.
    if (pnly>500) {
      pnly=500;
    }
    int px = pnlx+pixcol*4;

    Dimension mge = msg.getSize();
    // Adds fixed room below the panel plus the current height of msg, and the spectrum area with
    // two more rows when it exists.
    int py = pnly+(152+pixrow*3/2+mge.height);
    if (spwin != null) {
      mge = spwin.getSize();
      py +=mge.height+pixrow*2;
    }

    this.setBounds(lx,ly,px,py);
	this.show();
  }

  // Returns an array of String which stores parameter strings
  public String[]	getParameters() {
    String[] get = new String[MAXPARAM];
    int k = 0;
    int i = 0;
    int cntinvalidparameters=0;
	try {
	  // Every slot with a name produces one entry, for example "gain(float,3)=1.5". k ends one
	  // past the last named slot, and the extra entries are appended from there.
	  for (i=0;i<=nparam;i++) {
	    if (pname[i] != null) {
		  if (itemtype[i] == 1) {     // TEXT ITEM
			value[i] = ((JTextField)object[i]).getText().trim();
			// For character types the length is checked against pmax, and the type is rewritten to
			// "c" plus the field length, for example "c8".
			if (ptype[i].substring(0,1).equals("c")) {   //CHAR TYPE
			  if (value[i].length() > pmax[i]) {
				setMessage("Name("+pname[i]+")is too long.\n");
                cntinvalidparameters++;
			  }
              ptype[i] = "c"+plen[i];
			}
			// Numeric checks skip empty fields. Text that does not parse throws
			// NumberFormatException, which the outer catch turns into a null result.
			if (ptype[i].equals("int") && !value[i].equals("")) {
			  int vali = Integer.valueOf(value[i]).intValue();
              if ( vali > pmax[i]) {
				setMessage("Invalid parameter(s) !! "+pname[i]+"("+vali+") >"+pmax[i]+"\n");
                cntinvalidparameters++;
 			  }
			  if ( vali < pmin[i]) {
				setMessage("Invalid parameter(s) !! "+pname[i]+"("+vali+") <"+pmin[i]+"\n");
                cntinvalidparameters++;
			  }
			}
			if (ptype[i].equals("float") && !value[i].equals("")) {
			  float valf = Float.valueOf(value[i]).floatValue();
              if ( valf > pmax[i]) {
				setMessage("Invalid parameter(s) !! "+pname[i]+"("+valf+") >"+pmax[i]+"\n");
                cntinvalidparameters++;
			  }
              if ( valf < pmin[i]) {
				setMessage("Invalid parameter(s) !! "+pname[i]+"("+valf+") <"+pmin[i]+"\n");
                cntinvalidparameters++;
			  }
            }
			if (ptype[i].equals("double") && !value[i].equals("")) {
			double vald = Double.valueOf(value[i]).doubleValue();
              if ( vald > pmax[i]) {
				setMessage("Invalid parameter(s) !! "+pname[i]+"("+vald+") >"+pmax[i]+"\n");
                cntinvalidparameters++;
			  }
			  if ( vald < pmin[i]) {
				setMessage("Invalid parameter(s) !! "+pname[i]+"("+vald+") <"+pmin[i]+"\n");
                cntinvalidparameters++;
			  }
			}
		  }
		  if (itemtype[i] == 2) {     // CHOICE ITEM
			// The value of the selected button is taken. If no button is selected, the value left
			// over from the previous call remains.
			for (int j=0;j<object2[0].length;j++) {
			  if (object2[i][j] != null && ((JRadioButton)object2[i][j]).isSelected()) {
			    value[i] = pvalue[i][j];
			  }
			}
		  }
          if (itemtype[i] == 3) {     // CHECK ITEM
			int cn = 0;
            String chck = "";
			// Builds one "1," or "0," per existing button, so three buttons with the middle one
			// cleared give "1,0,1," and the type "int3".
			for (int j=0;j<object2[0].length;j++) {
              if (object2[i][j] != null) {
      			  if (((JRadioButton)object2[i][j]).isSelected()) {
      			    chck = chck+"1,";
				  }
                else {
                    chck = chck+"0,";
				  }
                cn = j+1;
              }
			}
            ptype[i] = "int"+cn;
            value[i] = chck;
		  }
		  if (itemtype[i] == 4) {     // CH-TEXT ITEM
			for (int j=0;j<object2[0].length;j++) {
			  if (object2[i][j] != null && ((JRadioButton)object2[i][j]).isSelected()) {
                if (pvalue[i][j].equals("manual")) {
			      value[i] = ((JTextField)object[i]).getText().trim();
                } else {
			      value[i] = pvalue[i][j];
                }
              }
			}
			// The resolved text is then length-checked against pmax like a character text item,
			// and the type becomes "c" plus the field length.
			int vallen = value[i].length();
            ptype[i] = "c"+plen[i];
			if (vallen > pmax[i]) {
			  setMessage("Name("+pname[i]+") is too long.\n");
              cntinvalidparameters++;
			}
		  }
		  if (itemtype[i] == 5) {     // PD MENU ITEM
			for (int j=0;j<pmenuitem[0].length;j++) {
			    // Reference comparison works because the combo box hands back the very String
			    // object that was added from pmenuitem.
			    if (pmenuitem[i][j] != null && ((JComboBox)object[i]).getSelectedItem() == pmenuitem[i][j]) {
				  value[i] = pvalue[i][j];
				}
			}
		  }
		  if (itemtype[i] == 6) {     // FIXED ITEM
			value[i] = pvalue[i][0];
		  }
		  // Every item kind ends up as "name(type,itemnumber)=value".
		  get[i] = pname[i]+"("+ptype[i]+","+nitem[i]+")="+value[i];
		  k = i+1;
		}
	  }

      // The spectrum text becomes one "spwindow(c,0)=" entry with its newlines removed. value[0]
      // is used to hold that text, so getValues()[0] shows it afterwards.
      if (spwin != null) {
		value[0] = spwin.getText();
		get[k] = "spwindow(c,0)=";
        for (int len=0;len<value[0].length();len++) {
          if (value[0].substring(len,len+1).compareTo("\n") != 0) {
            get[k] = get[k]+value[0].substring(len,len+1);
          }
        }
		// The Dir entry always follows the item entries. The handlers treat everything after it as
		// extra arguments.
		get[k+1] = "Dir="+defaultdir+"/";
		k += 2;
      }
      else {
		get[k] = "Dir="+defaultdir+"/";
		k++;
      }

	  // The Nfile count is written, followed by File1 to FileN taken from slctdfiles, stopping
	  // early at the first null name.
	  if (slctdfiles[0] != null) {
		get[k] = "Nfile="+slctdfiles[0];
		for (i=k+1;i<k+1+Integer.parseInt(slctdfiles[0]);i++) {
		  if (slctdfiles[i-k] != null) {
		    get[i] = "File"+(i-k)+"="+slctdfiles[i-k];
          } else {
            break;
          }
		}
	  }

	  // R4kto2k is placed after the last file slot that the Nfile count reserves, or straight
	  // after Dir when there is no count.
	  if (rawbmode != null) {
        if (slctdfiles[0] != null)
		  i = k + 1+ Integer.parseInt(slctdfiles[0]);
        else
          i = k;
		get[i] = "R4kto2k="+rawbmode;
	  }

      // Every invalid value has already been reported through setMessage, so the user sees all of
      // them before the null result is returned.
      if(cntinvalidparameters!=0){
          return null;
      }
	} catch (Exception e) {
      System.out.println("Exception:"+e);
	  System.out.println("Invalid parameter(s)!! \n");
	  return null;
	}
	return	get;
  }

  public String[]	getValues() {
    return	value;
  }

  // Set task parametes to panel(input items)
  public int setParameters(String[] com) {

    String mbuf;
	String[] prmtd = new String[20];
    int nfl = 1;   // next slot in slctdfiles
    int nprm = 0;  // number of File entries read
    int ndir = 0;  // index of the Dir entry
    // The entries must be in slot order, as getParameters produces them. Entry i is applied to the
    // widget of slot i, with the value taken after the first '='.
    if (com == null) {
      return	-1;
    }

    if (com.length == 0) {
      return	-1;
    }
	rawbmode = null;
    for (int i=0;i<com.length;) {

      if (com[i] == null) {
        break;
      }

      int k = com[i].indexOf('=');
      int l = com[i].indexOf(',');
      mbuf = com[i].substring(k+1);

      if (itemtype[i] == 1) {	// TEXT ITEM
		((JTextField)object[i]).setText(mbuf.trim());
      }
      if (itemtype[i] == 2) {	// CHOICE ITEM
        for (int j=0;j<object2[i].length;j++) {
		  if (object2[i][j] != null && mbuf != null && mbuf.equals(pvalue[i][j]) ) {
		    ((JRadioButton)object2[i][j]).setSelected(true);
          }
		}
      }
      if (itemtype[i] == 3) {	// CHECK ITEM
        for (int j=0;j<object2[i].length;j++) {
		  if (object2[i][j] != null) {
            // The check value is read as in "1,0,1,", with button j at character j*2. A value
            // shorter than the number of buttons makes the method return -1 partway through.
            if (mbuf.length() > j) {
			  if (mbuf.charAt(j*2) == '1') {
		         ((JRadioButton)object2[i][j]).setSelected(true);
              }
			  if (mbuf.charAt(j*2) == '0') {
		         ((JRadioButton)object2[i][j]).setSelected(false);
              }
            } else {
                return -1;
            }
          }
		}
      }
      if (itemtype[i] == 4) {	// CH-TEXT ITEM
        for (int j=0;j<object2[i].length;j++) {
		  if (object2[i][j] != null) {
			// The button whose value matches is selected. If none does, the last button is
			// selected and the raw value is put in the text field. For options "auto,manual" and
			// the value "3.5", "manual" is selected and the field shows 3.5.
			if( mbuf.equals(pvalue[i][j]) ) {
              ((JRadioButton)object2[i][j]).setSelected(true);
			  ((JTextField)object[i]).setText("");
              break;
            }
            else if (j+1 == object2[i].length || object2[i][j+1] == null) {
			  ((JRadioButton)object2[i][j]).setSelected(true);
			  ((JTextField)object[i]).setText(mbuf.trim());
              break;
            }
          }
		}
      }
      if (itemtype[i] == 5) {	// PD MENU ITEM
        for (int j=0;j<pvalue[i].length;j++) {
		  if (pvalue[i][j] != null && mbuf.equals(pvalue[i][j])) {
			((JComboBox)object[i]).setSelectedIndex(j);
          }
		}
      }

      // Each entry must be at least five characters long for these prefix tests. The spectrum text
      // starts after the 14-character prefix "spwindow(c,0)=".
      if (com[i].substring(0,5).equals("spwin")) {
        String tmp1 = com[i].substring(14);
		int leng = spwin.getText().length();
		spwin.replaceRange(tmp1,0,leng);
	  }
      if (com[i].substring(0,3).equals("Dir")) {
        ndir = i;
	  }
      // When the entry after the last Dir (or after the first entry, before any Dir is seen) is
      // null, no file entries follow, so the message area and the selected-file lists are cleared.
      if (com[ndir+1] == null) {
		msg.setText("");
		for (nfl=0;nfl<slctdfiles.length;nfl++) {
		  slctdfiles[nfl] = null;
		  prmtd[nfl] = null;
		}
	  }
      // The count is taken after "Nfile=", and prmtd starts the summary line that lists the
      // selected files.
      if (com[i].substring(0,5).equals("Nfile")) {
        slctdfiles[0] = com[i].substring(6);
        prmtd[0] = "<Selected files> : ";
	  }

      // Files are stored from slot 1 in the order read, and each name is also added to the
      // summary, for example "<Selected files> : a / b / ".
      if (com[i].substring(0,4).equals("File")) {
        slctdfiles[nfl] = com[i].substring(com[i].indexOf('=')+1);
        prmtd[nfl] = com[i].substring(com[i].indexOf('=')+1)+" / ";
		nfl++;
		nprm++;
      }
      if (com[i].startsWith("R4kto2k")) {
		rawbmode = com[i].substring(8);
      }
      i++;
    }

    // The summary is shown only when at least one File entry was read. prmtd[0] holds its heading.
    if (nprm>=1) {
	  msg.setText("");
	  mbuf = "";
	  for (int j=0;j<=nprm;j++) {
	    mbuf = mbuf+prmtd[j];
      }
	  setMessage(mbuf+"\n");
    }

    return	0;
  }

  // Returns parameter string array which are read from input file
  public	String[] readParametersFromFile(String file) {

    String tmpcom[] = new String[MAXPARAM];

    try (FileReader	fr  = new FileReader(file)) {
		BufferedReader in = new BufferedReader(fr);
		String str;
		int nc = 0;

		while ((str = in.readLine()) != null) {
	  if (str.length() != 0) {
        // A "TASK name" line must name this window's task, otherwise nothing is returned. Files
        // without a TASK line are accepted.
        if (str.startsWith("TASK")) {
          if (!str.substring(5).trim().equals(taskname)) {
            setMessage("Wrong parameter file.\n");
		    return	null;
          }
        }
      }
		  // Only lines containing '(' (item entries) and the file and raw-mode lines are kept, in
		  // file order, and the rest of the array stays null.
		  if (str.indexOf('(') != -1) {
			tmpcom[nc] = str;
			nc++;
		  }
	  // The entries of the selected files and the raw mode are kept as well.
	  if (str.startsWith("Nfile") || str.startsWith("File") || str.startsWith("R4kto2k")) {
			tmpcom[nc] = str;
			nc++;
	  }
		}

		return	tmpcom;
    } catch (IOException e) {
		return	null;
    }
  }

  // Save parameter string array to a file
  public	int	saveParametersToFile(String file,String[] com) {

    // Writes each non-null entry on its own line and writes no TASK line. Returns 0, or -1 when
    // writing fails.
    int nc = com.length;

    try (FileWriter	fw = new FileWriter(file)) {

	  for (int i=0;i<nc;i++) {
	    if (com[i] != null) {
          fw.write(com[i]+"\n");
        }
	  }
    } catch (IOException e) {
      e.printStackTrace();
      return	-1;
    }

    return	0;
  }

  class NsWinFileList implements ActionListener {
	public void actionPerformed(ActionEvent e) {
        String[] prm;
	String title;
	// The current values are needed only for the Dir entry, whose text after '=' becomes the
	// directory for the task.
	prm = getParameters();
	if (prm == null) return;	// getParameters found an invalid value
	String ddir = "";
	for (int i=0;i<prm.length;i++) {
	  if (prm[i] != null && prm[i].substring(0,3).equals("Dir")) {
		int k = prm[i].indexOf('=');
		ddir = prm[i].substring(k+1);
	  }
	}
	
	// The file list comes from a task object made for this directory and the stored account
	// settings. A check() result of 0 or less stops the handler.
	NsTaskBase task = new NsTaskBase(0,win,ddir,account,project,passwd,url);
	if (task.check() <= 0) {
	  setMessage("Error to instance Nstask on<"+url+">\n");
	  return;
	}
	Frame flg = new Frame();
	String[][] flist = task.getFlist();
	try {
		title = "Set file name to "+taskname;

	    // The dialog is created once and kept. Later clicks refill it with the new list and
	    // re-show it, keeping the selections.
	    if (fldlg == null) {
		  fldlg = new NsWinFLDialog(win,flg,title,false,flist,datatype,tempflag,infile,inclass,inseq,outfile,outclass,outseq);

		  fldlg.setBounds(500,150,500,500);
		  fldlg.show();
	    } else {
		  fldlg.setFtable(flist);
		  fldlg.displayFList();
		  fldlg.getParamValue();
		  fldlg.setSelectedFList();
		  fldlg.show();
	    }
	} catch(Exception excpt) {
		System.err.println("You couldn't access object Server.");
	}

	// When this window closes, the file-list dialog is disposed with it.
	addWindowListener(new WindowAdapter(){
	public void windowClosing(WindowEvent e) {
	  if (fldlg != null) {
	    fldlg.dispose();
	  }
	}
      });
  }
  }

  public void fileListButton(int nloc,int ncol,String datatype,int tempflag,String infile,String inclass,String inseq,String outfile,String outclass,String outseq) {
    JButton button = new JButton("File List");
    ((JPanel)PANEL).add(button);
    button.setSize(button.getPreferredSize());
    button.setLocation(ncol*pixcol,nloc*pixrow*3/2+pixrow/2+4);

	// These settings are only stored here. They are handed to the file-list dialog when it is
	// first built.
	this.datatype = datatype;
	this.tempflag = tempflag;
	this.infile = infile;
	this.inclass = inclass;
	this.inseq = inseq;
	this.outfile = outfile;
	this.outclass = outclass;
	this.outseq = outseq;

    button.addActionListener(new NsWinFileList());
  }

  class NsWinOptionFrameVisible implements ActionListener {
	public void actionPerformed(ActionEvent e) {
	   int pnlx = opxmax;
	   int pnly = opymax;

	   optionframe.optionpanel.setPreferredSize(new Dimension(pnlx,pnly));

	   int	px = pnlx+pixcol*4;
	   int	py = pnly+48;

	   // The option frame is sized from the option-panel extents plus margins, capped at 800 by
	   // 550, and placed 50 pixels right of and below this window.
	   if (px > 800) {
             px = 800;
           }
	   if (py > 550) {
             py = 550;
           }

	   Point	pnt = getLocation();

	   optionframe.setBounds(pnt.x+50,pnt.y+50,px,py);
	   optionframe.show();

	   addWindowListener(new WindowAdapter(){
	   public void windowClosing(WindowEvent e) {
	   if (optionframe != null) {
	     optionframe.dispose();
	   }
	  }
	 });
    }
  }

  public void optionButton(int nloc,int ncol) {
    // This must be called before any item is added to OPTION, since OPTION is set here. Items
    // placed on it grow opxmax/opymax rather than the main extents.
    optionframe = new NsWinOptionFrame(this);


    JButton button = new JButton("OPTION");
    ((JPanel)PANEL).add(button);
    button.setSize(button.getPreferredSize());
    button.setLocation(ncol*pixcol,nloc*pixrow*3/2+pixrow/2+4);

    button.addActionListener(new NsWinOptionFrameVisible());
    OPTION = optionframe.optionpanel;
    optionframe.setTitle("Option of "+taskname);
  }

  public void spButtons(String fname1,String fclass1) {
	fname = fname1;
	fclass = fclass1;
    JLabel label = new JLabel("<Spectrum Window>");
    ((JPanel)PANEL).add(label);
    label.setSize(label.getPreferredSize());
    // The label and both buttons go on the row at the current ymax, which spWindow then enlarges.
    // The buttons sit at columns 12 and 23 (x 216 and 414).
    label.setLocation(pixcol*1,ymax+4);

    JButton button1 = new JButton("POSITION MAP");
    ((JPanel)PANEL).add(button1);
    button1.setSize(button1.getPreferredSize());
    button1.setLocation(pixcol*12,ymax);
    button1.addActionListener(new NsWinPositionMap());

    JButton button2 = new JButton("SP. ALL");
    ((JPanel)PANEL).add(button2);
    button2.setSize(button2.getPreferredSize());
    button2.setLocation(pixcol*23,ymax);
    button2.addActionListener(new NsWinSpAll());
  }

  //setting the button of the coordinate position map, which fills the corner items
  public void CoordPmapButton(Object parent,int nloc,int ncol,String fname1,String fclass1,int pmaptype1,String blcx1,String blcy1,String trcx1,String trcy1,String coord1,String pjmode1) {
	fname = fname1;
	fclass = fclass1;
	// Only the parameter names are stored here. The handler looks them up among the current
	// entries and text fields when the button is pressed.
	pmaptype = pmaptype1;
	blcx = blcx1;
	blcy = blcy1;
	trcx = trcx1;
	trcy = trcy1;
	coord = coord1;
	pjmode = pjmode1;
    JButton button = new JButton("POSITION MAP");
    ((JPanel)parent).add(button);
    button.setSize(button.getPreferredSize());
    button.setLocation(ncol*pixcol,nloc*pixrow*3/2+pixrow/2+4);
    button.addActionListener(new NsWinCoordPositionMap());
  }

  class NsWinSpAll implements ActionListener {
	public void actionPerformed(ActionEvent e) {
      String[] prm;
      String tmp;
      String ffp = null, ffc = null;
      String ddir = null;
      tmp = "";

      prm = getParameters();
      if (prm == null) return;	// getParameters found an invalid value
      for (int i=0;i<prm.length;i++) {
        if (prm[i] != null) {
		  // Entries after the Dir entry (files and raw mode) are joined with trailing commas. For
		  // "Dir=/d/", "Nfile=1", "File1=x", tmp becomes "Nfile=1,File1=x,". Dir itself is left
		  // out because ddir is set only after this test.
		  if (ddir != null) {
		   tmp = tmp+prm[i]+",";
          }
 	      if (prm[i].substring(0,3).equals("Dir")) {
 	        int k = prm[i].indexOf('=');
	        ddir = prm[i].substring(k+1);
	      }
          else if (prm[i].indexOf('(') > 0) {
			// The input name and class are the values of the entries whose names equal fname and
			// fclass.
			if (prm[i].substring(0,prm[i].indexOf('(')).equals(fname)) {
	          ffp = prm[i].substring(prm[i].indexOf('=')+1);
			} else if (prm[i].substring(0,prm[i].indexOf('(')).equals(fclass)) {
	          ffc = prm[i].substring(prm[i].indexOf('=')+1);
			}
	      }
        }
      }
	  NsTaskBase task = new NsTaskBase(0,win,ddir,account,project,passwd,url);
      if (task.check() <= 0) {
		setMessage("Error to instance Nstask on<"+url+">\n");
		return;
      }

	  if (ffp == null) {
        setMessage("No specification of input file\n");
        return;
      }
	  if (ffp.length() == 0) {
        setMessage("No specification of input file\n");
        return;
	  }
	  // A missing or empty class is sent as "X".
	  if (ffc == null) {
        ffc= "X";
      }
	  else if (ffc.length() == 0) {
        ffc= "X";
      }

	  // The text sent is "name class extras", and a non-empty reply replaces the spectrum window
	  // text.
	  String inpstr = ffp+" "+ffc+" "+tmp;
      tmp = task.util("SPALL",inpstr);

      if (tmp.compareTo("") != 0) {
		spwin.setText(tmp);
      }
    }
  }

  class NsWinPositionMap implements ActionListener {
	public void actionPerformed(ActionEvent e) {
      String[] prm;
      String ddir = null, tmp;
      String ffp = null,ffc = null;

      tmp = " ";

      prm = getParameters();
      if (prm == null) return;	// getParameters found an invalid value
      for (int i=0;i<prm.length;i++) {
        if (prm[i] != null) {
		  // The extras are collected as in NsWinSpAll, but tmp starts with a space.
		  if (ddir != null) {
		   tmp = tmp+prm[i]+",";
          }
 	      if (prm[i].substring(0,3).equals("Dir")) {
 	        int k = prm[i].indexOf('=');
	        ddir = prm[i].substring(k+1);
	      }
          else if (prm[i].indexOf('(') > 0) {
			if (prm[i].substring(0,prm[i].indexOf('(')).equals(fname)) {
	          ffp = prm[i].substring(prm[i].indexOf('=')+1);
			} else if (prm[i].substring(0,prm[i].indexOf('(')).equals(fclass)) {
	          ffc = prm[i].substring(prm[i].indexOf('=')+1);
			}
	      }
        }
      }

	  if (ffp == null) {
        setMessage("No specification of input file\n");
        return;
      }
	  if (ffp.length() == 0) {
        setMessage("No specification of input file\n");
        return;
	  }

	  // This is called on every attempt, including the repeats while the previous map is still
	  // running.
	  setExitToTtt(2);
      // wait for the previous position map task to finish
      if (taskp != null) {
		// Instead of sleeping on the event thread, which froze every window, the click is made
		// again in 100 ms (asking the previous map to end once more), unless the window has been
		// closed. The handler does not continue until the previous map thread has ended.
		if (taskp.isAlive()) {
		  runAgainLater(() -> { if (isDisplayable()) actionPerformed(e); });
		  return;
		}
      }
	  NsTaskBase task = new NsTaskBase(2,win,ddir,account,project,passwd,url);
      if (task.check() <= 0) {
		System.out.println("Error to instance Nstask");
		return;
      }
      	  initAccessToTask(2,task);
      // The returned thread is kept so that the next click can tell whether this map is still
      // running.
      taskp = task.pmset(3,ffp,ffc,0,0,spwin,null,null,null,null,tmp);
    }
  }

  class NsWinCoordPositionMap implements ActionListener {
	public void actionPerformed(ActionEvent e) {
      String[] prm;
      String ddir = null;
      String ffp = null,ffc = null,tmp;
      int mode,pmode;
      JTextField	tfblcx = null,tfblcy = null,tftrcx = null,tftrcy = null;

      tmp = "";
      mode = 0;
      pmode = 1;
      prm = getParameters();
      if (prm == null) return;	// getParameters found an invalid value
      for (int i=0;i<prm.length;i++) {
        if (prm[i] != null) {
		  // The extras are collected after Dir as in NsWinSpAll. Here the Dir test and the '('
		  // test are separate, which gives the same result because the Dir entry contains no '('.
		  if (ddir != null) {
		   tmp = tmp+prm[i]+",";
          }
 	      if (prm[i].substring(0,3).equals("Dir")) {
		   ddir = prm[i].substring(prm[i].indexOf('=')+1);
	      }
          if (prm[i].indexOf('(') > 0) {
			if (prm[i].substring(0,prm[i].indexOf('(')).equals(fname)) {
			  ffp = prm[i].substring(prm[i].indexOf('=')+1);
			} else if (prm[i].substring(0,prm[i].indexOf('(')).equals(fclass)) {
			  ffc = prm[i].substring(prm[i].indexOf('=')+1);
			} else if (prm[i].substring(0,prm[i].indexOf('(')).equals(coord)) {
			  // The coordinate and projection entries must hold integers. When they are absent,
			  // mode stays 0 and pmode stays 1.
			  mode = Integer.valueOf(prm[i].substring(prm[i].indexOf('=')+1));
			} else if (prm[i].substring(0,prm[i].indexOf('(')).equals(pjmode)) {
			  pmode = Integer.valueOf(prm[i].substring(prm[i].indexOf('=')+1));
			}
	      }
        }
      }

	  if (ffp == null) {
        setMessage("No specification of input file\n");
        return;
      }
	  if (ffp.length() == 0) {
        setMessage("No specification of input file\n");
        return;
	  }

	  // Finds the text fields whose names exactly equal the stored corner names, so that the map
	  // task can fill them. A name that matches nothing leaves its field null. These slots must
	  // hold text fields for the cast to succeed.
	  for (int n=0;n<nparam+1;n++) {
		if (pname[n] != null) {
		  if (pname[n].length() == blcx.length() && pname[n].substring(0,blcx.length()).equals(blcx)) {
			tfblcx = (JTextField)object[n];
		  } else {
		    if (pname[n].length() == blcy.length() && pname[n].substring(0,blcy.length()).equals(blcy)) {
			  tfblcy = (JTextField)object[n];
		    }
		    if (pname[n].length() == trcx.length() && pname[n].substring(0,trcx.length()).equals(trcx)) {
			  tftrcx = (JTextField)object[n];
		    }
		    if (pname[n].length() == trcy.length() && pname[n].substring(0,trcy.length()).equals(trcy)) {
			  tftrcy = (JTextField)object[n];
		    }
		  }
		}
	  }
      setExitToTtt(2);
      // wait for the previous position map task to finish, as in NsWinPositionMap
      if (taskp != null) {
		if (taskp.isAlive()) {
		  runAgainLater(() -> { if (isDisplayable()) actionPerformed(e); });
		  return;
		}
      }

	  NsTaskBase task = new NsTaskBase(2,win,ddir,account,project,passwd,url);
      if (task.check() <= 0) {
		System.out.println("Error to instance Nstask");
		return;
      }
      initAccessToTask(2,task);
	  // Unlike NsWinPositionMap, this passes the stored map type, both modes and the four corner
	  // fields, with no spectrum area.
	  taskp = task.pmset(pmaptype,ffp,ffc,mode,pmode,null,tfblcx,tfblcy,tftrcx,tftrcy,tmp);
    }
  }
}
