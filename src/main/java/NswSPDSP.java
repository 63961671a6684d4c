/**
 * Parameter window for spectrum display, built from the NsWinParameters item calls.
 */
public class NswSPDSP extends NsWinBaseFrame {

  // Constructor
  public NswSPDSP(String ddir, String acc, String proj, String pww, String uurl) {
    // initialization of frame
    initFrame("SPDSP", "Spectrum display", ddir, "v001", acc, proj, pww, uurl);

    // File-name selection (from screen)
    fileList(0,30,"SpData",0,"spname","class",null,null,null,null);

    // spectral file name entry
    TextItem(PANEL,0,0,1,"spectrum file(in) :","spname",STRING,8,"",0,8);
    TextItem(PANEL,0,15,2,".","class",STRING,6,"",0,6);

    // spectral plot window
    spWindow("spname","class");

    // fitting panel
    fitPanel();

    // ***** Do Not Delete the Next Line *********
    setLastParameters();
    // *******************************************
  }
}
