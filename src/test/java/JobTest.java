import java.io.File;

import org.junit.After;
import org.junit.Before;

/** A test of a job: a fresh data directory for each test, and every window closed after it. */
public abstract class JobTest {
  static final String USER = System.getProperty("user.name");
  File data;

  @Before
  public void makeData() throws Exception {
    data = Gui.dataDir();
  }

  @After
  public void closeWindows() {
    Gui.disposeAll();
  }
}
