/**
 * Builds an input form for a position-velocity map along a line between two points and checks its
 * sampling parameters. Items are numbered so that index i of the array given to checkParameters
 * holds the text of item i+1 after its '='; the start and end points reuse the blcx to trcy keys.
 * checkParameters converts the points to radians and projects them around their midpoint for
 * (RA,DEC) and (l,b). It then measures the line's length and direction, fits evenly spaced points
 * along it, moves the ends to match, converts back and writes points, spacing and count into the
 * array before calling setParameters. It returns -1 only when both points coincide, otherwise 0.
 */
public class NswPVMAP extends NsWinBaseFrame {
  // コンストラクタ
  public NswPVMAP(String ddir, String acc, String proj,
          String pww, String uurl) {

    initFrame("PVMAP", "Position-Velocity Map", ddir, "v001", acc,
              proj, pww, uurl);

    fileList(0, 26, "SpData|MapData", 1,
             "spname", "class", null, "mapname", "class2", "seq2");

    optionButton(12, 30);

    // ファイル
    TextItem(PANEL, 0, 0, 1, "spectrum file(in) :", "spname", STRING, 8, "", 0., 8.);
    TextItem(PANEL, 0, 16, 2, ".", "class", STRING, 6, "", 0., 6.);
    TextItem(PANEL, 1, 0, 3, "map file(out)       :", "mapname", STRING, 8, "", 0., 8.);
    ChTextItem(PANEL, 1, 16, 4, ".", "class2", STRING, "PVMAP,manual", 6, 0.f, 6.f);
    TextItem(PANEL, 1, 32, 5, ".", "seq2", INTEGER, 3, "1", 0., 999.);

    // 座標
    PDMenuItem(PANEL, 2, 0, 6, "Coordinate        :", "coordinate", INTEGER,
            "(RA,DEC),(l,b),(dRA,dDEC),(dl,db),(dAZ,dEL),(X,Y)", "1,2,4,5,6,7");
    // These keys match the corner keys of a rectangular map but hold the two ends of a line; codes
    // follow the coordinate value list, and only 1 and 2 are projected.
    TextItem(PANEL, 3, 5, 7, "Start Point      :", "blcx", STRING, 16, " ", 0., 16.);
    TextItem(PANEL, 3, 25, 8, ",", "blcy", STRING, 16, " ", 0., 16.);
    TextItem(PANEL, 4, 5, 9, "End   Point      :", "trcx", STRING, 16, " ", 0., 16.);
    TextItem(PANEL, 4, 25, 10, ",", "trcy", STRING, 16, " ", 0., 16.);
    ChoiceItem(PANEL, 5, 0, 11, "Gridding Mode     :", "grid", INTEGER,
          "Spacing,Number", "1,2", 1);
    TextItem(PANEL, 6, 5, 12, "Spacing(\")      :", "spacing", FLOAT, 10, "10.0",
          0., 9.0E60);
    TextItem(PANEL, 6, 25, 13, "Number      :", "number", INTEGER, 4, "0", 0., 4096.);

    // Grid function
    PDMenuItem(PANEL, 7, 0, 14, "Searching mode    :", "mode", INTEGER,
         "nearest,smoothing", "1,2");

    TextItem(PANEL, 8, 5, 15, "Smoothing Width(\"):", "spatial_width", FLOAT, 12,
          "15.0", 0., 9.0E60);

    TextItem(OPTION, 1, 0, 16, "No of min. data (spatial smoothing) :",
          "mindatax1", INTEGER, 3, "1", 0., 99.);

    // 投影
    ChoiceItem(PANEL, 9, 0, 17, "Projection Mode   :", "pjmode", INTEGER,
          "cos Dec,arc    ", "1,2", 1);

    // 範囲
    ChoiceItem(OPTION, 2, 0, 18, "Reference frequency :", "reffreq", INTEGER,
         "from header,manual", "1,2", 1);

    TextItem(OPTION, 3, 5, 19, "when manual(GHz)  :", "mfreq", FLOAT, 16,
         "115.271204", 0., 9.0E60);

    ChoiceItem(OPTION, 4, 0, 20, "Unit for Spectrum :", "runit", INTEGER,
         "km/s,GHz ", "1,2", 1);

    TextItem(PANEL, 10, 0, 21, "Sp range (MIN,MAX):", "spmin", FLOAT, 16, "0.0",
          -9.0E60, 9.0E60);
    TextItem(PANEL, 10, 23, 22, ",", "spmax", FLOAT, 16, "0.0",
          -9.0E60, 9.0E60);

    // Values run opposite to menu order: Gaussian is 2, no smoothing is 1.
    ChoiceItem(OPTION, 5, 0, 23, "Smoothing Type      :", "smoothing_type", INTEGER,
         "Gaussian,no smoothing", "2,1", 1);

    ChoiceItem(PANEL, 11, 0, 24, "Smoothing Unit    :", "smoothing_unit", INTEGER,
              "ch,km/s,kHz", "1,2,3", 1);

    TextItem(PANEL, 12, 0, 25, "Smoothing Width(spe):", "smoothing_width", FLOAT, 16,
              "0.0", -9.0E60, 9.0E60);

    ChoiceItem(OPTION, 6, 0, 26, "Operation Mode      :", "operation_mode", INTEGER,
              "normal,auto 4,auto 4 from file", "1,2,3", 1);

    ChoiceItem(OPTION, 7, 0, 27, "Position Axis       :", "position_axis", INTEGER,
              "normal,upside down", "1,2", 1);

    TextItem(OPTION, 8, 0, 28, "Axis Ratio (p/v)    :", "axis_ratio", FLOAT, 16,
              "1.0", 0., 9.0E+60);

    TextItem(OPTION, 9, 0, 29, "Position file Name  :", "position_file", STRING, 48,
              " ", 0., 48.);

    CoordPmapButton(PANEL, 2, 25, "spname", "class", 2,
                "blcx", "blcy", "trcx", "trcy", "coordinate", "pjmode");

    fitPanel();
    setLastParameters();
  }

