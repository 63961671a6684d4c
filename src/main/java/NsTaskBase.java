/*
 * Holds the server object tasksv and runs its operations, reading its message stream line by line
 * until getMessage returns null. pmset runs on an NsPmsetIo thread and writes replies into the
 * given text area or corner fields, while util and util2 run on the caller's thread and collect
 * lines into a string. On "++TTT", tttIoInit starts an NsTaskTttIo thread that pulls protocol data
 * from NsTttSv and hands it to the window. When asked, that thread blocks in tttIoWait until
 * setData delivers the window's reply through datafromttt and dataready.
 */
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class NsTaskBase
{
  /**
   * The window's latest reply, passed to the next getProtocol call as its data.
   */
  public byte[] datafromttt=new byte[100];
  private NsTaskTttIo tttio;
  // A non-empty reply of the window that no tttIoWait has taken yet; it may come before the wait.
  private volatile boolean dataready;
  private int id;
  private NsWinAccessToTtt win;
  private NsWinParameters winp;
  private String account;
  private String project;
  private String passwd;
  private String url;
  private String dir;
  private NsPmsetIo pmsetio;
  private String fname;
  private String fclass;
  private String fparam;
  private int mode;
  private int axis;
  private int pjm;
  private JTextArea spwin;
  private JTextField blcx;
  private JTextField blcy;
  private JTextField trcx;
  private JTextField trcy;
  public NsTaskSv tasksv;
  public NsTaskBase( int id,NsWinAccessToTtt win,
                 String dir,
                 String account,String project,String passwd,
                 String url )
  {
    this.dir = dir;
    this.id = id;
    this.win = win;
    this.account = account;
    this.project = project;
    this.passwd = passwd;
    this.url = url;
    // The server object exists only when url is null; with a url, check returns 0 and the other
    // delegating calls fall back to -1, null or no action.
    if ( url == null ) tasksv = new NsTaskSv();
  }
  public int check()
  {
    if ( tasksv == null ) return 0;
    if ( tasksv != null ) return tasksv.check( dir,account,project,null );
    return -1;
  }
  public Thread pmset( int mode,
  					String fname,
  					String fclass,
                    int axis,
                    int pjm,
                    JTextArea spwin,
                    JTextField blcx,
                    JTextField blcy,
                    JTextField trcx,
                    JTextField trcy,
                    String param )
  {
    this.mode = mode;
    this.fname = fname;
    this.fclass = fclass;
    this.axis = axis;
    this.pjm = pjm;
    this.spwin = spwin;
    this.blcx = blcx;
    this.blcy = blcy;
    this.trcx = trcx;
    this.trcy = trcy;
    fparam = param;
    pmsetio = new NsPmsetIo();
    pmsetio.start();
    return pmsetio;
  }
  class NsPmsetIo extends Thread
  {
    public void run()
    {
      int rc=0;
      if ( tasksv != null )
        rc = tasksv.pmset( mode,fname,fclass,axis,pjm,fparam );
      else
        rc = -1;
      if ( rc < 0 ) return;
      String str = " ";
      int linecount=0;
      while ( str != null )
      {
        if ( tasksv != null ) str = tasksv.getMessage();
        else str = null;
        if ( str == null ) continue;
        // Lines are padded so prefixes can be tested on short lines. "PMSET" lines, with or
        // without one leading space, go to the message area.
        if ((str+"     ").substring(0,5).compareTo(
          "++TTT" ) == 0 )
        {
          win.activateTtt( id );
          tttIoInit( rc );
        }
        else if ((str+"      ").substring(0,5).compareTo("PMSET") == 0 ||
                 (str+"      ").substring(0,6).compareTo(" PMSET") == 0 )
        {
          win.setMessage(str + "\n" );
        }
        else if ( mode == 3 )
        {
          // The first line replaces the text, later lines are added below it.
          if ( linecount++ == 0 ) spwin.setText(str);
          else spwin.append("\n" + str);
        }
        else if ( linecount == 0 && blcx != null && blcy != null )
        {
          blcx.setText(str.substring(0,16));
          blcy.setText(str.substring(16));
          linecount++;
        }
        else if ( linecount == 1 && trcx != null && trcy != null )
        {
          trcx.setText(str.substring(0,16));
          trcy.setText(str.substring(16));
        }
      }
    }
  }
  /**
   * Lines whose first five characters match param's, alone or after one leading space, go to the
   * window if there is one. All other lines, and matching lines when win is null, are added to the
   * result with a newline. param must have at least five characters; with "PMSETx", both "PMSET 1"
   * and " PMSET 1" match.
   */
  public String util( String param,String arg )
  { 
    String result="";
    if ( tasksv != null ) tasksv.util( param,arg );
    String str = " ";
    while ( str != null )
    { 
      if ( tasksv != null ) str = tasksv.getMessage();
      else str = null;
      if ( str == null ) continue;
      if ((str+"      ").substring(0,5).compareTo(
          param.substring(0,5) ) == 0 ||
          (str+"      ").substring(0,6).compareTo(
          (" "+param).substring(0,6) ) == 0 )
      { 
        if ( win != null )
        { 
          win.setMessage( str + "\n" );
        }
        else
        { 
          result = result + str + "\n";
        } 
      }
      else result = result + str + "\n";
    }
    return result;
  }
  /**
   * Uses the same routing as util, but joins lines with newlines between them and none at the end,
   * and returns null when no line was collected.
   */
  public String util2( String param,String arg )
  { 
    String result=null;
    if ( tasksv != null ) tasksv.util2( param,arg );
    String str = " ";
    while ( str != null )
    { 
      if ( tasksv != null ) str = tasksv.getMessage();
      else str = null;
      if ( str == null ) continue;
      if ((str+"      ").substring(0,5).compareTo(
          param.substring(0,5) ) == 0 ||
          (str+"      ").substring(0,6).compareTo(
          (" "+param).substring(0,6) ) == 0 )
      { 
        if ( win != null )
        { 
          win.setMessage( str + "\n" );
        }
        else
        { 
          if(result==null){
          result = str ;
          }
          else{
              result = result + "\n" + str ;
          }
        } 
      }
      else{
            if(result==null){
                result = str ;
            }
            else{
                result = result + "\n" + str ;
            }
      }
    }
    return result;
  }
  public String getHLPFile( String fname )
  { 
    String output=null;
    if ( tasksv != null ) output=tasksv.getHLPFile( fname );
    return output;
  }
  public String[][] getFlist()
  {
    String[][] flist = null;
    if ( tasksv != null ) flist = tasksv.getFlist();
    return flist;
  }
  public void tttIoInit( int ntask )
  {
    // Cleared first so a reply left from an earlier exchange does not release the new thread's
    // first wait.
    dataready = false;
    tttio = new NsTaskTttIo( ntask,id,win,this,account,project,passwd );
    if ( tttio != null )
    {
      // The thread starts only when check returns 1; without an NsTttSv, check gives 0 and the
      // failure message is shown.
      if ( tttio.check() == 1 ) tttio.start();
      else tttio = null;
    }
    if ( tttio == null )win.setMessage("I can't create TTT-socket.\n");
  }
  public int setData( int nbytes,byte[] data )
  {
    // The buffer is replaced even when nbytes is zero, so the next getProtocol call still receives
    // it.
    datafromttt = data;
    // Only a non-empty delivery wakes a TTT thread blocked in tttIoWait, or is kept for its next one.
    if ( nbytes > 0 ) tttIoNotify();
    return 0;
  }
  synchronized public void tttIoNotify()
  {
    dataready = true;
    notifyAll();
  }
  synchronized public int tttIoWait()
  {
    // An interrupt ends the wait early. The flag is cleared in both cases, so one reply is
    // consumed by one wait.
    try {while ( !dataready ) wait();} catch ( InterruptedException e ) {}
    dataready = false;
    return 0;
  }
  class NsTaskTttIo extends Thread
  {
    private NsTttSv tttsv;
    private NsWinAccessToTtt win;
    private NsTaskBase task;
    private int ntask;
    private int id;
    NsTaskTttIo( int ntask,int id,NsWinAccessToTtt win,NsTaskBase task,
                 String account,String project,String passwd )
    {
      this.win = win;
      this.task = task;
      this.ntask = ntask;
      this.id = id;
      // These assignments overwrite the enclosing task's account, project and password with the
      // values passed in.
      NsTaskBase.this.account = account;
      NsTaskBase.this.project = project;
      NsTaskBase.this.passwd = passwd;
      if ( NsTaskBase.this.url == null ) tttsv = new NsTttSv();
    }
    public int check()
    {
      if ( tttsv == null ) return 0;
      if ( tttsv != null ) 
        return tttsv.check( ntask,
                            NsTaskBase.this.account,NsTaskBase.this.project,
                            null );
      else return -1;
    }
    public void run()
    {
      byte[] data;
      // Starting at 1 enters the loop. A null or empty block from getProtocol sets it to 0, and
      // the continue then ends the loop.
      int nbytes = 1;
      int nwait=0;
      try {
        while ( nbytes > 0 )
        {
          if ( NsTaskBase.this.tasksv != null )
            data = tttsv.getProtocol( datafromttt,nwait );
          else data = null;
          nbytes = 0;
          if ( data != null ) nbytes = data.length;
          if ( nbytes <= 0 ) continue;
          // The window's answer sets the next step: 0 means no reply is expected, a positive count
          // means waiting for setData, and the absolute value goes to the next getProtocol call,
          // so -5 is passed on as 5.
          nwait = win.setProtocolToTtt( id,data );
          if ( nwait == 0 ) continue;
          if ( nwait > 0 ) task.tttIoWait();
          // A negative value means the reply was given at once; it is not kept for the next wait.
          if ( nwait < 0 )  {nwait = -nwait; dataready = false;}
        }
        // A null block tells the window that the protocol stream is finished.
        win.setProtocolToTtt( id,null );
      } catch ( Exception e ) {
        // The error is shown, and the window told the stream is finished while it still has it.
        win.setMessage( "TTT: " + e + "\n" );
        try { win.setProtocolToTtt( id,null ); } catch ( Exception x ) {}
      }
    }
  }
}
