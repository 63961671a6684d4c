/*
 * Tests uploads into the data directory, one record at a time, and the copydata report. A space in
 * the directory name must not split the path.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class UploadTest {

  @Test
  public void aFileIsUploadedInRecordsAndAFileAlreadyThereIsSaid() throws Exception {
    File data = Gui.dataDir();
    File out = new File(data, "UP.SP.1.nsm");
    // The directory path is given with a trailing slash and the current OS user.
    NsTask t = new NsTask(0, null, data.getPath() + "/", System.getProperty("user.name"), null, null, null);
    assertEquals(1, t.check());
    assertEquals(0, t.openFile2(out.getPath()));
    assertEquals(0, t.putFileRecord("# OBJECT = UP\n".getBytes()));
    assertEquals(0, t.putFileRecord("UP 1 2 0 0 3 4 0 0 26/12/17 10:00:00 A01 115 1 2\n".getBytes()));
    // Records are written exactly as given, newlines included, so the file holds their
    // concatenation.
    assertEquals("# OBJECT = UP\nUP 1 2 0 0 3 4 0 0 26/12/17 10:00:00 A01 115 1 2\n",
        new String(Files.readAllBytes(out.toPath())));
    // Opening a file that already exists returns 1 instead of 0.
    assertEquals(1, t.openFile2(out.getPath()));
  }

  @Test
  public void copydataCopiesAndSaysEachFile() throws Exception {
    File data = Gui.dataDir();
    File to = Files.createTempDirectory(data.toPath(), "copy").toFile();
    String said = new NsLoginSv().copydata(new File(data, "ORION.SP.1.nsm").getPath(), to.getPath());
    // The report starts with a newline and names the copied file.
    assertTrue(said, said.startsWith("\n") && said.contains("ORION.SP.1.nsm"));
    assertEquals(new String(Files.readAllBytes(new File(data, "ORION.SP.1.nsm").toPath())),
        new String(Files.readAllBytes(new File(to, "ORION.SP.1.nsm").toPath())));
  }

  @Test
  public void aDirectoryWithASpaceReachesTheScriptsWhole() throws Exception {
    File data = new File(Gui.dataDir(), "my data");
    data.mkdir();
    File out = new File(data, "UP.SP.1.nsm");
    NsTask t = new NsTask(0, null, data.getPath() + "/", System.getProperty("user.name"), null, null, null);
    assertEquals(1, t.check());
    assertEquals(0, t.openFile2(out.getPath()));
    assertEquals(0, t.putFileRecord("# OBJECT = UP\n".getBytes()));
    // Name, class, version and extension are fixed-width, padded with spaces: 8, 12, 2 and 4
    // characters.
    assertEquals(0, t.openFile("UP      ", "SP          ", "01", "nsm "));
    // 14 is the byte length of the single record written above.
    assertEquals("# OBJECT = UP\n", new String(t.getFileRecord(14)));
    String said = new NsLoginSv().copydata(out.getPath(), data.getParent());
    assertTrue(said, said.contains(" copied to "));
  }
}
