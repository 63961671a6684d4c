/**
 * Parameter window for sum of spectra, built from the NsWinParameters item calls.
 */
public class NswATSUM extends NsWinBaseFrame {

  // Constructor
  public NswATSUM(String ddir, String acc, String proj, String pww, String uurl) {
    // initialization of frame
    initFrame("ATSUM", "Sum of spectra", ddir, "v001", acc, proj, pww, uurl);

    // File-name selection (from screen)
    fileList(0,30,"SpData|SpData",1,"spname","class",null,"spname2","class2",null);

    // spectral file name entry
    TextItem(PANEL,0,0,1,"spectrum file(in) :","spname",STRING,8,"",0,8);
    TextItem(PANEL,0,15,2,".","class",STRING,6,"",0,6);
    // output spectral file name entry
    TextItem(PANEL,1,0,3,"spectrum file(out):","spname2",STRING,8,"",0,8);
    TextItem(PANEL,1,15,4,".","class2",STRING,6,"",0,6);

    // fitting panel
    fitPanel();

    // ***** Do Not Delete the Next Line *********
    setLastParameters();
    // *******************************************
  }
}
