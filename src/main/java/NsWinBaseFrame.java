import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Calendar;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * Frame that adds Exec, Message, Parameters and Help menus on top of NsWinParameters and runs an
 * NsTask on its own thread.
 */
class NsWinBaseFrame extends NsWinParameters implements ActionListener{

  private JMenuItem start, cancel, search, search2, selectall, deleteall;
  private JMenuItem paramin, paramls, paramgt, paramsv, hlpthis, hlpgnrl;
  private JTextField tfSearch;
  private String taskname, taskfunc, defdir;
  private NsTask task;
  private String version, account, project, passwd, url;
  private Thread taskp = null;
  private NsWinHLPFrame hlpframe = null;
  private String dir;
  private String searchtxt, message, readmsg, restmsg;
  private int matchstart;


  public void initFrame(String tname, String tfunc, String ddir,
			String v, String a, String p, String pw, String u){
    setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    addWindowListener(
      new WindowAdapter(){
        // For each of slots 0 to 3, signal exit and wait for the task thread to end before
        // disposing, so no slot is disposed while the task may still use it. Instead of sleeping
        // on the event thread, which the task thread may need, this is done again in 100 ms.
        public void windowClosing(WindowEvent e){
          for(int i=0; i < 4; i++){
	    setExitToTtt(i);
	    if(taskp != null){
              if(taskp.isAlive()){
                runAgainLater(() -> windowClosing(e));
                return;
              }
            }
	    disposeTtt(i);
	    disposeLll(i);
	  }
	  if(hlpframe != null){
            hlpframe.dispose();
          }
	  // Cleared so the next Help request builds a fresh help frame.
	  hlpframe = null;
        }
      }
    );


    taskname = tname; taskfunc = tfunc; version = v;
    account = a; project = p; passwd = pw;
    defdir = ddir; url = u;
    setTitle(taskname + ":" + taskfunc);
    initTtt();

    JMenuBar menuBar = new JMenuBar();
    this.setJMenuBar(menuBar);

    makeMessageWindow();

    /* prepare for handle parameter */
    initParameters(taskname,defdir, account, project, passwd, url);

    /* Exec menu */
    JMenu exec = new JMenu("Exec", true);
    start = new JMenuItem("Start");
    start.addActionListener(this);
    exec.add(start);
    cancel = new JMenuItem("Cancel");
    exec.add(cancel);
    menuBar.add(exec);

    /* message menu */
    JMenu message = new JMenu("Message", true);
    search = new JMenuItem("Search text");
    search.addActionListener(this);
    message.add(search);
    search2 = new JMenuItem("Search again");
    search2.addActionListener(this);
    message.add(search2);
    selectall = new JMenuItem("Select all text");
    selectall.addActionListener(this);
    message.add(selectall);
    deleteall = new JMenuItem("Delete all text");
    deleteall.addActionListener(this);
    message.add(deleteall);
    menuBar.add(message);

    /* parameter menu */
    JMenu param = new JMenu("Parameters", true);
    paramin = new JMenuItem("Init");
    paramin.addActionListener(this);
    param.add(paramin);
    paramls = new JMenuItem("Last");
    paramls.addActionListener(this);
    param.add(paramls);
    paramgt = new JMenuItem("Get from file ...");
    paramgt.addActionListener(this);
    param.add(paramgt);
    paramsv = new JMenuItem("Save to file ...");
    paramsv.addActionListener(this);
    param.add(paramsv);
    menuBar.add(param);

    /* help menu */
    JMenu hlp = new JMenu("Help", true);
    hlpthis = new JMenuItem("This procedure");
    hlpthis.addActionListener(this);
    hlp.add(hlpthis);
    menuBar.add(hlp);

  }


