/*
 * Serializable record for one required material: its title, file type code, time string, an
 * optional marker string and the TImage list picked for it; being Serializable lets lists of these
 * travel as intent extras between screens.
 */
package com.zentadex.xmgjj.image;

import com.jph.takephoto.model.TImage;

import java.io.Serializable;
import java.util.ArrayList;

public class Limage implements Serializable {

    private String title;
    private String ismore;
    private String fileType;
    private String time;
    private ArrayList<TImage> tlist;

    /**
     * Argument order differs from field order: title, fileType, tlist, time, ismore.
     */
    public Limage(String title, String fileType, ArrayList<TImage> tlist, String time, String ismore) {
        this.tlist = tlist;
        this.fileType = fileType;
        this.title = title;
        this.ismore = ismore;
        this.time = time;
    }

    public String getFileType() {
        return fileType;
    }

    public String getIsmore() {
        return ismore;
    }

    public String getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Returns the stored list itself, so callers that add to or remove from it change this entry
     * directly.
     */
    public ArrayList<TImage> getTlist() {
        return tlist;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public void setIsmore(String ismore) {
        this.ismore = ismore;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTlist(ArrayList<TImage> tlist) {
        this.tlist = tlist;
    }
}
