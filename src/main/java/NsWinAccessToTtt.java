/*
 * Keeps up to four NsTtt windows and four NsLll windows in fixed slots 0–3 for a task-window
 * class. activateTtt re-shows an existing TTT window titled WAIT or builds one offset by 20 pixels
 * per id, while activateLll always replaces its window. The dispose methods close the window and
 * empty the slot; indexes outside 0–3 throw.
 */
import java.awt.Frame;

// NsWinAccessToTtt --- Win Task message typer
class NsWinAccessToTtt extends NsWinAccessToTask {

  // Windows variables
  private NsTtt[] ttt = new NsTtt[4];
  private NsLll[] lll = new NsLll[4];

  // initialize
  public void initTtt() {
    // Clears only the TTT slots; the LLL slots are left as they are.
    for(int i=0; i<4; i++)ttt[i]=null;
  }

  // create frame
  public void activateTtt(int taskid) {
    if(ttt[taskid] != null) {
      ttt[taskid].show();
      ttt[taskid].setState(Frame.NORMAL);
      ttt[taskid].setTitle("WAIT");
    } else {
      //                                       x             y             width height
      ttt[taskid] = new NsTtt(taskid,this,150+taskid*20,100+taskid*20,720,  530);
      ttt[taskid].show();
    }
  }
  // set Protocol
  public int setProtocolToTtt(int target, byte[] prot) {
    // The target must have been activated and not disposed; an empty slot throws
    // NullPointerException.
    return ttt[target].setProtocol(prot);
  }
  // 終了を通知する
  public void setExitToTtt(int target) {
    if (ttt[target] != null) ttt[target].setExit();
  }
  // dispose
  public void disposeTtt(int taskid) {
    if(ttt[taskid] != null) {
      ttt[taskid].dispose();
    }
    ttt[taskid] = null;
  }

  // LLL creates Frame
  public void activateLll(int index) {
    if(lll[index] != null) {
      lll[index].dispose();
    }
    lll[index] = new NsLll(200,200);
    // The title is built from this window's own title.
    lll[index].setTitle("LLL of "+"\""+getTitle()+"\"");
    lll[index].show();
  }
  // LLL writes Message
  public void setMessageToLll(int index, String message) {
    if(lll[index] != null){
      lll[index].setMessage(message);
    }
  }
  // dispose
  public void disposeLll(int index) {
    if(lll[index] != null) {
      lll[index].dispose();
    }
    lll[index] = null;
  }
}
