/*
 * Describes a downloadable result file and takes its name from the last path segment.
 */
package at.galvozo.galvozo.model;

import java.io.Serializable;

public class ExaminationDownload implements Serializable {

    public String baseUrl;
    public String path;
    public String resultType;

    public String getFileName(){
        if(path.isEmpty()){
            return "";
        }else{
            // A path with no slash, as in file.pdf, gives an empty name; a/b.pdf gives b.pdf.
            String[] splitted = path.split("/");
            if(splitted.length < 2){
                return "";
            }else{
                return splitted[splitted.length-1];
            }
        }
    }
}