  public void actionPerformed(ActionEvent ae){
    int i, k, eq, count;
    Object  source = ae.getSource();
    String[] para;
    String[] buf = new String[MAXPARAM+2];

    if(source == start){

      // Stop slot 0 and wait for any earlier task thread to finish, so only one task runs from
      // this frame at a time. Instead of sleeping on the event thread, which the task thread may
      // need, the click is made again in 100 ms, unless the window has been closed.
      setExitToTtt(0);
      if(taskp != null){
        if(taskp.isAlive()){
          runAgainLater(() -> { if (isDisplayable()) actionPerformed(ae); });
          return;
        }
      }

      // A nonzero status stops Start before anything is saved. In this class the check always
      // returns 0.
      i = checkParameters(getParameters());
      if(i != 0) return;

      para = getParameters();

      // The work directory is the text after '=' in the entry starting with "Dir", and the last
      // such entry wins. Each non-null entry must be at least 3 characters long.
      for(i=0; i < para.length; i++){
        if(para[i] == null) continue;
        if(para[i].substring(0,3).equals("Dir") == true){
          eq = para[i].indexOf('=');
          k = para[i].length();
          dir = para[i].substring(eq+1,k);
        }
      }

      count = 0;

      /* save current parameters as '{task name}Last.txt' in the work
         directory, in the same format as the message output. */

      String sep = System.getProperty("file.separator");
      // For example, dir "/work" and task GAUSF give "/work/GAUSFLast.txt".
      String prevfile = dir + sep + taskname + "Last" + ".txt";
      // Layout is TASK in [0], DATE in [1] and the parameters from [2]. This is why buf holds
      // MAXPARAM + 2 entries.
      buf[0] = "TASK=" + taskname;
      Calendar cal = Calendar.getInstance();
      buf[1] = "DATE=" + cal.getTime().toString();
      for(i=0; i <= para.length; i++){
        if(para[i] == null) break;
        // An empty value gets a filler chosen by the letter after '('. For 'i' or 'f' it is "0".
        // For 'c' it is six spaces, or one space when the previous entry's value is MULTIFIL. A
        // 'c' entry therefore cannot be first.
        if(para[i].substring(para[i].indexOf('=')+1).equals("")){
	  if(para[i].substring(para[i].indexOf('(')+1,
		  para[i].indexOf('(')+2).equals("i") ||
	     para[i].substring(para[i].indexOf('(')+1,
		  para[i].indexOf('(')+2).equals("f")){
	    para[i] = para[i].concat("0");
	  }
	  if(para[i].substring(para[i].indexOf('(')+1,
		  para[i].indexOf('(')+2).equals("c")){
	    String pre = para[i-1].substring(para[i-1].indexOf('=')+1);
	    if(!pre.equals("MULTIFIL")){
	      para[i] = para[i].concat("      ");
	    }else {
	      para[i] = para[i].concat(" ");
	    }
	  }
	}
        // count records whether any value so far begins with MULTIFI. At least 8 characters must
        // follow '='.
        if(para[i].length() >= para[i].indexOf('=')+9 &&
		 para[i].substring(para[i].indexOf('=')+1,
		 para[i].indexOf('=')+8).equals("MULTIFI"))count++;
	// Until such a value is seen, the first entry starting with "Nfile" nulls itself and
	// everything after it. The file stops there, and the next pass breaks on the null.
	if(count == 0 && para[i].length() >=6 &&
		 para[i].substring(0, 5).equals("Nfile")){
	  // for not to put unnecessary parameters in parameter file
	  for(k=i ; k < para.length; k++){
	    para[k] = null;
	  }
	}
	buf[i+2] = para[i];
      }
      // A negative result aborts Start before the task is created.
      if(saveParametersToFile(prevfile, buf) < 0)return;

      task = new NsTask(0,this, dir,
                        account, project, passwd, url);
      if(task.check() <= 0){
        setMessage("Error to instance Nstask on<" + url + ">\n");
	return;
      }
      // The task receives the same filled-in and truncated array that was just saved.
      initAccessToTask(0, task);
      // The returned thread is kept so a later Start or window close can wait on it.
      taskp = task.go(taskname,  para, version);

    }else if(source == search){
      // A cancelled dialog gives null. The exception that follows is caught and printed below.
      searchtxt = JOptionPane.showInputDialog("Find:");
      try{
        matchstart=0;
        int p,len;
	len=searchtxt.length();
        message= getMessage();
        for(p=0;p<=message.length()-len;p++)
        {
      	  readmsg=message.substring(p,p+len);
      	  if(readmsg.equals(searchtxt)==true) break;
        }
        try{                
          restmsg=message.substring(p+len);
        }catch(java.lang.IndexOutOfBoundsException ije){
          System.out.println("");
          restmsg="";
        }
        if(p>message.length()-len) {
          String errmsg="Not found '"+ searchtxt + "'.";
          JOptionPane.showMessageDialog(null, errmsg);
        }
        else{
          // matchstart keeps the absolute start of the last match so "Search again" can convert
          // its relative offsets.
          matchstart=p;
          msg.select(p,p+len);
        }
      }catch(Exception ee){
        System.out.println(ee);
      }

    }else if(source == search2){
      try{
        int p,len;
        len=searchtxt.length();
        // restmsg begins len characters after the previous match start, so offsets here are
        // relative to that point.
        message=restmsg;
        for(p=0;p<=message.length()-len;p++)
        {
      	  readmsg=message.substring(p,p+len);
      	  if(readmsg.equals(searchtxt)==true) break;
        }
        try{
          restmsg=message.substring(p+len);
        }catch(java.lang.IndexOutOfBoundsException ije){
          System.out.println("");
          restmsg="";
        }
        if(p>message.length()-len)
        {  
          String errmsg="Reached the end of message.";
          JOptionPane.showMessageDialog(null, errmsg); 
        }
        else
        {
          // Converts to an absolute offset. For example, a match at 10 with len 3 leaves restmsg
          // starting at 13. A hit at p=5 in restmsg gives matchstart = 10+5+3 = 18.
          matchstart=matchstart+p+len;
          msg.select(matchstart,matchstart+len);
        }
      }catch(Exception ee){
        System.out.println(ee);
      }

    }else if(source == selectall){
      msg.selectAll();

    }else if(source == deleteall){
      msg.setText("");

    }else if(source == paramin){
      /* set initial values in parameter panel */
      setParameters(paraminit);

    }else if(source == paramls){
      /* set last values in parameter panel
         ,which are saved in text file. */
      String sep = System.getProperty("file.separator");
      // Reads the last parameters from the Dir entry used when saving, or from defdir before the
      // first Start.
      String prevfile = (dir != null ? dir : defdir) + sep + taskname + "Last" + ".txt";
      if((para = readParametersFromFile(prevfile)) != null){
        setParameters(para);
      }else {
        setMessage("Not found last parameters.\n");
      }

    }else if(source == paramgt){
      /* set saved-parameters in screen
         ,which are saved in a file . */

      JFileChooser jfc = new JFileChooser();
      if (jfc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
        String file = jfc.getSelectedFile().getPath();
        // Any failure while reading or applying the chosen file is reported in the message window.
        try{
          setParameters(readParametersFromFile(file));
        }catch(Exception e){
          setMessage("Cannot get parameters from the file.\n");
        }
      }


    }else if(source == paramsv){

      /* save parameters to a file which is selected by JFileChooser.*/
      JFileChooser jfc = new JFileChooser();
      if (jfc.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
        // Builds the same TASK/DATE/parameter layout as Start, with the same filling and Nfile
        // truncation. The save result is not checked.
        count = 0;
        buf[0] = "TASK=" + taskname;
        Calendar cal = Calendar.getInstance();
        buf[1] = "DATE=" + cal.getTime().toString();
        para = getParameters();
        for(i=0; i <= para.length; i++){
          if(para[i] == null) break;
          if(para[i].substring(para[i].indexOf('=')+1).equals("")){
	    if(para[i].substring(para[i].indexOf('(')+1,
		    para[i].indexOf('(')+2).equals("i") ||
	       para[i].substring(para[i].indexOf('(')+1,
		    para[i].indexOf('(')+2).equals("f")){
	      para[i] = para[i].concat("0");
	    }
	    if(para[i].substring(para[i].indexOf('(')+1,
		    para[i].indexOf('(')+2).equals("c")){
              String pre = para[i-1].substring(para[i-1].indexOf('=')+1);
	      if(!pre.equals("MULTIFIL")){
	        para[i] = para[i].concat("      ");
	      }else {
	        para[i] = para[i].concat(" ");
	      }
	    }
	  }
          if(para[i].length() >= para[i].indexOf('=')+9 &&
		 para[i].substring(para[i].indexOf('=')+1,
			  para[i].indexOf('=')+8).equals("MULTIFI"))count++;
	  if(count == 0 && para[i].length() >=6 &&
		 para[i].substring(0, 5).equals("Nfile")){
	    // for not to put unnecessary parameters in parameter file
	    for(k=i ; k < para.length; k++){
	      para[k] = null;
	    }
	  }
          buf[i+2] = para[i];
	}
        saveParametersToFile(jfc.getSelectedFile().getPath(), buf);
      }

    }else if(source == hlpthis){
      // The help frame is built once and reused. The NsTask here has no frame or directory and
      // only fetches help text.
      if(hlpframe == null){

        task = new NsTask(0,null, null,
                          account, project, passwd, url);
        if(task.check() <= 0){
          setMessage("Error to instance NsTask on<" + url + ">?n");
	  return;
        }
        String hlpmessage = task.getHLPFile(taskname);
        hlpframe = new NsWinHLPFrame(taskname, hlpmessage);
      }
      hlpframe.show();

    }


  }

  /**
   * Restores the values saved by the last Start from defdir, falling back to the initial values.
   */
  public void setLastParameters(){
    String[] newpara;

    String sep = System.getProperty("file.separator");
    String prevfile = defdir + sep + taskname + "Last" + ".txt";
    if((newpara = readParametersFromFile(prevfile)) != null){
      setParameters(newpara);
    }else {
      setParameters(paraminit);
    }

  }

  /**
   * Hook for subclasses. A nonzero return blocks Start.
   */
  public int checkParameters(String[] para){
    return 0;

  }

}
