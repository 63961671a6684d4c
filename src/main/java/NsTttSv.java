import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;

/**
 * The graphics channel of a task: two named pipes under /tmp named after the task number, as the
 * parameter file /tmp/prm<N> is. /tmp/ttt<N>p carries the task's protocol blocks, one line each,
 * to the window; /tmp/ttt<N>r carries the window's replies back. The task makes both and holds
 * them open before it prints "++TTT", and removes them when its graphics session ends.
 */
public class NsTttSv {
  private File protocol;
  private File reply;
  private BufferedReader in;

  // 1 when the task of number ntask has its channel open, otherwise 0
  public int check(int ntask, String account, String project, String passwd) {
    protocol = new File("/tmp/ttt" + ntask + "p");
    reply = new File("/tmp/ttt" + ntask + "r");
    return (protocol.exists() && reply.exists()) ? 1 : 0;
  }

  // Hands the task the pending reply when nwait says there is one, then returns the task's next
  // protocol block, or null once the task has closed the channel.
  public byte[] getProtocol(byte[] data, int nwait) {
    try {
      if (nwait != 0 && reply.exists()) {
        // Opened for reading and writing, so a task that has gone cannot block the window.
        RandomAccessFile out = new RandomAccessFile(reply, "rw");
        out.write(data);
        out.close();
      }
      if (in == null) {
        in = new BufferedReader(new InputStreamReader(new FileInputStream(protocol)));
      }
      String line = in.readLine();
      if (line == null) in.close();
      return line == null ? null : line.getBytes();
    } catch (IOException e) {
      return null;
    }
  }
}
