/**
 * Parameter window for line spectra from raw data, built from the NsWinParameters item calls.
 */
public class NswLING2 extends NsWinBaseFrame {

  // Constructor
  public NswLING2(String ddir, String acc, String proj, String pww, String uurl) {
    // initialization of frame
    initFrame("LING2", "Line spectra from raw data", ddir, "v001", acc, proj, pww, uurl);

    // File-name selection (from screen)
    fileList(0,30,"Raw2Data|SpData",1,"rawname",null,"rawseq","spname2","class2",null);

    // raw data file name entry
    TextItem(PANEL,0,0,1,"raw data file(in) :","rawname",STRING,20,"",0,20);
    TextItem(PANEL,0,25,2,".","rawseq",INTEGER,3,"1",0,99);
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
