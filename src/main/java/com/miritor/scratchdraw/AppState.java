package com.miritor.scratchdraw;

/**
 * State shared by the screens. The folder names lie under external storage; the galleries swap
 * them in a saved path with replace() and read the file name's index with split("_")[1], so none
 * of them occurs elsewhere in a saved path.
 */
public class AppState {
    public static String currentImageName = "";
    public static String currentTemplateName = "";
    public static String currentFolderPath = "";
    /** Who opened a gallery: "splash" or "ColoringBookGallery". */
    public static String sourceScreen = "";

    public static final String saveFolderName = "ScratchSaved";
    public static final String templateFolderName = "ScratchLayers";
    public static final String outlineFolderName = "ScratchOutlines";
}