  // パラメータのチェック
  public int checkParameters(String parameters[]) {
    double blcx, blcy, trcx, trcy;
    double collat, collon, pmlcx, pmlcy, pmtrcx, pmtrcy;
    double cenx, ceny, dx;
    float spacing;
    int number, coordinate, grid;
    double angall, angle;

    // パラメータのチェック
    coordinate = Integer.valueOf(parameters[5].substring(
      parameters[5].indexOf('=') + 1)).intValue();

    // x is parsed with the chosen code, y always with code 2.
    blcx = (new NsWinCoord(parameters[6].substring(
      parameters[6].indexOf('=') + 1), 0.0)).c2r(coordinate);
    blcy = (new NsWinCoord(parameters[7].substring(
      parameters[7].indexOf('=') + 1), 0.0)).c2r(2);
    trcx = (new NsWinCoord(parameters[8].substring(
      parameters[8].indexOf('=') + 1), 0.0)).c2r(coordinate);
    trcy = (new NsWinCoord(parameters[9].substring(
      parameters[9].indexOf('=') + 1), 0.0)).c2r(2);

    grid = Integer.valueOf(parameters[10].substring(
      parameters[10].indexOf('=') + 1)).intValue();
    spacing = Float.valueOf(parameters[11].substring(
      parameters[11].indexOf('=') + 1)).floatValue();
    number = Integer.valueOf(parameters[12].substring(
      parameters[12].indexOf('=') + 1)).intValue();

    // Arcseconds to radians, so the spacing matches the projected lengths.
    spacing = spacing * (float) Math.PI / (180.f * 60 * 60);

    // Unlike the rectangular map, a line along one axis is allowed. Only identical points are
    // rejected, which also keeps the line length nonzero for the sine division.
    if ( (trcx == blcx) && (trcy == blcy) ) {
      setMessage("Coordinate parameters are invalid.\n");
      return -1;
    }

    // Each point is shifted by at most one turn, so a value just past ±π lands in [-π, π].
    if ( blcx > Math.PI ) {
      blcx = blcx - 2.0 * Math.PI;
    }
    if ( blcx < -Math.PI ) {
      blcx = blcx + 2.0 * Math.PI;
    }
    if ( blcy > Math.PI ) {
      blcy = blcy - 2.0 * Math.PI;
    }
    if ( blcy < -Math.PI ) {
      blcy = blcy + 2.0 * Math.PI;
    }
    if ( trcx > Math.PI ) {
      trcx = trcx - 2.0 * Math.PI;
    }
    if ( trcx < -Math.PI ) {
      trcx = trcx + 2.0 * Math.PI;
    }
    if ( trcy > Math.PI ) {
      trcy = trcy - 2.0 * Math.PI;
    }
    if ( trcy < -Math.PI ) {
      trcy = trcy + 2.0 * Math.PI;
    }

    // The mean longitude is taken on the circle, so a line across +-pi (12h in RA) is centred there.
    collon = blcx + Math.IEEEremainder(trcx - blcx, 2.0 * Math.PI) / 2.0;
    // For collon above, blcx −175° and trcx 175° give a remainder of −10° for the 350° difference,
    // so collon is −180° instead of the 0° a plain average would give.
    collat = (blcy + trcy) / 2.0;

    if ( (coordinate == 1) || (coordinate == 2)) {

      // (RA,DEC), (l,b): project around the mean position
      dx = blcx - collon;
      if ( dx > Math.PI ) {
        dx = dx - 2.0 * Math.PI;
      }
      if ( dx < -Math.PI ) {
        dx = dx + 2.0 * Math.PI;
      }
      // x offsets are scaled by the point's own latitude, so at latitude 60° a 1° longitude step
      // maps to about 0.5°.
      pmlcx = 2.0 * Math.asin(Math.cos(blcy) * Math.sin(dx / 2.0));
      pmlcy = blcy - collat;
      dx = trcx - collon;
      if ( dx > Math.PI ) {
        dx = dx - 2.0 * Math.PI;
      }
      if ( dx < -Math.PI ) {
        dx = dx + 2.0 * Math.PI;
      }
      pmtrcx = 2.0 * Math.asin(Math.cos(trcy) * Math.sin(dx / 2.0));
      pmtrcy = trcy - collat;

    } else {
      // offset coordinates are used as they are
      pmlcx = blcx;
      pmlcy = blcy;
      pmtrcx = trcx;
      pmtrcy = trcy;
    }

    // Straight length on the projected plane; for offset codes it is the plain Euclidean length of
    // the raw offsets.
    angall = Math.sqrt( ( (pmtrcx - pmlcx) * (pmtrcx - pmlcx) +
                          (pmtrcy - pmlcy) * (pmtrcy - pmlcy) ));

    // asin alone only gives −90° to 90°, so lines pointing to smaller x are mirrored: a line
    // straight toward −x has dy 0, angle π and cos −1. A vertical line takes the else branch and
    // still points straight up or down.
    if ( pmtrcx > pmlcx ) {
      angle = Math.asin( (pmtrcy - pmlcy) / angall);
    } else {
      angle = Math.PI - Math.asin( (pmtrcy - pmlcy) / angall);
    }

    if ( grid == 1 || number < 2 ) {
      // The point count rounds length/spacing and adds one. A 60" line at 10" gives 6+1.5 = 7.5,
      // so 7 points. The number input is ignored in this mode, and a number below 2 (0 by default)
      // in Number mode gets its count from the spacing in the same way.
      number = (int) (angall / spacing + 1.5);
    } else {
      // Number mode: a 60" line with 4 points gives 20" spacing and, up to float rounding, keeps
      // the ends where they were.
      spacing = (float) (angall / ( number - 1.0));
    }

    // center of the line on the projected plane
    cenx = (pmlcx + pmtrcx) / 2.0;
    ceny = (pmlcy + pmtrcy) / 2.0;

    // end points placed symmetrically around the center along the line
    blcx = (cenx - ( ( ( ( number - 1.0) / 2.0) * spacing *
                         Math.cos(angle))));
    blcy = (ceny - ( ( ( ( number - 1.0) / 2.0) * spacing *
                         Math.sin(angle))));
    trcx = (cenx + ( ( ( ( number - 1.0) / 2.0) * spacing *
                         Math.cos(angle))));
    trcy = (ceny + ( ( ( ( number - 1.0) / 2.0) * spacing *
                         Math.sin(angle))));

    // Convert back from pm to RA,DEC / l,b
    if ( (coordinate == 1) || (coordinate == 2)) {

      // Made new center coordinate
      blcy = collat + blcy;
      // Inverse projection using each end's new latitude; a negative longitude gets one turn
      // added.
      blcx = 2.0 * Math.asin(Math.sin(blcx / 2.0) / Math.cos(blcy)) + collon;
      if ( blcx < 0.0) {
        blcx = blcx + 2.0 * Math.PI;
      }
      trcy = collat + trcy;
      trcx = 2.0 * Math.asin(Math.sin(trcx / 2.0) / Math.cos(trcy)) + collon;
      if ( trcx < 0.0) {
        trcx = trcx + 2.0 * Math.PI;
      }
    }

    // x strings use the chosen code and y strings code 2, each rewritten under its original key
    // prefix.
    parameters[6] = "blcx(c16,7)="+ (new NsWinCoord("",blcx)).r2c(coordinate);
    parameters[7] = "blcy(c16,8)="+ (new NsWinCoord("",blcy)).r2c(2);
    parameters[8] = "trcx(c16,9)="+ (new NsWinCoord("",trcx)).r2c(coordinate);
    parameters[9] = "trcy(c16,10)="+ (new NsWinCoord("",trcy)).r2c(2);

    // Back to arcseconds in float, so the written spacing may differ from the input in its last
    // digits.
    spacing = (float) (spacing * 180 * 60 * 60 / Math.PI);
    parameters[11] = "spacing(float,12)=" + spacing;
    parameters[12] = "number(int,13)=" + Integer.toString(number);

    setParameters(parameters);

    // ＲＩＳＴウィンドウへのメッセージ
    setMessage("BLC =>("+new NsWinCoord("",blcx).r2c(coordinate)+","+
               new NsWinCoord("",blcy).r2c(2)+")\n");
    setMessage("TRC =>("+new NsWinCoord("",trcx).r2c(coordinate)+","+
               new NsWinCoord("",trcy).r2c(2)+")\n");
    setMessage("Number of grids => "+number+"\n");

    // Spacing is echoed only in Number mode, where it was derived unless the number was below 2.
    if ( grid == 2 ) {
      setMessage("Spacing => (" + spacing + ")\n");
    }
    return ( 0);
  }

  // MAIN
  public static void main( String args[]) {

    String path = null;

    // With no argument the data directory is the current one; the other constructor arguments stay
    // null.
    if (args.length == 0) {
      path = "./";
    } else {
      path = args[0];
    }

    NswPVMAP swin = new NswPVMAP(path, null, null, null, null);

    swin.fitFrame(100, 50);
  }
}
//////////////////////   END OF NswPVMAP.java ////////////////////////////
