/**
 * Parameter window for flag raw data, built from the NsWinParameters item calls.
 */
public class NswFLAG3 extends NsWinBaseFrame {

  // Constructor
  public NswFLAG3(String ddir, String acc, String proj, String pww, String uurl) {
    // initialization of frame
    initFrame("FLAG3", "Flag raw data", ddir, "v001", acc, proj, pww, uurl);

    // File-name selection (from screen)
    fileList(0,30,"Raw2Data",1,"rawname",null,"rawseq",null,null,null);

    // raw data file name entry
    TextItem(PANEL,0,0,1,"raw data file(in) :","rawname",STRING,20,"",0,20);
    TextItem(PANEL,0,25,2,".","rawseq",INTEGER,3,"1",0,99);

    // fitting panel
    fitPanel();

    // ***** Do Not Delete the Next Line *********
    setLastParameters();
    // *******************************************
  }
}
