/*
 * Runs a named task through the server object tasksv on a background thread and relays its output
 * to the window. go flattens the parameters and starts NsTaskIo. NsTaskIo reads the machine name,
 * starts the task and routes each message line to the main, TTT or LLL area until getMessage
 * returns null. It then compares the parameters it sent with those the server returns. The
 * remaining methods pass file and table requests to tasksv, giving null or -1 when it is absent.
 */
import java.io.DataInputStream;
import java.io.IOException;

public class NsTask extends NsTaskBase
{
  private int id;
  private NsWinParameters winp;
  private NsTaskIo taskio;
  private String account;
  private String project;
  private String passwd;
  private String url;
  private String name;
  private String[] tparam;
  private String param;
  private String ver;
  public NsTask( int id,NsWinParameters winp,String dir,
                 String account,String project,String passwd,
                 String url )
  {
    super( id,winp,dir,account,project,passwd,url );
    this.id = id;
    this.winp = winp;
    this.account = account;
    this.project = project;
    this.passwd = passwd;
    this.url = url;
  }
  /**
   * Null entries are dropped and each other entry ends with a newline, so {"a=1",null,"b=2"}
   * becomes "a=1\nb=2\n". The running thread is returned so the caller can join it.
   */
  public Thread go( String name,String[] param,String ver )
  {
    this.name = name;
    this.param = "";
    for ( int i=0; i<param.length; i++ )
    {
      if ( param[i] != null )
        this.param += param[i] + "\n";
    }
    this.ver = ver;
    taskio = new NsTaskIo();
    taskio.start();
    return taskio;
  }
  class NsTaskIo extends Thread
  {
    public void run()
    {
      String hostname="";
      try {
        Process p = Runtime.getRuntime().exec("/bin/hostname");
        DataInputStream sin = new DataInputStream( p.getInputStream() );
        try {
          // Only the first output line of the command is kept as the host name.
          hostname = sin.readLine();
        } catch( IOException e )
        {
          winp.setMessage( "Error to get machine name.\n" );
          return;
        }
      } catch( IOException e )
      {
        winp.setMessage( "Error to get machine name.\n" );
        return;
      }
      int result=0;  
      if ( tasksv != null )
      {
        result =
        tasksv.go( name,param,ver,winp.fname,winp.fclass,hostname );
      }
      else result = -1;
      // Any negative result, including the -2 version mismatch, stops the thread before messages
      // are read. A non-negative result is later handed to tttIoInit as the task number.
      if ( result == -2 ) winp.setMessage(
        "The version of window is not match with program on the server.\n" );
      if ( result < 0 ) return;
      String str = " ";
      // A null message ends the loop, since the continue below goes back to this test.
      while ( str != null )
      {
        if ( tasksv != null ) str = tasksv.getMessage();
        if ( str == null ) continue;
        // Padding with spaces lets lines shorter than the prefix be compared without substring
        // throwing; for example "ok" becomes "ok   ".
        if ((str+"     ").substring(0,5).compareTo(
          "++TTT" ) == 0 )
        {
          winp.activateTtt( id );
          tttIoInit( result );
        }
        else if ((str+"     ").substring(0,5).compareTo("++LLL") == 0 )
        {
          winp.activateLll( id );
        }
        else if ( winp != null )
        {
          if ( (str+"    ").substring(0,4).compareTo("LLL:") == 0 )
          {
            // Only the text after the four-character "LLL:" prefix goes to this task's LLL area.
            winp.setMessageToLll( id,str.substring(4)+"\n" );
          }
          else
          {
            winp.setMessage( str + "\n" );
          }
        }
      }
      // These three task names end the thread without reading back or comparing parameters.
      if ( name.compareTo( "FLAG3" ) == 0 ) return;
      if ( name.compareTo( "LING2" ) == 0 ) return;
      if ( name.compareTo( "INTG2" ) == 0 ) return;
      if ( tasksv != null ) 
      {
        tparam = tasksv.getParameters();
      }
      // compare the sent parameter values with those returned by the server
      int i=0;
      boolean eq=true;
      // Each non-null tparam entry is paired, in order, with the next line's "=...\n" value in param.
      // Example: param "a=1\nb=2\n" with tparam {"a=1","b=3"} gives eq=false at "2" vs "3".
      for ( int j=0; j<tparam.length; j++ )
      {
       if ( tparam[j] != null )
       {
        int k = param.indexOf( '=',i );
        if ( k < 0 ) {eq=false; break;}
        int l = param.indexOf( '\n',k );
        if ( l < 0 ) {eq=false; break;}
        i = l+1;
        int m = tparam[j].indexOf( '=' );
        if ( m < 0 ){eq=false; break;}
        if (param.substring(k+1,l).compareTo(tparam[j].substring(m+1)) != 0)
          {eq=false; break;}
       }
      }
      // Only a mismatch sends the server's parameter list back to the window.
      if ( !eq ) winp.setParameters( tparam );
    }
  }
  /**
   * tasksv is null when a url was given to the constructor, and then this and the file methods
   * below return their null or -1 fallback.
   */
  public String[][] getTaskTable()
  {
    String[][] table = null;
    if ( tasksv != null ) table = tasksv.getTaskTable();
    return table;
  }
  public int openFile( String name,String fileclass,String seq,String type )
  {
    int result=-1;
    if ( tasksv != null )
      result = tasksv.openFile( name,fileclass,seq,type );
    return result;
  }
  public byte[] getFileRecord( int nrec )
  {
    byte[] buffer=null;
    if ( tasksv != null ) buffer = tasksv.getFileRecord( nrec );
    return buffer;
  }
  public int openFile2( String fname )
  {
    int result = -1;
    if ( tasksv != null ) result = tasksv.openFile2( fname );
    return result;
  }
  public int putFileRecord( byte[] buffer )
  {
    int result = -1;
    if ( tasksv != null ) result = tasksv.putFileRecord( buffer );
    return result;
  }
  public void closeFile()
  {
    if ( tasksv != null ) tasksv.closeFile();
  }
}
