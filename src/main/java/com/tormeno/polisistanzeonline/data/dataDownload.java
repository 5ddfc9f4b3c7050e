/*
 * Mutable holder for one download row; its public fields are set and read directly, with no
 * checks.
 */
package com.tormeno.polisistanzeonline.data;

public class dataDownload {

    public String lastModDate;
    public String _id;
    public String descrFile;
    public String pdfLink;
    public String fileIcon;
    public String type;

}
